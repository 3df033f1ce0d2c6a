/*
 * Binds a list of AppointmentData to item_appointment rows, showing title, user name, time and
 * address plus a status label and an action button. The type chosen at construction decides
 * whether the button is shown at all. The booking state string picks the label, the button
 * background and whether the button reacts. A tap on the button in the booked state does nothing
 * itself; it posts a message with what 0 and the row position to the handler of a
 * SceneAppointmentActivity host, which carries out the follow-up.
 */
package com.alritia.adapter;

import android.app.Activity;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.geek.view.InjectedView;
import com.alritia.R;
import com.alritia.control.my.SceneAppointmentActivity;
import com.alritia.entity.AppointmentData;

import java.util.List;

/**
 * 预约Adapter
 */
public class AppointmentAdapter extends BaseAdapter {

    private Activity mActivity;
    private LayoutInflater mInflater;
    private List<AppointmentData> dataList;
    /**
     * Display mode, compared only with APPOINTMENT_STATE in getView; any other value,
     * HISTORY_APPOINTMENT included, hides the button.
     */
    private int type;
    public final static int APPOINTMENT_STATE = 0; //带有预约状态
    public final static int HISTORY_APPOINTMENT = 1; //历史预约，不带预约状态，不带领取按钮

    public AppointmentAdapter(Activity mActivity, LayoutInflater mInflater, List<AppointmentData> dataList, int type) {
        this.mActivity = mActivity;
        this.mInflater = mInflater;
        this.dataList = dataList;
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows; getItem and getView index the list without such a
        // check, so they rely on positions staying below this count.
        if (dataList != null) {
            return dataList.size();
        }else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when entries are inserted,
        // removed or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder myView;
        // Views are inflated and injected only for a fresh row; a recycled row reuses the
        // ViewHolder kept in its tag, so every field below must be set on each call or it keeps
        // what the previous row showed.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_appointment, parent, false);
            myView = new ViewHolder(convertView);
            convertView.setTag(myView);
        } else {
            myView = (ViewHolder) convertView.getTag();
        }

        // Visibility is set on every bind in both directions, because a recycled row may come from
        // either mode.
        if (type == APPOINTMENT_STATE) {
            myView.mConfirm.setVisibility(View.VISIBLE);
        }else {
            myView.mConfirm.setVisibility(View.GONE);
        }

        String stateKey = dataList.get(position).getBookingState();
        int state = -1;
        // Turns the server state string into 0 to 4 for the next switch; any key not listed leaves
        // state at -1, which matches no case below.
        switch (stateKey) {
            case "hasBooking":
                state = 0;
                break;
            case "alternate":
                state = 1;
                break;
            case "leave":
                state = 2;
                break;
            case "attendance":
                state = 3;
                break;
            case "absent":
                state = 4;
                break;
        }

        switch (state) {
            case 0:
                myView.mState.setText("预约成功");
                myView.mConfirm.setBackgroundResource(R.drawable.bg_arc_fill_red_smaller);
                // Only the booked state gets a listener; the other states clear it so a recycled
                // row cannot keep a listener from a booked row. position is final, so the listener
                // sends the index this row was bound with: tapping the third row posts arg1 = 2.
                myView.mConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The message is sent only when the host is a SceneAppointmentActivity;
                        // under any other activity the tap has no effect.
                        if (mActivity instanceof SceneAppointmentActivity) {
                            // Message.obtain reuses a message from the platform pool instead of
                            // allocating a new one.
                            Message msg = Message.obtain();
                            msg.what = 0;
                            msg.arg1 = position;
                            ((SceneAppointmentActivity) mActivity).handler.sendMessage(msg);
                        }
                    }
                });
                break;
            case 1:
                myView.mState.setText("候补中");
                myView.mConfirm.setBackgroundResource(R.drawable.bg_arc_fill_dark_gray_smaller);
                myView.mConfirm.setOnClickListener(null);
                break;
            case 2:
                myView.mState.setText("请假");
                myView.mConfirm.setBackgroundResource(R.drawable.bg_arc_fill_dark_gray_smaller);
                myView.mConfirm.setOnClickListener(null);
                break;
            case 3:
                myView.mState.setText("出勤正常");
                myView.mConfirm.setBackgroundResource(R.drawable.bg_arc_fill_dark_gray_smaller);
                myView.mConfirm.setOnClickListener(null);
                break;
            case 4:
                myView.mState.setText("缺勤");
                myView.mConfirm.setBackgroundResource(R.drawable.bg_arc_fill_dark_gray_smaller);
                myView.mConfirm.setOnClickListener(null);
                break;
        }

        // Title, user name, live time and live address are written on each bind, overwriting what
        // a recycled row held.
        myView.mTitle.setText(dataList.get(position).getTitle());
        myView.mName.setText(dataList.get(position).getUserName());
        myView.mDate.setText(dataList.get(position).getLiveTime());
        myView.mAddress.setText(dataList.get(position).getLiveAddress());


        return convertView;
    }

    /**
     * Holds one row's child views; InjectedView.init fills each field marked with FindViewById
     * from the matching id, once per inflated row.
     */
    private class ViewHolder {

        @FindViewById(id = R.id.state)
        private TextView mState;
        @FindViewById(id = R.id.confirm)
        private Button mConfirm;
        @FindViewById(id = R.id.title)
        private TextView mTitle;
        @FindViewById(id = R.id.name)
        private TextView mName;
        @FindViewById(id = R.id.date)
        private TextView mDate;
        @FindViewById(id = R.id.address)
        private TextView mAddress;

        private ViewHolder(View view) {
            InjectedView.init(this, view);
        }
    }
}
