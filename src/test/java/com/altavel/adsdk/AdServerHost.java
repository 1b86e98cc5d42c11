/*
 * Before each test, starts the ad server for appid1 and appid2, builds a plain activity whose
 * content is a FrameLayout 100 px high, initialises AdManager and points both SDK hosts at the
 * server. Subclasses drive the main looper through waitFor and read server traffic through hit and
 * hits. They take started activities with nextActivity and launch SDK screens with open. open
 * records each controller, so stopServer can destroy the screens still alive before closing the
 * server.
 */
package com.altavel.adsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.StubAdServer;

/**
 * The host's side of the ad tests: an activity with a parent for the ad, the SDK set up and pointed at the stand-in
 * ad server (appids APPID and "appid2"); the SDK's screens that a test opens are destroyed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdServerHost {
    protected static final String APPID = "appid1";
    protected StubAdServer server;
    protected Activity activity;
    protected FrameLayout parent;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startServer() {
        server = new StubAdServer(0, APPID, "appid2");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        // -1 is MATCH_PARENT for the width. The fixed 100 px height is the room the banner size
        // tests start from.
        activity.setContentView(parent, new ViewGroup.LayoutParams(-1, 100));
        AdManager.getInstance().initAdManager(activity, APPID);
        // Both hosts point at the same server, so every SDK request in a test appears in
        // server.hits() or server.requests().
        Constants.X_HOST = Constants.V_HOST = server.base();
        AdManager.splashLastUpdate = 0;
    }

    @After
    public void stopServer() {
        for (ActivityController<?> screen : screens) {
            // Screens a test has already destroyed are skipped, so each one is taken down once.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        server.close();
    }

    /** Runs the main looper until the condition holds, for up to 20 s. */
    protected static void waitFor(BooleanSupplier condition) {
        // The condition is checked before every pass. Each pass runs the queued main-looper tasks,
        // then sleeps 20 ms so background threads can progress.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One final idle and check after the loop, so "timed out" is reported only if the
        // condition still fails after 20 s.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Whether a hit on the server starts with this path, e.g. "/track/imp?". */
    protected boolean hit(String prefix) {
        // hit matches by prefix, while hits counts substring matches anywhere in a hit, so
        // hits("/track/kt") also counts hits that carry a query.
        return server.hits().stream().anyMatch(h -> h.startsWith(prefix));
    }

    /** How many tracking hits on the server contain this text. */
    protected long hits(String part) {
        return server.hits().stream().filter(h -> h.contains(part)).count();
    }

    /** The next activity the app started, waited for. */
    protected Intent nextActivity() {
        // peek waits without consuming, and the get then removes that intent, so successive calls
        // return started activities in start order.
        waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    /** Opens the SDK's screen as Android would for this intent; it is destroyed after the test. */
    protected <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    /** The first view of this type in the tree. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // Depth-first, children in index order. The loop condition also ends the search at leaf
        // views, and null comes back when nothing matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
