/*
 * Runs the app once under Robolectric and records what its first screen shows. It starts the local
 * server and points jie.http.base at it, passes any -D properties named "0" to "4" into the
 * Intent, and builds MainActivity. It then lets background work settle and, when MainActivity
 * finished itself, builds the activity it started instead. Finally it prints the toolbar title and
 * the visible row titles and saves a PNG of the whole window.
 */
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.activity.JieUIActivity;
import com.pelnerix.taipeimetro.activity.MainActivity;
import com.standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (README): starts the stand-in server, launches MainActivity
 * (with the extras "0".."4" when given as -D properties), prints the title and the rows on
 * screen and writes target/screens/start.png. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        // Set before the activity is built, so its first requests already go to this server.
        System.setProperty("jie.http.base", server.getBaseUrl());
        Intent intent = new Intent();
        for (String key : new String[]{"0", "1", "2", "3", "4"}) {
            if (System.getProperty(key) != null) {
                intent.putExtra(key, System.getProperty(key));
            }
        }
        // A query link finishes MainActivity in onCreate, which then is never resumed.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, intent).create();
        if (!home.get().isFinishing()) {
            // visible() attaches the window, which gives the decor view a laid-out size for the
            // screenshot.
            home.start().postCreate(null).resume().visible();
        }
        settle();
        // A query in the extras opens the route screen: show whatever screen is in front.
        JieActivity front = JieActivity.currentActivity;
        if (front.isFinishing()) {
            // The finished activity recorded the Intent it started; its component names the class
            // to build, and setup() runs create through resume.
            Intent next = org.robolectric.Shadows.shadowOf(front).getNextStartedActivity();
            front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(JieActivity.class), next).setup().get();
            settle();
        }
        System.out.println("title: " + ((JieUIActivity) front).toolbar.getTitle());
        printRows(front.getWindow().getDecorView());
        View root = front.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/start.png");
        // Creates target/screens when it does not exist yet.
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            // The quality value does not matter for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
        server.stop();
    }

    /** Runs the main looper, with time passing, until background work has answered. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 200 ms advance the looper by 4 s of simulated time; the 5 ms real
        // sleeps give server threads time to post their answers between rounds.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    private static void printRows(View view) {
        // Only shown views with the shared titleTextView id count, so hidden rows and other texts
        // are skipped.
        if (view instanceof TextView && view.isShown() && view.getId() == com.evsafen.ui.R.id.titleTextView) {
            System.out.println("row: " + ((TextView) view).getText());
        }
        // A depth-first walk, so rows print in the order their parents hold them.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printRows(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
