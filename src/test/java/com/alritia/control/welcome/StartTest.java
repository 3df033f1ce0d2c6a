/*
 * Robolectric tests of what the welcome screen does at launch. Each test sets the stored
 * first-start flag and the login state, starts the program through Launcher, and checks the chain
 * of screens it opened. setUp logs any user out first, so that state cannot carry between tests.
 * The last test sends HTTPS through a proxy that does not exist, so the init request fails.
 */
package com.alritia.control.welcome;

import android.app.Application;
import android.widget.RadioGroup;

import com.alritia.Launcher;
import com.alritia.MainActivity;
import com.alritia.R;
import com.alritia.TestSupport;
import com.alritia.cache.InitCache;
import com.alritia.cache.Storage;
import com.alritia.cache.UserCache;
import com.alritia.control.login.LoginActivity;
import com.alritia.control.main.fragment.MainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // Each test begins logged out; startWithUserOpensMainOnHomeTab logs in itself.
        UserCache.clean();
    }

    @After
    public void tearDown() {
        // Closes the screens the test opened, so the next launch starts from nothing.
        TestSupport.closeScreens();
    }

    /**
     * Gives the names of the opened screens in order, joined by one space, as the asserted strings
     * show.
     */
    private static String path(Launcher launcher) {
        return launcher.path();
    }

    @Test
    public void firstStartCachesInitAndOpensGuide() throws Exception {
        // No appFirstStart flag is stored, so this launch counts as the first.
        Launcher launcher = Launcher.start();

        assertEquals("WelcomeActivity GuideActivity", path(launcher));
        assertEquals("avatar", InitCache.getInit().getOssPathAvatar());
        // The first launch stores the flag, so later launches skip the guide.
        assertTrue(Storage.getBooleanValue(application, "appFirstStart"));
    }

    @Test
    public void startWithoutUserOpensLogin() throws Exception {
        // The flag skips the guide. With no user cached, the welcome screen goes to login.
        Storage.setBooleanValue(application, "appFirstStart", true);

        assertEquals("WelcomeActivity LoginActivity", path(Launcher.start()));
    }

    @Test
    public void startWithUserOpensMainOnHomeTab() throws Exception {
        Storage.setBooleanValue(application, "appFirstStart", true);
        TestSupport.login(TestSupport.ORDINARY, TestSupport.PASSWORD);

        Launcher launcher = Launcher.start();

        assertEquals("WelcomeActivity MainActivity", path(launcher));
        MainActivity main = (MainActivity) launcher.last();
        assertEquals(R.id.tab_main, ((RadioGroup) main.findViewById(R.id.tab_group)).getCheckedRadioButtonId());
        MainFragment home = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(home.isVisible());
    }

    @Test
    public void failedInitClosesWithoutAnotherScreen() throws Exception {
        Storage.setBooleanValue(application, "appFirstStart", true);
        // Every HTTPS request goes through a proxy that isn't there, so the init request fails.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            Launcher launcher = Launcher.start();

            // Only the welcome screen was opened, and it is closing after it showed the network
            // error toast.
            assertEquals("WelcomeActivity", path(launcher));
            assertTrue(launcher.last().isFinishing());
            assertEquals("网络请求失败，请检查网络", ShadowToast.getTextOfLatestToast());
        } finally {
            // Cleared in finally, so later tests' HTTPS requests are not routed to the missing
            // proxy even when an assertion fails.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
