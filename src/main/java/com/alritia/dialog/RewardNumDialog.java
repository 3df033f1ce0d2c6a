/*
 * Collects a reward amount through six preset chips, minus and plus steppers and a free text
 * field. Each time it appears it also shows a tip picked at random from the cached init data. A
 * chip tap writes its value into the field and highlights only that chip, while the steppers keep
 * the field within 1 to 9999. The caller's confirm listener reads the amount through getInputText,
 * which stores it in num so the next show() restores it.
 */
package com.alritia.dialog;

import android.graphics.Color;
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
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.cache.InitCache;

public class RewardNumDialog extends GeekDialog {

    @FindViewById(id = R.id.cancel)
    private Button mCancel;

    @FindViewById(id = R.id.minus)
    private ImageButton mMinus;

    @FindViewById(id = R.id.input_num)
    private EditText mInputNum;

    @FindViewById(id = R.id.plus)
    private ImageButton mPlus;

    @FindViewById(id = R.id.confirm)
    private TextView mConfirm;

    @FindViewById(id = R.id.content)
    private TextView mContent;

    @FindViewById(id = R.id.num_5)
    private TextView mNum5;

    @FindViewById(id = R.id.num_10)
    private TextView mNum10;

    @FindViewById(id = R.id.num_20)
    private TextView mNum20;

    @FindViewById(id = R.id.num_50)
    private TextView mNum50;

    @FindViewById(id = R.id.num_100)
    private TextView mNum100;

    @FindViewById(id = R.id.num_200)
    private TextView mNum200;

    /**
     * Defaults to "10", so the first show fills the field with 10 before any value is confirmed.
     */
    private String num = "10";
    private View.OnClickListener onClickListener;

    public RewardNumDialog(GeekActivity activity, View.OnClickListener onClickListener) {
        super(activity);
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reward_num, Window.toPx(260), ViewGroup.LayoutParams.WRAP_CONTENT);
        setGravity(Gravity.CENTER);

        // Both listener fields are set by field initializers during construction, so they are
        // already non-null here.
        mCancel.setOnClickListener(clickListener);
        mNum5.setOnClickListener(numClickListener);
        mNum10.setOnClickListener(numClickListener);
        mNum20.setOnClickListener(numClickListener);
        mNum50.setOnClickListener(numClickListener);
        mNum100.setOnClickListener(numClickListener);
        mNum200.setOnClickListener(numClickListener);
        mMinus.setOnClickListener(clickListener);
        mPlus.setOnClickListener(clickListener);
        // Confirm is the only button routed to the caller. It does not dismiss, so the caller must
        // close the dialog.
        mConfirm.setOnClickListener(onClickListener);
    }

    /**
     * Handles cancel, minus and plus by view id, so one instance serves all three buttons.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel:
                    dismiss();
                    break;
                case R.id.minus:
                    String num1 = mInputNum.getText().toString();

                    // An empty field counts as 2 for minus, which gives 1; values of 1 or less are
                    // left unchanged.
                    int numInt1 = Integer.parseInt(TextUtils.isEmpty(num1) ? "2" : num1);

                    if (numInt1 > 1) {
                        mInputNum.setText(String.valueOf(numInt1 - 1));
                        mInputNum.setSelection(mInputNum.getText().toString().length());
                    }
                    break;
                case R.id.plus:
                    String num2 = mInputNum.getText().toString();

                    // An empty field counts as 0 for plus, which gives 1; values of 9999 or more
                    // are left unchanged.
                    int numInt2 = Integer.parseInt(TextUtils.isEmpty(num2) ? "0" : num2);

                    if (numInt2 < 9999) {
                        mInputNum.setText(String.valueOf(numInt2 + 1));
                        mInputNum.setSelection(mInputNum.getText().toString().length());
                    }
                    break;
            }
        }
    };

    /**
     * Single-choice highlight for the six preset chips.
     */
    private View.OnClickListener numClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All six chips are first reset to the gray style, so only the tapped one ends up red.
            // Typing or using the steppers changes the field but leaves the chip highlight as it
            // was.
            mNum5.setTextColor(Color.parseColor("#666666"));
            mNum5.setBackgroundResource(R.drawable.bg_arc_fill_gray_smaller);
            mNum10.setTextColor(Color.parseColor("#666666"));
            mNum10.setBackgroundResource(R.drawable.bg_arc_fill_gray_smaller);
            mNum20.setTextColor(Color.parseColor("#666666"));
            mNum20.setBackgroundResource(R.drawable.bg_arc_fill_gray_smaller);
            mNum50.setTextColor(Color.parseColor("#666666"));
            mNum50.setBackgroundResource(R.drawable.bg_arc_fill_gray_smaller);
            mNum100.setTextColor(Color.parseColor("#666666"));
            mNum100.setBackgroundResource(R.drawable.bg_arc_fill_gray_smaller);
            mNum200.setTextColor(Color.parseColor("#666666"));
            mNum200.setBackgroundResource(R.drawable.bg_arc_fill_gray_smaller);

            switch (v.getId()) {
                case R.id.num_5:
                    mNum5.setTextColor(Color.parseColor("#FFFFFF"));
                    mNum5.setBackgroundResource(R.drawable.bg_arc_fill_red_smaller);
                    // The value written matches the chip. Unlike the steppers, this does not move
                    // the cursor.
                    mInputNum.setText("5");
                    break;
                case R.id.num_10:
                    mNum10.setTextColor(Color.parseColor("#FFFFFF"));
                    mNum10.setBackgroundResource(R.drawable.bg_arc_fill_red_smaller);
                    mInputNum.setText("10");
                    break;
                case R.id.num_20:
                    mNum20.setTextColor(Color.parseColor("#FFFFFF"));
                    mNum20.setBackgroundResource(R.drawable.bg_arc_fill_red_smaller);
                    mInputNum.setText("20");
                    break;
                case R.id.num_50:
                    mNum50.setTextColor(Color.parseColor("#FFFFFF"));
                    mNum50.setBackgroundResource(R.drawable.bg_arc_fill_red_smaller);
                    mInputNum.setText("50");
                    break;
                case R.id.num_100:
                    mNum100.setTextColor(Color.parseColor("#FFFFFF"));
                    mNum100.setBackgroundResource(R.drawable.bg_arc_fill_red_smaller);
                    mInputNum.setText("100");
                    break;
                case R.id.num_200:
                    mNum200.setTextColor(Color.parseColor("#FFFFFF"));
                    mNum200.setBackgroundResource(R.drawable.bg_arc_fill_red_smaller);
                    mInputNum.setText("200");
                    break;
            }
        }
    };

    @Override
    public void show() {
        // super.show() goes first because the first show runs onCreate, which sets up the field
        // and the tip view used below.
        super.show();
        if (!TextUtils.isEmpty(num)) {
            mInputNum.setText(num);
            mInputNum.setSelection(num.length());
        } else {
            mInputNum.setText("");
        }

        // (int)(Math.random() * 4) gives an index from 0 to 3. For example, a random 0.62 becomes
        // 2.48 and casts to 2, so the tip is always one of the first four publish-task tips.
        mContent.setText((CharSequence) InitCache.getInit().getPublishTaskTips().get((int) (Math.random() * 4)));
    }

    /**
     * Returns the field text and stores it in num. When the field is empty it shows a toast and
     * returns null instead; it never dismisses.
     */
    public String getInputText() {
        String str = mInputNum.getText().toString();
        if (TextUtils.isEmpty(str)) {
            PrintUtil.toastMakeText("请选择悬赏包子数");
        } else {
            num = str;
            return num;
        }

        return null;
    }
}
