/*
 * Home screen that lists the processes stored in ProcessDao and sends the user on to play, add,
 * edit, delete, export as QR, share or search them. onCreate wires the views first. initData then
 * opens the DAO, asks for storage permission or starts UpdateService, and may jump straight into
 * PlayProcessActivity to resume an unfinished run or auto-open a process. onResume rebuilds the
 * list from a fresh queryAll cursor, and each later change (QR import, delete, share) re-queries
 * and swaps the new cursor into the adapter. A long press stores the row id in selectedId, and the
 * bottom-sheet actions all work on that id.
 */
package wang.buxiang.process.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import wang.buxiang.process.R;
import wang.buxiang.process.db.ProcessDao;
import wang.buxiang.process.http.HttpCallback;
import wang.buxiang.process.http.HttpClient;
import wang.buxiang.process.http.request.AddProcessReq;
import wang.buxiang.process.service.UpdateService;
import wang.buxiang.process.ui.adapter.ProcessAdapter;
import wang.buxiang.process.ui.dialog.ConfirmDialog;
import wang.buxiang.process.util.model.Process;
import wang.buxiang.wheel.qr.activity.CaptureActivity;

/**
 * @Title MainActivity
 * @Package wang.buxiang.process.ui
 */
public class MainActivity extends BaseActivity{

    RecyclerView recyclerView;

    ProcessAdapter adapter;

    /**
     * Bottom sheet holding the per-process actions (edit, delete, QR, share); built once in
     * initViews and shown by the long-click listener.
     */
    BottomSheetDialog dialog;

    /**
     * Id of the last long-pressed process; the sheet buttons read it, so it is set before the
     * sheet is shown. It stays 0 until the first long press.
     */
    long selectedId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The shared main layout holds an add button and a navigation bar that this screen hides.
        findViewById(R.id.ibt_add).setVisibility(View.GONE);
        findViewById(R.id.navigation).setVisibility(View.GONE);
        initViews();
        initData();
    }

    private void initViews() {
        // Header buttons and sheet buttons all share actionClickListener, which dispatches on the
        // clicked view id.
        findViewById(R.id.ibt_menu).setOnClickListener(actionClickListener);
        findViewById(R.id.ibt_add_step).setOnClickListener(actionClickListener);
        findViewById(R.id.layout_search).setOnClickListener(actionClickListener);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        dialog = new BottomSheetDialog(this);
        dialog.setCanceledOnTouchOutside(true);
        // Inflated with no parent because setContentView on the dialog supplies the container.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.item_process_menu,null);
        dialogView.findViewById(R.id.bt_edit).setOnClickListener(actionClickListener);
        dialogView.findViewById(R.id.bt_delete).setOnClickListener(actionClickListener);
        dialogView.findViewById(R.id.bt_create_qr).setOnClickListener(actionClickListener);
        dialogView.findViewById(R.id.bt_share).setOnClickListener(actionClickListener);
        dialog.setContentView(dialogView);
        // Builds the dialog up front so a long press only has to call show().
        dialog.create();
    }

    private void initData() {
        // The DAO must be open before the auto-open query below and before onResume, which runs
        // after onCreate and queries it.
        processDao = ProcessDao.open(this);

        // Both storage permissions are needed. If either is missing, both are requested under code
        // 1, and UpdateService then starts only once onRequestPermissionsResult sees both granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
        } else {
            startService(new Intent(this, UpdateService.class));
        }

        // The "info" preferences are shared: PlayProcessActivity writes isProcessing,
        // isProcessingId and isProcessingIndex, and SetActivity writes autoOpenProcess.
        SharedPreferences preferences = getSharedPreferences("info", Context.MODE_PRIVATE);
        // Resuming an interrupted run takes priority over auto-open. For example, isProcessing
        // true with id 7 and index 3 reopens process 7 at its fourth step.
        if (preferences.getBoolean("isProcessing", false)) {
            Toast.makeText(this, "继续未完成流程", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, PlayProcessActivity.class)
                    .putExtra("id", preferences.getLong("isProcessingId", 0))
                    .putExtra("index", preferences.getInt("isProcessingIndex", 0)));
        } else if (preferences.getBoolean("autoOpenProcess",true)) {
            // Only the first row returned by queryAutoOpen is played, and the cursor is closed
            // whether or not a row was found.
            Cursor processCursor = ProcessDao.queryAutoOpen(processDao);
            if (processCursor.moveToFirst()) {
                long id = processCursor.getLong(processCursor.getColumnIndex("id"));
                startActivity(new Intent(this, PlayProcessActivity.class)
                        .putExtra("id", id));
            }
            processCursor.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-queried each time the screen comes back to the front, so changes made in other
        // screens show up; a new adapter is built each time and both listeners are reattached to
        // it.
        cursor = ProcessDao.queryAll(processDao);
        adapter = new ProcessAdapter(cursor);

        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemLongClickListener(itemLongClickListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 0 is the camera request from the popup menu, so a grant goes straight on to the
        // scanner it blocked. Code 1 is the storage pair from initData and needs two granted
        // results.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(MainActivity.this,CaptureActivity.class),10);
        } else if (requestCode == 1 && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            startService(new Intent(this, UpdateService.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10 matches the scanner launch; cancelled scans are ignored.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            try {
                // The scanned text must be a JSON object. Missing title, process or author keys
                // become empty strings through optString, while non-JSON text throws and shows the
                // unrecognised-QR toast without inserting anything.
                JSONObject result = new JSONObject(data.getStringExtra("SCAN_RESULT"));
                Process process = new Process(
                        result.optString("title"),
                        result.optString("process"),
                        result.optString("author"));
                ProcessDao.insert(processDao, process);
                // Re-query after the insert so the new row appears in the list.
                cursor = ProcessDao.queryAll(processDao);
                adapter.changeCursor(cursor);
                Toast.makeText(this, "添加流程“" + result.optString("title") + "”成功！", Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "无法识别的二维码", Toast.LENGTH_SHORT).show();
            }
        }
    }

    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any click closes the bottom sheet first, because header and sheet buttons share this
            // listener.
            dialog.dismiss();
            int id = v.getId();
            Intent intent = null;

            if (id == R.id.ibt_add_step) {
                intent = new Intent(MainActivity.this, AddProcessActivity.class);
            } else if (id == R.id.ibt_menu){
                // The settings popup is anchored to the menu button; the early return skips
                // startActivity because no intent is built.
                PopupMenu popup = new PopupMenu(MainActivity.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.main_set, popup.getMenu());
                popup.setOnMenuItemClickListener(menuItemClickListener);
                popup.show();
                return;
            } else if (id == R.id.bt_edit) {
                intent = new Intent(MainActivity.this,EditProcessActivity.class)
                        .putExtra("id", selectedId);
            } else if (id == R.id.bt_delete) {
                // Delete waits for confirmation. selectedId is read when confirm is pressed, not
                // when the dialog opens.
                ConfirmDialog dialog = new ConfirmDialog(MainActivity.this);
                dialog.setMessage("删除本流程吗？");
                dialog.setConfirmButton("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProcessDao.deleteById(processDao, selectedId);
                        cursor = ProcessDao.queryAll(processDao);
                        adapter.changeCursor(cursor);
                    }
                });
                dialog.showAt(recyclerView);
                return;
            } else if (id == R.id.bt_create_qr) {
                intent = new Intent(MainActivity.this,ShowQRActivity.class)
                        .putExtra("id", selectedId);
            } else if (id == R.id.layout_search) {
                intent = new Intent(MainActivity.this, SearchActivity.class);
            } else if (id == R.id.bt_share) {
                // The row is read to reject processes that were already shared (share > 0) or that
                // came from the server (onlineid > 0); only a local, never-shared process is
                // uploaded.
                Cursor processCursor = ProcessDao.queryById(processDao, selectedId);
                if (processCursor.moveToFirst()) {
                    String process = processCursor.getString(processCursor.getColumnIndex("process"));
                    String title = processCursor.getString(processCursor.getColumnIndex("title"));
                    String author = processCursor.getString(processCursor.getColumnIndex("author"));
                    int share = processCursor.getInt(processCursor.getColumnIndex("share"));
                    long online = processCursor.getLong(processCursor.getColumnIndex("onlineid"));
                    processCursor.close();
                    if (share > 0) {
                        Toast.makeText(MainActivity.this, "该流程已经共享过了", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (online > 0){
                        Toast.makeText(MainActivity.this, "来自网络的流程不支持共享", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The id is copied into a final local so the callback updates the process that
                    // was actually uploaded, even if a later long press changes selectedId before
                    // the response arrives.
                    final long sharedId = selectedId;
                    HttpClient client = new HttpClient();
                    client.send(MainActivity.this, new AddProcessReq(title, process, author), new HttpCallback() {
                        @Override
                        public void onSuccess(String data) {
                            // The share flag is set to 1 only on server success, so a failed
                            // upload leaves the process able to be shared again.
                            ProcessDao.updateShare(processDao, 1, sharedId);
                            Toast.makeText(MainActivity.this, "共享成功，感谢你对他人的帮助！", Toast.LENGTH_SHORT).show();
                            cursor = ProcessDao.queryAll(processDao);
                            adapter.changeCursor(cursor);
                        }

                        @Override
                        public void onFailure(String message) {
                            Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // No row matched selectedId, so nothing is uploaded.
                processCursor.close();
                Toast.makeText(MainActivity.this, "获取本地信息失败", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Ids not handled here do nothing.
                return;
            }
            // Reached only by the branches that built an intent: add, edit, QR and search.
            startActivity(intent);
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The id handed over by ProcessAdapter is passed as the process id that
            // PlayProcessActivity looks up.
            startActivity(new Intent(MainActivity.this,PlayProcessActivity.class)
                    .putExtra("id", id));
        }
    };

    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The id is stored before the sheet opens, because every sheet action reads
            // selectedId.
            selectedId = id;
            dialog.show();
            return true;
        }
    };

    PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();

            if (id == R.id.menu_scan_qr) {
                // Without camera permission it asks under code 0, and onRequestPermissionsResult
                // launches the scanner once the user grants it.
                if (ActivityCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            0);
                    return true;
                } else {
                    startActivityForResult(new Intent(MainActivity.this,CaptureActivity.class),10);
                }
            } else if (id == R.id.menu_set) {
                startActivity(new Intent(MainActivity.this, SetActivity.class));
            }
            return true;
        }
    };

}
