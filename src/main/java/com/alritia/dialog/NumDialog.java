/*
 * Asks for a whole number through a text field with minus and plus steppers, and hands the confirm
 * tap to the caller. The caller's confirm listener reads the value with getInputText, which also
 * keeps it in num. The next show() writes that kept value back into the field.
 */
package com.alritia.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;

public class NumDialog extends GeekDialog {

    @FindViewById(id = R.id.title)
    private TextView titleTV;
    @FindViewById(id = R.id.cancel)
    private Button cancelBtn;
    @FindViewById(id = R.id.minus)
    private ImageButton minusIBtn;
    @FindViewById(id = R.id.inputNum)
    private EditText inputNumET;
    @FindViewById(id = R.id.plus)
    private ImageButton plusIBtn;
    @FindViewById(id = R.id.confirm)
    private Button confirmBtn;

    private String title;
    /**
     * Last value accepted by getInputText; it stays empty until then, so the first show leaves the
     * field blank.
     */
    private String num = "";
    private View.OnClickListener onClickListener;

    public NumDialog(GeekActivity activity, String title, View.OnClickListener onClickListener) {
        super(activity);
        this.title = title;
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_num, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setGravity(Gravity.CENTER);

        titleTV.setText(title);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        minusIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numStr = inputNumET.getText().toString();

                // An empty field counts as 2, so minus then shows 1. The step only applies above
                // 1, which keeps the stepper from going below 1.
                int numInt = Integer.parseInt(TextUtils.isEmpty(numStr) ? "2" : numStr);

                if (numInt > 1) {
                    inputNumET.setText(String.valueOf(numInt - 1));
                    // Puts the cursor after the new text.
                    inputNumET.setSelection(inputNumET.getText().toString().length());
                }
            }
        });
        plusIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numStr = inputNumET.getText().toString();

                // An empty field counts as 0, so plus shows 1. At 9999 the step is skipped, which
                // caps the stepper at 9999.
                int numInt = Integer.parseInt(TextUtils.isEmpty(numStr) ? "0" : numStr);

                if (numInt < 9999) {
                    inputNumET.setText(String.valueOf(numInt + 1));
                    inputNumET.setSelection(inputNumET.getText().toString().length());
                }
            }
        });
        // Confirm goes straight to the caller and does not dismiss, so the caller reads
        // getInputText and closes the dialog as needed.
        confirmBtn.setOnClickListener(onClickListener);
    }

    @Override
    public void show() {
        // super.show() comes first because the first show runs onCreate, which sets the layout
        // that holds the field.
        super.show();
        if (!TextUtils.isEmpty(num)) {
            inputNumET.setText(num);
            inputNumET.setSelection(num.length());
        } else {
            inputNumET.setText("");
        }
    }

    /**
     * Returns the field text and stores it as num. When the field is empty it shows a toast and
     * returns null instead; it never dismisses.
     */
    public String getInputText() {
        String str = inputNumET.getText().toString();
        if (TextUtils.isEmpty(str)) {
            PrintUtil.toastMakeText("请选择悬赏包子数");
        } else {
            num = str;
            return num;
        }

        return null;
    }
}
