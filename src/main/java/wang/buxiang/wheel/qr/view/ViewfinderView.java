package wang.buxiang.wheel.qr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: dims everything but a central square, outlines it and marks the
 * points zxing has found; shows resultBitmap in the square when one is set.
 */
public class ViewfinderView extends View {

    public Bitmap resultBitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ResultPoint> possibleResultPoints = new ArrayList<>();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called from the decode thread; the point is drawn on the next frame.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        // Locked because the decode thread adds points while the UI thread draws and clears them.
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
        }
        // postInvalidate because plain invalidate works only on the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The square is 3/5 of the shorter side. For 1080 × 1920 the side is 648 and the frame
        // runs from (216, 636) to (864, 1284).
        int side = Math.min(width, height) * 3 / 5;
        Rect frame = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

        // Dim the area around the square
        paint.setStyle(Paint.Style.FILL);
        // Black at alpha 0x60, about 38% opaque.
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        if (resultBitmap != null) {
            // The bitmap is scaled into the square. The outline and points are skipped while it is
            // set.
            canvas.drawBitmap(resultBitmap, null, frame, paint);
            return;
        }

        // Outline the square
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);

        // Points found so far, in preview-frame pixels
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.YELLOW);
        synchronized (possibleResultPoints) {
            for (ResultPoint point : possibleResultPoints) {
                canvas.drawCircle(point.getX(), point.getY(), 6, paint);
            }
            // Cleared after drawing, so each point shows only until the next redraw.
            possibleResultPoints.clear();
        }
    }
}
