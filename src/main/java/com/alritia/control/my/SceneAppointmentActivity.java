/*
 * Two-tab screen for on-site appointments. A ViewPager holds the appointment-state page at index 0
 * and the history page at index 1, and the tab headers above it switch pages when clicked. Each
 * page change comes back through the page listener to switchNavigation, which restyles the
 * headers. The public handler lets other code make the state page show a dialog by sending
 * APPOINTMENT_STATE_REFRESH with a value in arg1.
 */
package com.alritia.control.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldetec.android.geek.view.FindViewById;
import com.alritia.R;
import com.alritia.adapter.FragmentListPagerAdapter;
import com.alritia.control.BaseActivity;
import com.alritia.control.my.fragment.AppointmentStateFragment;
import com.alritia.control.my.fragment.HistoryAppointmentFragment;

import java.util.ArrayList;
import java.util.List;

//现场预约
public class SceneAppointmentActivity extends BaseActivity {

    @FindViewById(id = R.id.back)
    private ImageButton mBack;

    @FindViewById(id = R.id.title)
    private TextView mTitle;

    /**
     * Header for page 0: the layout takes clicks, while switchNavigation restyles the text and the
     * underline.
     */
    @FindViewById(id = R.id.appointment_state_layout)
    private RelativeLayout mAppointmentStateLayout;

    @FindViewById(id = R.id.appointment_state)
    private TextView mAppointmentState;

    @FindViewById(id = R.id.appointment_state_line)
    private View mAppointmentStateLine;

    /**
     * Header for page 1, handled the same way as the page 0 header.
     */
    @FindViewById(id = R.id.history_appointment_layout)
    private RelativeLayout mHistoryAppointmentLayout;

    @FindViewById(id = R.id.history_appointment)
    private TextView mHistoryAppointment;

    @FindViewById(id = R.id.history_appointment_line)
    private View mHistoryAppointmentLine;

    @FindViewById(id = R.id.pager)
    private ViewPager mPager;

    /**
     * The order in which init adds fragments sets the page indexes used by clickListener and
     * switchNavigation.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private HistoryAppointmentFragment historyAppointmentFragment;
    private AppointmentStateFragment appointmentStateFragment;

    /**
     * The handler's message what value; arg1 carries the argument for the state page's showDialog.
     */
    public static final int APPOINTMENT_STATE_REFRESH = 0;

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SceneAppointmentActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scene_appointment);
        init();
    }

    private void init() {
        mBack.setOnClickListener(clickListener);
        mTitle.setText("现场预约");
        mAppointmentStateLayout.setOnClickListener(clickListener);
        mHistoryAppointmentLayout.setOnClickListener(clickListener);
        appointmentStateFragment = appointmentStateFragment.newInstance();
        historyAppointmentFragment = historyAppointmentFragment.newInstance();
        // State page first and history second; the same indexes appear in clickListener and
        // switchNavigation.
        fragmentList.add(appointmentStateFragment);
        fragmentList.add(historyAppointmentFragment);
        // A limit of 2 keeps both pages alive while the other one is shown, so neither is rebuilt
        // when the user switches tabs.
        mPager.setOffscreenPageLimit(2);
        mPager.setAdapter(new FragmentListPagerAdapter(mFManager, fragmentList));
        // Both swipes and setCurrentItem reach onPageSelected when the page changes, which keeps
        // the headers in step with the pager.
        mPager.setOnPageChangeListener(pageChangeListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.appointment_state_layout:
                    // Selecting the page is enough, because header styling follows through
                    // pageChangeListener.
                    mPager.setCurrentItem(0);
                    break;
                case R.id.history_appointment_layout:
                    mPager.setCurrentItem(1);
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            switchNavigation(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Resets both headers to the hint color with no underline, then highlights the one at index;
     * any index other than 0 or 1 leaves both unhighlighted.
     */
    private void switchNavigation(int index) {
        mAppointmentState.setTextColor(getResources().getColor(R.color.defaultHintText));
        mAppointmentStateLine.setVisibility(View.GONE);
        mHistoryAppointment.setTextColor(getResources().getColor(R.color.defaultHintText));
        mHistoryAppointmentLine.setVisibility(View.GONE);
        switch (index) {
            case 0:
                mAppointmentState.setTextColor(getResources().getColor(R.color.defaultDilutedText));
                mAppointmentStateLine.setVisibility(View.VISIBLE);
                break;
            case 1:
                mHistoryAppointment.setTextColor(getResources().getColor(R.color.defaultDilutedText));
                mHistoryAppointmentLine.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Bound to the Looper of the thread that builds the activity, which is the main thread, so
     * showDialog runs on the UI thread. Messages with any other what value are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == APPOINTMENT_STATE_REFRESH) {
                // msg.arg1 is passed to the state page unchanged.
                appointmentStateFragment.showDialog(msg.arg1);
            }
        }
    };

}
