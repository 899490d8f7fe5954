/*
 * Searches shared processes on the server by keyword and lets the user save a result into the
 * local database. Tapping search with non-empty text sends GetProcessesReq for the first page of
 * 15, and searchCallback hands the response's data array to SearchResultAdapter. Tapping a result
 * asks for confirmation, builds a Process from that result's JSON (including its server id),
 * inserts it through ProcessDao and quietly sends a support request for that id.
 */
package wang.buxiang.process.ui;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import wang.buxiang.process.R;
import wang.buxiang.process.db.ProcessDao;
import wang.buxiang.process.http.HttpCallback;
import wang.buxiang.process.http.HttpClient;
import wang.buxiang.process.http.request.AddSupport;
import wang.buxiang.process.http.request.GetProcessesReq;
import wang.buxiang.process.ui.adapter.SearchResultAdapter;
import wang.buxiang.process.ui.dialog.ConfirmDialog;
import wang.buxiang.process.util.model.Process;

/**
 * @Title SearchActivity
 * @Package wang.buxiang.process.ui
 */
public class SearchActivity extends BaseActivity {

    /**
     * One request object is reused; each search resets its key and paging before sending.
     */
    GetProcessesReq request = new GetProcessesReq();

    SearchResultAdapter resultAdapter = new SearchResultAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
        initData();
    }

    private void initData() {
        processDao = ProcessDao.open(this);
    }

    private void initViews() {
        final EditText keyEdit = (EditText) findViewById(R.id.edt_key);
        findViewById(R.id.ibt_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty key sends no request.
                if (!TextUtils.isEmpty(keyEdit.getText().toString())) {
                    request.setKey(keyEdit.getText().toString());
                    // Searches always ask for page 0 with 15 items; this screen never requests
                    // further pages.
                    request.setPagerIndex(0);
                    request.setPagerSize(15);
                    HttpClient client = new HttpClient();
                    client.send(SearchActivity.this, request, searchCallback);
                }
            }
        });

        RecyclerView resultView = (RecyclerView) findViewById(R.id.recyclerview);
        resultView.setLayoutManager(new GridLayoutManager(this,1));
        resultView.setItemAnimator(new DefaultItemAnimator());
        resultAdapter.setOnItemClickListener(itemClickListener);
        resultView.setAdapter(resultAdapter);
    }

    HttpCallback searchCallback = new HttpCallback() {
        @Override
        public void onSuccess(String data) {
            try {
                JSONObject result = new JSONObject(data);
                // Only the response's data array reaches the adapter; malformed JSON is logged and
                // leaves the list as it was.
                resultAdapter.setData(result.optJSONArray("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message) {
            Toast.makeText(SearchActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            ConfirmDialog dialog = new ConfirmDialog(SearchActivity.this);
            dialog.setConfirmButton("保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // position is final so the confirm callback reads the item that was
                        // tapped. A JSONException from getItemJson shows the save-failed toast and
                        // skips both the insert and the support request.
                        JSONObject object = resultAdapter.getItemJson(position);
                        // Unlike the QR import in MainActivity, this passes the server id as a
                        // fourth argument.
                        Process process = new Process(
                                object.optString("title"),
                                object.optString("process"),
                                object.optString("author"),
                                object.optLong("id"));
                        ProcessDao.insert(processDao, process);
                        Toast.makeText(SearchActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        // Support is sent only after the local insert; its result is ignored.
                        new HttpClient().sendQuietly(new AddSupport(object.optLong("id"), true),null);
                    } catch (JSONException e) {
                        Toast.makeText(SearchActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });
            dialog.setMessage("保存流程到本地吗？");
            dialog.showAt(view);
        }
    };
}
