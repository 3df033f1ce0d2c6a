/*
 * Shows a small filter menu with three options, hot, peek and date; tapping one highlights it,
 * sends the host MainActivity a message saying which was chosen, and closes the popup. One shared
 * listener serves all three options and resets every option's color before the chosen handler sets
 * its own, so only the chosen option is highlighted.
 */
package com.alritia.popupView;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekPopupWindow;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;
import com.alritia.MainActivity;
import com.alritia.R;

public class FiltratePopupView extends GeekPopupWindow {

    @FindViewById(id = R.id.hot)
    private TextView mHot;
    @FindViewById(id = R.id.peek)
    private TextView mPeek;
    @FindViewById(id = R.id.date)
    private TextView mDate;
    private Activity mActivity;


    public FiltratePopupView(GeekActivity activity) {
        super(activity);
        this.mActivity = activity;
        setContentView(R.layout.popup_view_filtrate, Window.toPx(100), Window.toPx(150), false);
        // The three views are used right after setContentView, so the @FindViewById fields must
        // already be bound by that call.
        this.mHot.setOnClickListener(this.listener);
        this.mPeek.setOnClickListener(this.listener);
        this.mDate.setOnClickListener(this.listener);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mHot.setTextColor(mActivity.getResources().getColor(R.color.defaultHintText));
            mPeek.setTextColor(mActivity.getResources().getColor(R.color.defaultHintText));
            mDate.setTextColor(mActivity.getResources().getColor(R.color.defaultHintText));
            // Views are told apart by id; the popup is dismissed after any click, whichever branch
            // ran.
            switch (v.getId()) {
                case R.id.hot:
                    hotClick();
                    break;
                case R.id.peek:
                    peekClick();
                    break;
                case R.id.date:
                    dateClick();
                    break;
            }
            dismiss();
        }
    };

    private void hotClick() {
        mHot.setTextColor(mActivity.getResources().getColor(R.color.defaultDilutedText));
        // With a host other than MainActivity only the color changes and no message is sent.
        if (mActivity instanceof MainActivity) {
            Message message = Message.obtain();
            // The message carries only its what code, 1 for hot, 2 for peek and 3 for date, which
            // the host's handler must match.
            message.what = 1;
            ((MainActivity) mActivity).handler.sendMessage(message);
        }
    }

    private void peekClick() {
        mPeek.setTextColor(mActivity.getResources().getColor(R.color.defaultDilutedText));
        if (mActivity instanceof MainActivity) {
            Message message = Message.obtain();
            message.what = 2;
            ((MainActivity) mActivity).handler.sendMessage(message);
        }
    }


    private void dateClick() {
        mDate.setTextColor(mActivity.getResources().getColor(R.color.defaultDilutedText));
        if (mActivity instanceof MainActivity) {
            Message message = Message.obtain();
            message.what = 3;
            ((MainActivity) mActivity).handler.sendMessage(message);
        }
    }
}
