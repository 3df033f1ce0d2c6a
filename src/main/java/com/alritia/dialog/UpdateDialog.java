/*
 * Builds a centered update prompt whose layout and views are set up in the constructor, so
 * setTitle and setListener can be called right after construction and before show. The no button
 * only dismisses the dialog. The yes button does nothing until setListener supplies a handler, and
 * that handler is not wrapped with dismiss.
 */
package com.alritia.dialog;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.utils.Window;
import com.alritia.R;

public class UpdateDialog extends GeekDialog {

    private TextView titleTv, submitBtn, delBtn, contentTv;

    public UpdateDialog(GeekActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_update, Window.toPx(280), WRAP_CONTENT);
        setGravity(Gravity.CENTER);
        titleTv = (TextView) findViewById(R.id.tv_version);
        delBtn = (TextView) findViewById(R.id.btn_no);
        submitBtn = (TextView) findViewById(R.id.btn_yes);
        contentTv = (TextView) findViewById(R.id.tv_content);

        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Sets both the version view and the body text in one call.
     */
    public void setTitle(String title, String content) {
        titleTv.setText(title);
        contentTv.setText(content);
    }

    /**
     * Replaces any earlier handler on the yes button; closing the dialog is left to this listener.
     */
    public void setListener(View.OnClickListener listener) {
        submitBtn.setOnClickListener(listener);
    }

}
