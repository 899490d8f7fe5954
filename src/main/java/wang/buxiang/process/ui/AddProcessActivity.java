/*
 * Screen for building a new process as an ordered list of text steps. The add button appends the
 * edit box's text to the StepAdapter shown in the RecyclerView. The save button asks for a title
 * through SaveDialog, then stores the steps as one Process row through ProcessDao, serialized with
 * Gson, and closes the screen. initViews must run before initRecyclerView, because
 * initRecyclerView uses the recyclerView field that initViews sets.
 */
package wang.buxiang.process.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;

import wang.buxiang.process.R;
import wang.buxiang.process.db.ProcessDao;
import wang.buxiang.process.ui.adapter.StepAdapter;
import wang.buxiang.process.ui.dialog.SaveDialog;

public class AddProcessActivity extends BaseActivity {

    EditText stepEdit;
    StepAdapter adapter;

    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_process);

        initViews();
        initRecyclerView();
    }

    private void initRecyclerView() {
        // Opens the DAO into the processDao field inherited from BaseActivity; the save callback
        // later passes that field to ProcessDao.insert.
        processDao = ProcessDao.open(this);
        adapter = new StepAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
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
                        //如果集合中存在步骤，将其保存为Process对象并插入process数据库，完成后关闭当前页
                        new SaveDialog(AddProcessActivity.this, null, new SaveDialog.SaveCallback() {
                            @Override
                            public void onSave(String title) {
                                //保存流程
                                wang.buxiang.process.util.model.Process process = new wang.buxiang.process.util.model.Process(title, new Gson().toJson(adapter.getSteps()));
                                ProcessDao.insert(AddProcessActivity.this.processDao, process);
                                Toast.makeText(AddProcessActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }).show(stepEdit);

                    } else {
                        Toast.makeText(AddProcessActivity.this, "一个流程至少需要一个步骤", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case R.id.ibt_add_step:
                    //添加文本框中的步骤
                    String nowStep = stepEdit.getText().toString();
                    // Only zero-length text is rejected; whitespace-only text passes, because
                    // TextUtils.isEmpty checks only for null or length 0.
                    if (!TextUtils.isEmpty(nowStep)) {
                        adapter.add(nowStep);
                        stepEdit.setText("");
                        // Scrolls to the newly added last row, at index itemCount − 1.
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    } else {
                        Toast.makeText(AddProcessActivity.this, "步骤不能为空", Toast.LENGTH_SHORT).show();
                    }

                    break;
            }
        }
    };

}
