/*
 * Starts the app as a person would, with Robolectric as the phone: the stand-ins of stubs/ on
 * loopback, the phone on Wi-Fi, the launcher (the kiosk), then a tap on the first cover, which
 * downloads that issue and opens it in the reader. Screenshots of both screens go to
 * target/kiosk.png and target/reader.png. Run: mvn -B test -Dtest=StartApp
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.velrotor.reader.KioskActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServers.start();
        // Loads the native graphics on this thread before the app's image threads use them.
        android.graphics.BitmapFactory.decodeFile("src/main/res/drawable/card_cover_placeholder.png");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));

        KioskActivity kiosk = Robolectric.buildActivity(KioskActivity.class).setup().get();
        ViewGroup row = (ViewGroup) ((ViewGroup) kiosk.findViewById(R.id.coverflow)).getChildAt(0);
        idle(3000);
        System.out.println("kiosk shows " + row.getChildCount() + " covers");
        screenshot(kiosk, "target/kiosk.png");

        row.getChildAt(0).performClick();
        Intent reader = null;
        for (int i = 0; i < 100 && reader == null; i++) {
            idle(50);
            reader = shadowOf(kiosk).getNextStartedActivity();
        }
        System.out.println("reader started: " + reader);
        SpreadActivity spread = Robolectric.buildActivity(SpreadActivity.class, reader).setup().get();
        idle(1500);
        screenshot(spread, "target/reader.png");
    }

    private static void idle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
    }
}
