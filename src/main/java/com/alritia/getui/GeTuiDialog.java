/*
 * Shows a centred, wrap-content hint dialog built from the dialog_hint layout, with fixed title
 * and confirm labels and a caller-supplied message. The confirm button runs the caller's listener
 * and the cancel button dismisses. The constructor only stores the message and listener. Inflation
 * and view binding happen in onCreate, so the annotated TextView fields stay null until the dialog
 * is first shown.
 */
package com.alritia.getui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.geek.view.InjectedView;
import com.alritia.R;

public class GeTuiDialog extends Dialog {

    private Context mContext;

    @FindViewById(id = R.id.title)
    private TextView            titleTV;
    @FindViewById(id = R.id.content)
    private TextView            contentTV;
    @FindViewById(id = R.id.confirm)
    private TextView            confirmTV;
    @FindViewById(id = R.id.cancel)
    private TextView            cancelTV;
    private View.OnClickListener listener;
    private String              content;

    public GeTuiDialog(Context context, String content, View.OnClickListener listener) {
        // FullScreenDialog is the theme resource applied to the dialog window; its attributes are
        // defined in the app's resources.
        super(context, R.style.FullScreenDialog);
        mContext = context;

        this.content = content;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_hint, null);
        // Touching outside the dialog dismisses it without running the confirm listener.
        setCanceledOnTouchOutside(true);
        setContentView(view);

        // The window size and gravity are set after setContentView, so the layout is sized to its
        // content and placed in the middle of the screen.
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        // Fills the @FindViewById fields from the inflated view. It must run before any of the
        // TextViews below are used, or they would still be null.
        InjectedView.init(this, view);

        titleTV.setText("提示");
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentTV.setText(content);
        confirmTV.setText("点击查看");
        // The caller's listener is attached directly. The dialog does not dismiss itself on
        // confirm, so the listener must call dismiss if the dialog should close.
        confirmTV.setOnClickListener(listener);
    }
}
