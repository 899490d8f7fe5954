package wang.buxiang.wheel.qr.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Passes the points zxing finds while decoding on to the viewfinder.
 */
public class ResultPointListener implements ResultPointCallback {

    private final ViewfinderView viewfinderView;

    public ResultPointListener(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinderView.addPossibleResultPoint(point);
    }
}
