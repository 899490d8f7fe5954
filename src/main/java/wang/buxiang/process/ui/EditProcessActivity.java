/*
 * Screen for changing an existing process. It reads the row whose id arrives in the "id" intent
 * extra and parses its JSON step list with Gson into an EditStepAdapter. The user can then append
 * steps and save. Saving goes through SaveDialog, given the stored title, and then through
 * ProcessDao.update with the same id; the screen closes only when update returns true. The click
 * handling matches AddProcessActivity, except that it updates a row instead of inserting one.
 */
package wang.buxiang.process.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import wang.buxiang.process.R;
import wang.buxiang.process.db.ProcessDao;
import wang.buxiang.process.ui.adapter.EditStepAdapter;
import wang.buxiang.process.ui.dialog.SaveDialog;

public class EditProcessActivity extends BaseActivity {

    EditText stepEdit;
    EditStepAdapter adapter;

    RecyclerView recyclerView;

    long processId;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_process);
        // The back button and the floating add button are hidden on this screen.
        findViewById(R.id.ibt_back).setVisibility(View.GONE);
        findViewById(R.id.fabt_add).setVisibility(View.GONE);
        // initViews must come first, because loadProcess sets the layout manager and adapter on
        // the recyclerView that initViews looks up.
        initViews();
        loadProcess();

    }


    private void loadProcess() {

        Intent intent = getIntent();
        // A missing extra gives id 0, which leads to the failure toast below unless a row with id
        // 0 exists.
        processId = intent.getLongExtra("id", 0);

        processDao = ProcessDao.open(this);
        Cursor cursor = ProcessDao.queryById(processDao, processId);
        if (cursor.moveToFirst()) {
            String json = cursor.getString(cursor.getColumnIndex("process"));
            Type type = new TypeToken<List<String>>() {
            }.getType();
            // The anonymous TypeToken subclass keeps the generic List<String> type available to
            // Gson at runtime.
            List<String> steps = new Gson().fromJson(json, type);
            title = cursor.getString(cursor.getColumnIndex("title"));

            adapter = new EditStepAdapter(steps, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
            // finish() only schedules closing, so cursor.close() below still runs.
            finish();
        }
        cursor.close();

    }

    private void initViews() {
        findViewById(R.id.ibt_save).setOnClickListener(clickListener);
        findViewById(R.id.ibt_add_step).setOnClickListener(clickListener);
        stepEdit = (EditText) findViewById(R.id.edt_step);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibt_save:
                    //点击保存按钮
                    if (adapter.getSteps().size() > 0) {
                        //如果集合中存在步骤，将其保存为Process对象并更新process数据库，完成后关闭当前页
                        new SaveDialog(EditProcessActivity.this, title, new SaveDialog.SaveCallback() {
                            @Override
                            public void onSave(String title) {
                                //保存流程
                                boolean result = ProcessDao.update(EditProcessActivity.this.processDao, processId, title, adapter.getSteps());
                                // On a false result the screen stays open, so the edited steps are
                                // kept for another save attempt.
                                if (result) {
                                    Toast.makeText(EditProcessActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(EditProcessActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }).show(stepEdit);

                    } else {
                        Toast.makeText(EditProcessActivity.this, "一个流程至少需要一个步骤", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case R.id.ibt_add_step:
                    //添加文本框中的步骤
                    String nowStep = stepEdit.getText().toString();
                    // Only zero-length text is rejected; the new step is appended at the end and
                    // the list scrolls to index itemCount − 1.
                    if (!TextUtils.isEmpty(nowStep)) {
                        adapter.add(nowStep);
                        stepEdit.setText("");
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    } else {
                        Toast.makeText(EditProcessActivity.this, "步骤不能为空", Toast.LENGTH_SHORT).show();
                    }

                    break;
            }
        }
    };

}
