/*
 * Gets the cached device position, asks the server for processes near it, and turns the reply into
 * a list of titles for NearbyFragment. Each path ends in one view call. No position, a transport
 * failure, unreadable JSON or an empty list each show a message; otherwise the titles are shown.
 */
package wang.buxiang.process.presenter;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import wang.buxiang.process.data.LocationProvider;
import wang.buxiang.process.data.model.MyLocation;
import wang.buxiang.process.data.request.GetNearbyProcessesReq;
import wang.buxiang.process.view.NearbyFragment;
import wang.buxiang.wheel.http.HttpCallback;
import wang.buxiang.wheel.http.HttpClient;

/**
 * Loads the server's processes near the device into a NearbyFragment.
 */
public class NearbyPresenter implements ProcessItem {
    private final NearbyFragment fragment;

    public NearbyPresenter(NearbyFragment fragment) {
        this.fragment = fragment;
        fragment.presenter = this;
    }

    @Override
    public void start(Context context) {
        MyLocation location = LocationProvider.getLocation(context);
        if (location == null) {
            fragment.showMessage("无法获取位置信息");
            // Without a position no request is sent.
            return;
        }
        HttpClient.getInstance().send(new GetNearbyProcessesReq(location.getLat(), location.getLng()), new HttpCallback() {
            @Override
            public void onSuccess(String body) {
                List<String> titles = new ArrayList<>();
                try {
                    // Expects a body like {"data":[{"title":...},...]}. A missing data array or an
                    // entry that is not an object throws, and the whole list is dropped.
                    JSONArray data = new JSONObject(body).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        // optString gives an empty string for an entry without a title, so such
                        // rows still appear, blank.
                        titles.add(data.getJSONObject(i).optString("title"));
                    }
                } catch (JSONException e) {
                    fragment.showMessage("服务器返回了无法识别的数据");
                    return;
                }
                if (titles.isEmpty()) {
                    fragment.showMessage("附近还没有流程");
                } else {
                    fragment.showTitles(titles);
                }
            }

            @Override
            public void onFailure(String message) {
                // The library's failure text is shown as it is.
                fragment.showMessage(message);
            }
        });
    }
}
