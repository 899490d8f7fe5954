/*
 * Walks the user through one saved process one step at a time, showing the previous, current and
 * next step text plus a progress bar. loadProcess reads the process id and start index from the
 * intent and records them in the "info" preferences as the run in progress. It also applies the
 * show-previous, show-next and show-progress settings and parses the process column as a JSON list
 * of step strings. Each button click saves the current index first, so MainActivity can resume the
 * run after the app is closed. Every way out goes through showExitConfirm, which clears the
 * in-progress flag, records in the database whether the run finished and, for a fully finished
 * downloaded process, sends a support request.
 */
package wang.buxiang.process.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import wang.buxiang.process.R;
import wang.buxiang.process.db.ProcessDao;
import wang.buxiang.process.http.HttpClient;
import wang.buxiang.process.http.request.AddSupport;
import wang.buxiang.process.ui.dialog.ConfirmDialog;

/**
 * @Title PlayProcessActivity
 * @Package wang.buxiang.process.ui
 */
public class PlayProcessActivity extends BaseActivity{

    TextView prevText, nextText, titleText;

    TextView stepText;

    Button nextButton;

    ProgressBar progressBar;

    /**
     * Step strings parsed from the stored JSON; index is a 0-based position in this list.
     */
    List<String> steps;

    int index = 0;

    /**
     * Kept as a field so the click and exit handlers can keep writing run state.
     */
    SharedPreferences.Editor editor;

    long processId;
    long onlineId;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_process);
        initViews();
        loadProcess();
    }

    private void initViews() {
        nextButton = (Button) findViewById(R.id.bt_next);
        nextButton.setOnClickListener(clickListener);
        stepText = (TextView) findViewById(R.id.tv_step);
        prevText = (TextView) findViewById(R.id.tv_pre);
        nextText = (TextView) findViewById(R.id.tv_next);
        titleText = (TextView) findViewById(R.id.tv_title);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @SuppressWarnings("unchecked")
    private void loadProcess() {
        // index defaults to 0 for a fresh start; MainActivity passes the saved index when it
        // resumes a run.
        processId = getIntent().getLongExtra("id", 0);
        index = getIntent().getIntExtra("index", 0);
        SharedPreferences preferences = getSharedPreferences("info", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // The run is marked in progress at once, so if the app dies during play, MainActivity
        // reopens this process at this index.
        editor.putBoolean("isProcessing",true);
        editor.putLong("isProcessingId", processId);
        editor.putInt("isProcessingIndex", index);
        editor.apply();

        if (!preferences.getBoolean("showPreProcess", true)) {
            prevText.setVisibility(View.GONE);
        } else {
            prevText.setVisibility(View.VISIBLE);
        }

        if (!preferences.getBoolean("showNextProcess", true)) {
            nextText.setVisibility(View.GONE);
        } else {
            nextText.setVisibility(View.VISIBLE);
        }

        if (!preferences.getBoolean("showProgress", true)) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

        processDao = ProcessDao.open(this);
        cursor = ProcessDao.queryById(processDao, processId);
        if (cursor.moveToFirst()) {
            String process = cursor.getString(cursor.getColumnIndex("process"));
            steps = new Gson().fromJson(process,new TypeToken<List<String>>(){}.getType());
            // Max is the step count and showStep sets index + 1. For example, 5 steps at index 2
            // show 3 of 5, and the last step fills the bar.
            progressBar.setMax(steps.size());
            showStep();
            titleText.setText(cursor.getString(cursor.getColumnIndex("title")));
            // onlineid above 0 is what decides, at exit, whether a support request is sent.
            onlineId = cursor.getLong(cursor.getColumnIndex("onlineid"));
        }
    }

    private void showStep() {
        prevText.setText(index >= 1 ? steps.get(index - 1) : "");//如果当前不是第一个流程，显示前面一个，否则不显示
        stepText.setText(steps.get(index));//当前step
        nextText.setText(index + 1 <= steps.size() - 1 ? steps.get(index + 1) : "");//同理
        progressBar.setProgress(index+1);

        if (index == steps.size() - 1) {//如果是已经最后一项，显示完成按钮
            // The label is never reset, since index only moves forward in this activity.
            nextButton.setText("完成");
            nextButton.setBackgroundResource(R.drawable.ripple_selector_round_red);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so leaving always goes through the confirm dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitConfirm(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.ibt_back).setOnClickListener(clickListener);

    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The index is saved before it is incremented, so the stored value is the step being
            // left. For example, at index 2, pressing next stores 2 and then shows step 3.
            editor.putInt("isProcessingIndex", index);
            editor.apply();
            int id = v.getId();

            if (id == R.id.bt_next) {
                // On the last step, next does not advance; it offers to exit with allDone true.
                if (index >= steps.size() - 1) {//如果已经到了最后的流程
                    showExitConfirm(true);
                    return;
                }
                index ++;
                showStep();
            } else if (id == R.id.ibt_back) {
                showExitConfirm(false);
            }
        }
    };

    private void showExitConfirm(final boolean allDone) {
        ConfirmDialog dialog = new ConfirmDialog(PlayProcessActivity.this);
        dialog.setMessage(allDone ? "已完成所有流程，退出本流程吗？" : "当前流程未完成，确认推出吗？");
        dialog.setConfirmButton("退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared only when the user confirms; cancelling keeps the run
                // resumable from MainActivity.
                editor.putBoolean("isProcessing",false);
                editor.apply();
                ProcessDao.updateFinished(processDao,allDone,processId);//修改本地数据库，记录本次是否正常完成
                if (onlineId > 0 && allDone) {
                    // Fire and forget with a null callback; the outcome is not reported to the
                    // user.
                    new HttpClient().sendQuietly(new AddSupport(onlineId, true),null);
                }
                finish();
            }
        });
        dialog.showAt(nextButton);
    }

}
