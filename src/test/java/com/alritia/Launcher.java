package com.alritia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part of starting the program, as Android would: the stand-in server, the
 * manifest's Application (Robolectric makes it), WelcomeActivity built from the launcher intent,
 * then each screen that the one before opens. Prints where the start went.
 * Run it: mvn test -Dtest=StartTest
 */
public class Launcher {

    /** How long, on the program's clock, a screen may take to open the next one. */
    private static final Duration SETTLE = Duration.ofSeconds(5);

    public final List<Activity> screens = new ArrayList<>();

    public static Launcher start() throws Exception {
        TestSupport.startServer();
        // As Android does for an app that targets 24 or later: a file:// Uri handed to another app throws.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Launcher launcher = new Launcher();
        while (intent != null) {
            launcher.open(intent);
            intent = launcher.nextScreen();
        }
        return launcher;
    }

    /**
     * Waits, as a user would, for the screen that the last one opens (after a tap), opens it as
     * Android would and returns it; fails when none opens.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T follow() throws Exception {
        Intent next = nextScreen();
        if (next == null) throw new AssertionError("no screen opened from " + last().getClass().getSimpleName());
        open(next);
        return (T) last();
    }

    /** The screen that the last one opens next (its intent, not opened), or null when none opens. */
    public Intent started() throws InterruptedException {
        return nextScreen();
    }

    /**
     * Plays an outside screen (the system's crop, camera or chooser) that the last screen opened
     * for a result: it answers resultCode and data. Returns the intent that it was opened with.
     */
    public Intent answer(int resultCode, Intent data) throws Exception {
        Intent outside = nextScreen();
        if (outside == null) throw new AssertionError("no screen opened from " + last().getClass().getSimpleName());
        shadowOf(last()).receiveResult(outside, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        return outside;
    }

    /**
     * The last screen has finished: as Android does, hands its result to the screen before it,
     * which is in front again and is returned.
     */
    public Activity back() {
        Activity closed = screens.remove(screens.size() - 1);
        if (!closed.isFinishing()) throw new AssertionError(closed.getClass().getSimpleName() + " is still open");
        Activity previous = last();
        shadowOf(previous).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return previous;
    }

    public void open(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent);
        // As Android does, the screen starts in its manifest's screenOrientation (Robolectric leaves it unset).
        controller.get().setRequestedOrientation(RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(intent.getComponent(), 0).screenOrientation);
        screens.add(controller.setup().get());
        StringBuilder path = new StringBuilder("Launcher:");
        for (Activity activity : screens) path.append(' ').append(activity.getClass().getSimpleName());
        System.out.println(path);
    }

    /**
     * Lets the last screen work (answers from the server, its delays) until it opens another
     * screen, closes, or SETTLE has passed; returns the screen it opened, if any.
     */
    private Intent nextScreen() throws InterruptedException {
        Activity last = screens.get(screens.size() - 1);
        for (long waited = 0; waited < SETTLE.toMillis() && !last.isFinishing(); waited += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The screens opened so far, by class name: "WelcomeActivity MainActivity". */
    public String path() {
        StringBuilder path = new StringBuilder();
        for (Activity screen : screens) path.append(screen.getClass().getSimpleName()).append(' ');
        return path.toString().trim();
    }

    public Activity last() {
        return screens.get(screens.size() - 1);
    }
}
