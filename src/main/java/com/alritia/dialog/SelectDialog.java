/*
 * Builds a centered confirm dialog. The constructors store the title, body text, optional button
 * labels, a layout variant and the confirm click listener, and onCreate applies them after
 * choosing the layout. The top close view and the cancel button only dismiss the dialog. The
 * confirm view runs the caller's listener and does not dismiss the dialog itself.
 */
package com.alritia.dialog;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;

public class SelectDialog extends GeekDialog {

    /**
     * Values for type that pick the layout variant; RIGHT is the default when a constructor does
     * not pass one.
     */
    public static final int RIGHT = 0;
    public static final int LEFT = 1;

    @FindViewById(id = R.id.cancelTop)
    private TextView cancelTopTV;
    @FindViewById(id = R.id.title)
    private TextView titleTV;
    @FindViewById(id = R.id.cancel)
    private TextView cancelTV;
    @FindViewById(id = R.id.confirm)
    private TextView confirmTV;
    @FindViewById(id = R.id.content)
    private TextView contentTV;

    private String title;
    private String content;
    private String confirm;
    private String cancel;
    /**
     * Attached as-is to the confirm view, so passing null leaves the confirm view with no click
     * handler.
     */
    private View.OnClickListener listener;

    private int type = RIGHT;

    /**
     * Shortest form: confirm and cancel stay null, so the layout's own button labels are kept, and
     * type stays RIGHT.
     */
    public SelectDialog(GeekActivity activity, String title, String content, View.OnClickListener listener) {
        super(activity);

        this.title = title;
        this.content = content;
        this.listener = listener;
    }

    public SelectDialog(GeekActivity activity, String title, String content, String confirm, View.OnClickListener listener) {
        super(activity);

        this.title = title;
        this.content = content;
        this.confirm = confirm;
        this.listener = listener;
    }

    public SelectDialog(GeekActivity activity, String title, String content, String confirm, String cancel, View.OnClickListener listener) {
        super(activity);

        this.title = title;
        this.content = content;
        this.confirm = confirm;
        this.cancel = cancel;
        this.listener = listener;
    }
    /**
     * Only constructor that sets type; a value other than RIGHT or LEFT makes onCreate take the
     * default branch and set no content view.
     */
    public SelectDialog(GeekActivity activity, String title, String content, String confirm, String cancel,int type, View.OnClickListener listener) {
        super(activity);

        this.title = title;
        this.content = content;
        this.confirm = confirm;
        this.cancel = cancel;
        this.type = type;
        this.listener = listener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same view fields below are used whichever of the two layouts is picked.
        switch (type){
            case RIGHT:
                setContentView(R.layout.dialog_select, WRAP_CONTENT, WRAP_CONTENT);
                break;
            case LEFT:
                setContentView(R.layout.dialog_select_left,WRAP_CONTENT, WRAP_CONTENT);
                break;
            default:
                break;
        }

        setGravity(Gravity.CENTER);

        titleTV.setText(title);
        cancelTopTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentTV.setText(content);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Empty or null labels keep the layout's default text, so a caller can change just one
        // button; for example, confirm "OK" with cancel null changes only the confirm label.
        if (!TextUtils.isEmpty(confirm)) {
            confirmTV.setText(confirm);
        }
        if (!TextUtils.isEmpty(cancel)) {
            cancelTV.setText(cancel);
        }
        // Set last and never wrapped with dismiss, so closing the dialog after a confirm tap is up
        // to the listener.
        confirmTV.setOnClickListener(listener);
    }
}
