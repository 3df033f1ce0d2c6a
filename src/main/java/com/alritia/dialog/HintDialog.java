/*
 * Shows a centered prompt with a title, a message, and cancel and confirm buttons, and can finish
 * its host activity when it closes. The isFinish flag is set by showDialog and cleared by
 * dismissDialog. The overridden dismiss reads that flag, so whether the activity ends depends on
 * how the dialog was opened or closed.
 */
package com.alritia.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;

public class HintDialog extends GeekDialog {

    @FindViewById(id = R.id.title)
    private TextView titleTV;
    @FindViewById(id = R.id.cancel)
    private TextView cancelTV;
    @FindViewById(id = R.id.content)
    private TextView contentTV;
    @FindViewById(id = R.id.confirm)
    private TextView confirmTV;

    private String title;
    private String content;
    private String confirm;
    private View.OnClickListener listener;
    /**
     * Starts false, so dismissing a dialog opened with a plain show() leaves the activity running;
     * after showDialog the flag stays true until dismissDialog clears it.
     */
    private boolean isFinish;

    public HintDialog(GeekActivity activity, String title, String content, String confirm, View.OnClickListener listener) {
        super(activity);
        this.title = title;
        this.content = content;
        this.confirm = confirm;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hint, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setGravity(Gravity.CENTER);
        titleTV.setText(title);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentTV.setText(content);
        confirmTV.setText(confirm);
        // Without a caller listener, confirm only dismisses, like cancel. A caller listener
        // replaces that behaviour, so the dialog stays open unless the listener closes it.
        if (listener != null) {
            confirmTV.setOnClickListener(listener);
        } else {
            confirmTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (isFinish) {
            mActivity.finish();
        }
    }

    public void showDialog() {
        isFinish = true;
        show();
    }

    /**
     * Clears the flag before dismissing, so closing from code keeps the activity alive even after
     * showDialog.
     */
    public void dismissDialog() {
        isFinish = false;
        dismiss();
    }

    public void setContent(String content) {
        contentTV.setText(content);
    }
}
