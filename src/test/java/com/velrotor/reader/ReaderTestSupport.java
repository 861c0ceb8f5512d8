/*
 * Base class for the reader tests, started once per class together with the local servers. Before
 * each test it closes and empties the DatabaseHelper singleton, stores the application context in
 * app and connects Wi-Fi. Tests then start the kiosk, tap covers and poll with waitFor, which
 * drains the main looper so results posted from background threads reach the views.
 */
package com.velrotor.reader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.velrotor.reader.model.database.DatabaseHelper;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.StubServers;

/**
 * Starts the stand-ins, gives each test a fresh database and helps to wait for work that the app
 * does on other threads.
 */
public abstract class ReaderTestSupport {

    /**
     * Set in freshDatabase before every test.
     */
    protected Context app;

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    @Before
    public void freshDatabase() throws Exception {
        // The static sInstance is reached by reflection; a helper left from the previous test is
        // closed and the field is set to null, so no later lookup reuses it.
        java.lang.reflect.Field instance = DatabaseHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((DatabaseHelper) instance.get(null)).close();
        }
        instance.set(null, null);
        // Sends Robolectric's log output to standard output.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        network(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Puts the phone on a network of the type, or on none for -1.
     */
    protected void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; otherwise the network is connected and
        // available, of the given type with subtype 0.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks before each sleep, for up to 750 rounds of 20 ms, about 15 seconds.
        for (int i = 0; i < 750; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        fail("condition not reached");
    }

    protected KioskActivity startKiosk() throws InterruptedException {
        KioskActivity kiosk = Robolectric.buildActivity(KioskActivity.class).setup().get();
        // Covers fill in asynchronously.
        waitFor(() -> covers(kiosk).getChildCount() > 0);
        return kiosk;
    }

    protected static ViewGroup covers(KioskActivity kiosk) {
        // The covers are the children of the first child of the coverflow view.
        return (ViewGroup) ((ViewGroup) kiosk.findViewById(R.id.coverflow)).getChildAt(0);
    }

    /**
     * Taps the cover and waits until the reader is started; returns the reader's intent.
     */
    protected static Intent openCover(KioskActivity kiosk, int position) throws InterruptedException {
        covers(kiosk).getChildAt(position).performClick();
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call consumes one start;
        // the one-element array carries the intent out of the lambda.
        waitFor(() -> (started[0] = shadowOf(kiosk).getNextStartedActivity()) != null);
        return started[0];
    }
}
