/*
 * Robolectric tests of the on-site booking list opened from the My tab, against the test server
 * started in setUp. open logs in, starts the program and follows the booking row. rows waits until
 * one pager page's list has its inner adapter and returns it, and text builds a fresh row view to
 * read a label. One test reads the seeded current and history bookings. The other books a session
 * for a new user directly on the server, then takes leave from the list and checks the state the
 * server reports.
 */
package com.alritia.control.my;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alritia.Launcher;
import com.alritia.R;
import com.alritia.TestSupport;
import com.alritia.cache.Storage;
import com.alritia.cache.UserCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.alritia.TestSupport.PASSWORD;
import static com.alritia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 57: my on-site bookings, current and history, and leave from the list. */
@RunWith(RobolectricTestRunner.class)
public class SceneAppointmentTest {

    /**
     * Base URL for the calls the test makes directly, outside the app.
     */
    private static final String API = "https://api.appbackend.example";

    @Before
    public void setUp() throws Exception {
        UserCache.clean();
        // Started before any login, since open and the direct posts both need the server.
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.closeScreens();
    }

    /** My → 现场预约. */
    private static SceneAppointmentActivity open(String mobile) throws Exception {
        // Logs in before the start, so the program comes up as this user.
        TestSupport.login(mobile, PASSWORD);
        Storage.setBooleanValue(RuntimeEnvironment.getApplication(), "appFirstStart", true);
        Launcher launcher = Launcher.start();
        ((RadioButton) launcher.last().findViewById(R.id.tab_my)).performClick();
        // Runs the tab click's queued work, so the appointment row exists before it is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        launcher.last().findViewById(R.id.appointment_layout).performClick();
        return launcher.follow();
    }

    /** The rows of page 0 (current) or 1 (history), once they came. */
    private static ListAdapter rows(SceneAppointmentActivity screen, int page) throws Exception {
        ViewPager pager = screen.findViewById(R.id.pager);
        // Takes the page's fragment from the pager adapter and looks inside its view. That
        // fragment's view must already exist, which is why the history page is selected before
        // rows(screen, 1).
        ListView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.load_more);
        // The list wraps its adapter in a HeaderViewListAdapter. The rows have arrived once the
        // wrapped adapter is set.
        waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != null);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String text(ListAdapter rows, int position, int id) {
        // A null convertView makes the adapter build a new row for each call, so the label
        // reflects the adapter's current data.
        return ((TextView) rows.getView(position, null, null).findViewById(id)).getText().toString();
    }

    @Test
    public void currentAndHistoryBookings() throws Exception {
        SceneAppointmentActivity screen = open(TestSupport.ORDINARY);
        ListAdapter current = rows(screen, 0);
        assertEquals(1, current.getCount());
        assertEquals("直播预告：软装搭配入门", text(current, 0, R.id.title));
        assertEquals("预约成功", text(current, 0, R.id.state));
        screen.findViewById(R.id.history_appointment_layout).performClick();
        ListAdapter history = rows(screen, 1);
        assertEquals("现场课：防水施工", text(history, 0, R.id.title));
        assertEquals("出勤正常", text(history, 0, R.id.state));
        // Rows in the history list do not show the leave button.
        assertEquals(View.GONE, history.getView(0, null, null).findViewById(R.id.confirm).getVisibility());
    }

    @Test
    public void leaveFromTheList() throws Exception {
        String mobile = TestSupport.newUser("ordinary");
        // The token comes straight from the login call, so the booking below is made without the
        // app's cached user.
        String token = JSON.parseObject(TestSupport.post(API + "/account/login.htm", "mobileNo", mobile, "password", PASSWORD))
                .getJSONObject("data").getString("accessToken");
        // The booking is made before the screen opens, so it is the first current row when the
        // list loads.
        TestSupport.post(API + "/live_booking/submit.htm", "accessToken", token, "videoId", "304", "userName", "周工", "mobileNo", mobile);
        SceneAppointmentActivity screen = open(mobile);
        ListAdapter current = rows(screen, 0);
        assertEquals("周工", text(current, 0, R.id.name));
        current.getView(0, null, null).findViewById(R.id.confirm).performClick();
        // Runs the queued work that shows the confirm dialog before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Polls a fresh row view until the state label changes after the leave request returns.
        waitFor(() -> "请假".equals(text(current, 0, R.id.state)));
        // The server reports the first booking's state as "leave".
        assertEquals("leave", JSON.parseObject(TestSupport.post(API + "/live_booking/my.htm", "accessToken", token, "type", "byState"))
                .getJSONArray("data").getJSONObject(0).getString("bookingState"));
    }
}
