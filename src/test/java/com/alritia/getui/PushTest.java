/*
 * Runs the app under Robolectric against the test server and follows a push message from start to
 * end. The push SDK's service that the Application starts leads to the intent service, which
 * stores a client id under "client_id". Logging in must send that id to the server, which the
 * server's log shows. Payloads delivered to the intent service then show a GeTuiDialog, and its
 * confirm button opens the screen that the payload's type and linkId name. setUp gives each test a
 * cleared user cache and a running server, and tearDown closes the screens it left.
 */
package com.alritia.getui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alritia.Launcher;
import com.alritia.MainActivity;
import com.alritia.R;
import com.alritia.TestSupport;
import com.alritia.cache.Storage;
import com.alritia.cache.UserCache;
import com.alritia.control.reward.RewardDetailsActivity;
import com.igexin.sdk.GTIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.alritia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 73: push messages, from the client id that the server keeps to the screen a message opens. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Set in setUp and used for Storage and for the shadow that records started services.
     */
    private Application application;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        UserCache.clean();
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.closeScreens();
    }

    /** As Android does, creates the service that the program started next and hands it its intent. */
    private ServiceController<? extends Service> runStartedService() throws Exception {
        // Each call takes the next recorded start off the queue, so calling this twice runs two
        // different services in the order the program started them.
        Intent intent = shadowOf(application).getNextStartedService();
        // The service class is loaded by the name in the intent's component, so whatever class the
        // program asked for is built; flags 0 and start id 1 stand for a first start.
        return Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                .create().startCommand(0, 1);
    }

    /** Delivers a payload to the push SDK's intent service, as the push server would; returns the dialog it shows. */
    private static Dialog push(ServiceController<? extends Service> intentService, String payload) throws Exception {
        // Start id 2 follows the first start's id 1; the payload goes in as UTF-8 bytes under the
        // SDK's payload extra.
        intentService.withIntent(new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, payload.getBytes(StandardCharsets.UTF_8)))
                .startCommand(0, 2);
        // The dialog may appear only after startCommand returns, so this polls until the newest
        // dialog is a GeTuiDialog that is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GeTuiDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void clientIdReachesTheServerAndMessagesOpenTheirScreens() throws Exception {
        String mobile = TestSupport.newUser("ordinary");
        // The Application started the push SDK's service, which hands the client id to GeTuiIntentService.
        runStartedService();
        // The second started service is the intent service; its controller is kept so that later
        // payloads reach this same instance.
        ServiceController<? extends Service> intentService = runStartedService();
        // A null here means the intent service never stored a client id.
        String clientId = Storage.getStringValue(application, "client_id");
        assertNotNull(clientId);

        Storage.setBooleanValue(application, "appFirstStart", true);
        Launcher launcher = Launcher.start();
        // With no cached user, the last screen is the login screen.
        Activity login = launcher.last();
        ((EditText) login.findViewById(R.id.inputMobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.inputPassword)).setText(TestSupport.PASSWORD);
        login.findViewById(R.id.login).performClick();
        assertTrue(launcher.follow() instanceof MainActivity);
        // The server writes "device of <mobile>: <client id>" when it receives the id, so this
        // shows that login sent it for this user.
        assertTrue(new String(Files.readAllBytes(Paths.get("target/stub-server.log")), StandardCharsets.UTF_8)
                .contains("device of " + mobile + ": " + clientId));

        // A tab type: MainActivity, started cold, shows the home tab's article page.
        Dialog dialog = push(intentService, "{\"type\":\"articleList\",\"content\":\"本周打卡文章已更新\",\"linkId\":\"\"}");
        assertEquals("本周打卡文章已更新", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.findViewById(R.id.confirm).performClick();
        // follow() returns the activity started after the click; the payload's type travels with
        // it as the "type" extra.
        MainActivity main = launcher.follow();
        assertEquals("articleList", main.getIntent().getStringExtra("type"));
        assertEquals(R.id.tab_main, ((RadioGroup) main.findViewById(R.id.tab_group)).getCheckedRadioButtonId());
        // For "articleList", the home tab is checked and the pager is on page index 2.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

        // A screen type: the bounty it names.
        push(intentService, "{\"type\":\"taskDetail\",\"content\":\"你的悬赏有了新回答\",\"linkId\":\"1001\"}")
                .findViewById(R.id.confirm).performClick();
        // started() gives the intent rather than a running activity; the payload's linkId 1001
        // arrives as the "id" extra.
        Intent detail = launcher.started();
        assertEquals(RewardDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("id"));
    }
}
