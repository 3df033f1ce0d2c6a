/*
 * Centered dialog with one text field for entering a code; the caller's listener handles both
 * cancel and confirm and reads the entry through getCode, while the close icon only dismisses.
 */
package com.alritia.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;

public class CodeDialog extends GeekDialog {

    @FindViewById(id = R.id.input_code)
    private EditText mInputCode;

    @FindViewById(id = R.id.cancel)
    private Button mCancel;

    @FindViewById(id = R.id.confirm)
    private Button mConfirm;

    @FindViewById(id = R.id.over)
    private ImageView mOver;

    private View.OnClickListener clickListener;

    public CodeDialog(GeekActivity activity, View.OnClickListener clickListener) {
        super(activity);
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_code, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        setGravity(Gravity.CENTER);

        mOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // One listener serves both buttons, so the caller must tell them apart by view ID and
        // dismiss the dialog itself.
        mCancel.setOnClickListener(clickListener);
        mConfirm.setOnClickListener(clickListener);
    }

    /**
     * Returns the trimmed text; the field is bound only once the dialog has been created, so call
     * this after show.
     */
    public String getCode() {
        return mInputCode.getText().toString().trim();
    }

}
