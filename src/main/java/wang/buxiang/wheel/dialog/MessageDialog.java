/*
 * Builds a themed dialog from one layout in which the title, message, image, both buttons and the
 * divider all start hidden. Each part appears only when its setter is called or, for the title,
 * when a caller makes the public titleView visible. Each button runs its optional listener and
 * then always dismisses. The image is given to a LoadingAnimator, and the two AndDismiss methods
 * show a result animation and close the dialog one second later. Callers show dialog themselves.
 */
package wang.buxiang.wheel.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import wang.buxiang.wheel.R;

public final class MessageDialog {
    Context context;
    public AlertDialog dialog;
    public TextView titleView;
    TextView messageView;
    TextView leftButton, rightButton;
    View.OnClickListener leftClickListener, rightClickListener;
    ImageView container;
    public LoadingAnimator loadingAnimator;
    View divider;
    /**
     * Theme values are compared with == in LoadingAnimator, so any int other than lightTheme
     * behaves as dark.
     */
    public static int darkTheme = 1;
    public static int lightTheme = 0;

    public MessageDialog(Context context, int theme) {
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_fan, null);
        divider = view.findViewById(R.id.view_line_h);
        divider.setVisibility(View.GONE);
        container = (ImageView) view.findViewById(R.id.container);
        container.setVisibility(View.GONE);
        messageView = (TextView) view.findViewById(R.id.tv_message);
        messageView.setVisibility(View.GONE);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setVisibility(View.GONE);
        rightButton = (TextView) view.findViewById(R.id.tv_right);
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismissal, so it still sees the dialog on screen.
                if (rightClickListener != null) {
                    rightClickListener.onClick(view);
                }
                dialog.dismiss();
            }
        });
        leftButton = (TextView) view.findViewById(R.id.tv_left);
        leftButton.setVisibility(View.GONE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener is the normal case after setLeftButton, which makes this button
                // dismiss only.
                if (leftClickListener != null) {
                    leftClickListener.onClick(view);
                }
                dialog.dismiss();
            }
        });
        // Cancelable by default, unlike FeedbackDialog; disableCancel turns that off.
        dialog = new AlertDialog.Builder(context).setView(view).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        loadingAnimator = new LoadingAnimator(context, container, theme);
    }

    public final void showSuccessAndDismiss() {
        loadingAnimator.showSuccess();
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, typically the UI thread. The dismiss runs 1000 ms after the success
        // animation starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 1000);
    }

    public final void showFailureAndDismiss() {
        loadingAnimator.showFailure();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 1000);
    }

    public final void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public final void setLeftButton(String text) {
        leftButton.setText(text);
        // Clears any earlier listener, so a reused dialog's left button only dismisses.
        leftClickListener = null;
        leftButton.setVisibility(View.VISIBLE);
        // The divider shows once any button is set, and no method here hides it again.
        divider.setVisibility(View.VISIBLE);
    }


    public final void setRightButton(String text, View.OnClickListener listener) {
        rightButton.setText(text);
        // A null listener is accepted and leaves the button as dismiss-only.
        rightClickListener = listener;
        rightButton.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
    }

    public final void disableCancel() {
        dialog.setCancelable(false);
    }

    public final void setMessage(String message) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }
}
