/*
 * Centered dialog for tipping a video with baozi: the user picks 5 or 10 or types an amount, and
 * the count is handed to the host activity, which does the actual reward. Each show asks
 * MyBo.myFund for the current balance and writes it into the remaining-count label. All buttons
 * share one click listener that dispatches on the view ID.
 */
package com.alritia.dialog;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.bo.MyBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.control.main.LiveDetailActivity;
import com.alritia.control.main.VODActivity;
import com.alritia.control.main.VodDetailActivity;
import com.alritia.entity.LiveData;

/**
 * 打赏包子对话框
 */
public class BaoZiDialog extends GeekDialog {

    @FindViewById(id = R.id.inputBaoZi)
    private EditText inputBaoZiET;

    @FindViewById(id = R.id.residue)
    private TextView residueTV;

    @FindViewById(id = R.id.reward5)
    private TextView reward5TV;

    @FindViewById(id = R.id.reward10)
    private TextView reward10TV;

    @FindViewById(id = R.id.reward)
    private TextView rewardTV;

    @FindViewById(id = R.id.cancel)
    private TextView cancelTV;

    /**
     * One listener serves every button, chosen by view ID; the preset buttons pass fixed strings,
     * so only the typed amount can fail to parse.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel:
                    dismiss();
                    break;
                case R.id.reward5:
                    rewardBaoZi("5");
                    break;
                case R.id.reward10:
                    rewardBaoZi("10");
                    break;
                case R.id.reward:
                    // The text is trimmed first, so input made only of spaces counts as empty: a
                    // toast is shown and the dialog stays open.
                    String baoZi = inputBaoZiET.getText().toString().trim();
                    if (TextUtils.isEmpty(baoZi)) {
                        PrintUtil.toastMakeText("请输入打赏包子数");
                        return;
                    }
                    rewardBaoZi(baoZi);
                    break;
            }
        }
    };

    private int videoId;

    public BaoZiDialog(GeekActivity activity, int videoId) {
        super(activity);
        this.videoId = videoId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_bao_zi, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        setGravity(Gravity.CENTER);

        // Cancel and all three reward buttons go to the shared listener; the input field has no
        // listener and is read only when reward is tapped.
        cancelTV.setOnClickListener(listener);
        reward5TV.setOnClickListener(listener);
        reward10TV.setOnClickListener(listener);
        rewardTV.setOnClickListener(listener);
    }

    @Override
    public void show() {
        super.show();
        // The balance is fetched again on every show, so it reflects spending since the last
        // opening; until the reply arrives the label keeps its previous text.
        MyBo.myFund(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int cmd, Result result) {
                // On a failed result the label is left unchanged and only the error message is
                // printed.
                if (result.isSuccess()) {
                    LiveData liveData = result.getObj(LiveData.class);
                    residueTV.setText("剩余包子数：" + liveData.getBaoziBalance() + "个");
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * The reward is not sent from here. The amount goes to the host activity's handler as arg1,
     * with code 3 for the live page and 1 for the VOD pages. Any other host only closes the dialog.
     * The text must be accepted by Integer.parseInt, or this throws before dismiss.
     */
    private void rewardBaoZi(String rewardBaoZi) {
        if (mActivity instanceof LiveDetailActivity) {
            // Message.obtain reuses a pooled message; what carries the page code and arg1 the
            // count, e.g. tapping the 10 button on a VOD detail page sends what 1 with arg1 10.
            Message msg = Message.obtain();
            msg.what = 3;
            msg.arg1 = Integer.parseInt(rewardBaoZi);
            ((LiveDetailActivity) mActivity).handler.sendMessage(msg);
        }else if(mActivity instanceof VodDetailActivity){
            Message msg = Message.obtain();
            msg.what = 1;
            msg.arg1 = Integer.parseInt(rewardBaoZi);
            ((VodDetailActivity) mActivity).handler.sendMessage(msg);
        }else if(mActivity instanceof VODActivity){
            Message msg = Message.obtain();
            msg.what = 1;
            msg.arg1 = Integer.parseInt(rewardBaoZi);
            ((VODActivity) mActivity).handler.sendMessage(msg);
        }
        // Dismiss runs for every host, including when no branch matched.
        dismiss();
    }
}
