/*
 * Shows a wait dialog that does not close on a touch outside it and skips the default key handling
 * while it is showing. The static show method creates and displays one in a single call and
 * returns it, so the caller can later dismiss it or change its text.
 */
package com.alritia.dialog;

import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.widget.TextView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;

public class WaitDialog extends GeekDialog {

    @FindViewById(id = R.id.content)
    private TextView contentTv;

    public WaitDialog(@NonNull GeekActivity activity) {
        super(activity);

        setContentView(R.layout.dialog_wait);
        setCanceledOnTouchOutside(false);
    }


    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {

        // While visible, key presses bypass the default Dialog key handling and report as not
        // handled.
        if (isShowing()) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public static WaitDialog show(GeekActivity activity) {
        WaitDialog dialog = new WaitDialog(activity);
        dialog.show();
        return dialog;
    }

    public void setContent(String content) {
        contentTv.setText(content);
    }

}
