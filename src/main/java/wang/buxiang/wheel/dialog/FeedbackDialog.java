/*
 * Builds a feedback dialog from an inflated layout and uses the given text as the input hint. The
 * left button only dismisses. The right button keeps the dialog open with a toast asking for
 * content when the input is empty; otherwise it dismisses and hands the text to listener. Callers
 * must assign listener before the right button is tapped, and must show dialog themselves.
 */
package wang.buxiang.wheel.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import wang.buxiang.wheel.R;

public final class FeedbackDialog {
    public AlertDialog dialog;
    public FeedbackListener listener;

    public FeedbackDialog(final Context context, String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_feedback, null);
        // Not cancelable, so back presses and outside touches do nothing and only the two buttons
        // close it.
        dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
        // A transparent window lets the layout's own background and shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText input = (EditText) view.findViewById(R.id.edt_message);
        input.setHint(text);
        view.findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a zero-length string is rejected, so input made only of spaces passes.
                if (TextUtils.isEmpty(input.getText().toString())) {
                    Toast.makeText(context, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Dismisses before the callback, so the listener runs with the dialog already
                // closed.
                dialog.dismiss();
                listener.onSubmit(input.getText().toString());
            }

        });
    }

    public static interface FeedbackListener {
        void onSubmit(String message);
    }
}
