/*
 * Shows the dialog_save layout in an AlertDialog with a prefilled title field, a left button that
 * only closes it, and a right button that checks the text and hands it to SaveCallback. The dialog
 * is built anew on each show call, so the field starts from the constructor's title every time.
 */
package wang.buxiang.process.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import wang.buxiang.process.R;

/**
 * Asks for the title a process is saved under; an empty title is refused.
 */
public class SaveDialog {

    final Context context;
    final String title;
    final SaveCallback callback;

    public SaveDialog(Context context, String title, SaveCallback callback) {
        this.context = context;
        this.title = title;
        this.callback = callback;
    }

    /**
     * Shows the dialog over the window of view, with the title given filled in.
     */
    public void show(View view) {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_save, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(layout).create();
        final EditText titleEdit = (EditText) layout.findViewById(R.id.edt_title);
        titleEdit.setText(title);
        layout.findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleEdit.getText().toString();
                // Only null or zero-length text is refused, so a title of spaces passes. On
                // refusal a toast is shown and the dialog stays open.
                if (TextUtils.isEmpty(title)) {
                    Toast.makeText(context, "标题不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog closes before onSave runs, so the callback starts with it gone.
                dialog.dismiss();
                callback.onSave(title);
            }
        });
        dialog.show();
    }

    public interface SaveCallback {
        void onSave(String title);
    }
}
