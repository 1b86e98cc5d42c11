package com.altavel.adsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import adserver.StubAdServer;

/** The host's side of the ad tests: an activity with a parent for the ad, the SDK set up and pointed at the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdServerHost {
    static final String APPID = "appid1";
    StubAdServer server;
    Activity activity;
    FrameLayout parent;

    @Before
    public void startServer() {
        server = new StubAdServer(0, APPID);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        activity.setContentView(parent, new ViewGroup.LayoutParams(-1, 100));
        AdManager.getInstance().initAdManager(activity, APPID);
        Constants.X_HOST = Constants.V_HOST = server.base();
        AdManager.splashLastUpdate = 0;
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** How many tracking hits on the server contain this text. */
    long hits(String part) {
        return server.hits().stream().filter(h -> h.contains(part)).count();
    }

    /** The next activity the app started, waited for. */
    Intent nextActivity() {
        waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }
}
