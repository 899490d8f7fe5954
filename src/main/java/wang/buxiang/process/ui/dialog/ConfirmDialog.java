package wang.buxiang.process.ui.dialog;

import android.content.Context;
import android.view.View;

import wang.buxiang.wheel.dialog.MessageDialog;

/**
 * Asks the user to confirm an action: a message, a cancel button and the confirm button.
 */
public class ConfirmDialog {

    final MessageDialog dialog;

    public ConfirmDialog(Context context) {
        // The left button only has a label here; the right button is set by setConfirmButton.
        dialog = new MessageDialog(context, MessageDialog.lightTheme);
        dialog.setLeftButton("取消");
    }

    public void setMessage(String message) {
        dialog.setMessage(message);
    }

    public void setConfirmButton(String text, View.OnClickListener listener) {
        dialog.setRightButton(text, listener);
    }

    /**
     * Shows the dialog over the window of view.
     */
    public void showAt(View view) {
        // Shows the dialog only; the view argument plays no part here.
        dialog.dialog.show();
    }
}
