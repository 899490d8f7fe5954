/*
 * Screen that shows the user name, today's date and device details, and sends a typed message with
 * those same details as an AddFeedbackReq through HttpClient. Success thanks the user and closes
 * the screen. Failure shows the callback's error text and keeps the screen open for another try.
 * Both callbacks move their UI work onto the UI thread with runOnUiThread before showing toasts or
 * calling finish.
 */
package wang.buxiang.process.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import wang.buxiang.process.R;
import wang.buxiang.process.http.HttpCallback;
import wang.buxiang.process.http.HttpClient;
import wang.buxiang.process.http.request.AddFeedbackReq;
import wang.buxiang.process.util.AppUtils;

public class FeedBackActivity extends BaseActivity {

    EditText messageEdit;
    /**
     * Formats to year/month/day only, with no time of day.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        // The displayed text is built once when the screen is created, while the request below
        // reads the date and user name again at send time. If sending happens on a later day, the
        // two dates differ.
        String phoneInfo = "user：" + AppUtils.getUserName(this)
                + "\ntime：" + dateFormat.format(new Date())
                + "\nphoneModel：" + Build.MODEL
                + "\nromBrand：" + Build.BRAND
                + "\nromVersion：" + Build.DISPLAY
                + "\nandroidVersion：" + Build.VERSION.RELEASE;

        TextView phoneInfoView = (TextView) findViewById(R.id.tv_phone_info);
        phoneInfoView.setText(phoneInfo);

        messageEdit = (EditText) findViewById(R.id.edt_message);
        findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = messageEdit.getText().toString();
                // Only zero-length text is rejected.
                if (TextUtils.isEmpty(message)) {
                    Toast.makeText(FeedBackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                } else {

                    //发送反馈
                    AddFeedbackReq req = new AddFeedbackReq(
                            AppUtils.getUserName(FeedBackActivity.this),
                            messageEdit.getText().toString(),
                            dateFormat.format(new Date()),
                            Build.MODEL,
                            Build.BRAND,
                            Build.DISPLAY,
                            Build.VERSION.RELEASE
                    );
                    new HttpClient().send(req, new HttpCallback() {
                        @Override
                        public void onSuccess(String response) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FeedBackActivity.this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });

                        }

                        @Override
                        public void onFailure(final String error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FeedBackActivity.this, error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });

                }
            }
        });

    }


}
