/*
 * Builds an AlertDialog from the login layout; its login button checks both fields, sends a
 * FanLoginReq through the shared HttpClient and, on success, reads the "user" object of the answer
 * into a FanUser. The user is stored in UserManager before the caller's UserCallback hears of it,
 * and only then does the dialog close. Every failure shows as a toast and leaves the dialog open
 * for another try. The dialog is created here but not shown; callers show the public dialog field.
 */
package wang.buxiang.process.view.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import wang.buxiang.process.R;
import wang.buxiang.wheel.http.HttpCallback;
import wang.buxiang.wheel.http.HttpClient;
import wang.buxiang.wheel.user.FanLoginReq;
import wang.buxiang.wheel.user.FanUser;
import wang.buxiang.wheel.user.UserCallback;
import wang.buxiang.wheel.user.UserManager;

/**
 * Asks for name and password and signs in at the server; a new name signs up.
 */
public class LoginDialog {
    public AlertDialog dialog;

    public LoginDialog(final Context context, final UserCallback callback) {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_login, null);
        final EditText nameText = (EditText) layout.findViewById(R.id.edt_name);
        final EditText passwordText = (EditText) layout.findViewById(R.id.edt_password);
        dialog = new AlertDialog.Builder(context).setView(layout).create();
        layout.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameText.getText().toString();
                String password = passwordText.getText().toString();
                // Checked before any request, so an empty name or password never reaches the
                // server.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
                    Toast.makeText(context, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // HttpClient answers on the main thread, so the toast, callback and dismiss below
                // all run there.
                HttpClient.getInstance().send(new FanLoginReq(name, password), new HttpCallback() {
                    @Override
                    public void onSuccess(String body) {
                        FanUser user;
                        try {
                            // HttpClient has already checked that the answer's code is 0; only the
                            // "user" object is handed to Gson, which maps its fields onto FanUser.
                            user = new Gson().fromJson(new JSONObject(body).getJSONObject("user").toString(), FanUser.class);
                        } catch (JSONException e) {
                            // A body without a "user" object is handled like a network failure: a
                            // toast, and the dialog stays open.
                            onFailure("服务器返回了无法识别的数据");
                            return;
                        }
                        // Stored before the callback runs, so the callback can already read the
                        // signed-in user from UserManager.
                        UserManager.getInstance().setUser(user);
                        callback.onLogin(user);
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(String message) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        layout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
