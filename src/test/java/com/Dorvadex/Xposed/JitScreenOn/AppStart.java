/*
 * Launches MainActivity inside Robolectric as a JUnit test so the main screen can be inspected
 * from the command line. main hands the class to JUnitCore, which runs start under the Robolectric
 * runner with native graphics. start waits for the background licence result to be stored and
 * drains the main looper so that result reaches the views. It then prints the toolbar title, the
 * list rows, the empty text and the trial button, and renders the window into a PNG under the
 * working directory's target folder. The exit code reports whether the test passed.
 */
package com.Dorvadex.Xposed.JitScreenOn;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toolbar;

import com.Dorvadex.Xposed.JitScreenOn.Data.ModSettings;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the app with Robolectric as its host: the manifest's JitScreenOnApplication and
 * MainActivity, then prints what the main screen shows and saves it to target/main-screen.png.
 * Run with: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    public static void main(String[] args) {
        run(AppStart.class);
    }

    /** Runs the start class under Robolectric through JUnit's runner and exits with its outcome. */
    static void run(Class<?> startClass) {
        // Going through JUnitCore lets RobolectricTestRunner set up the Android environment the
        // activity needs, which a plain call to start would not have.
        Result result = JUnitCore.runClasses(startClass);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exits with 0 only when every test in the class passed and 1 otherwise, so a script can
        // check the outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the license check on resume answers on its own thread
        ModSettings settings = ModSettings.getNonExposedSettings(activity);
        // Polls up to 100 times at 50 ms, about 5 seconds, until the stored check date is no
        // longer 0. If it never changes, the loop just ends and the screen is read as it is.
        for (int i = 0; i < 100 && settings.getLastLVDate().getTime() == 0; i++) {
            Thread.sleep(50);
        }
        // Runs the tasks the background check posted to the main looper, so the views show its
        // result before they are read.
        shadowOf(getMainLooper()).idle();

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar);
        System.out.println("Toolbar: " + toolbar.getTitle());
        android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.recycler_view);
        // Only the rows the ListView has laid out as children are printed, not every item of its
        // adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("Row " + i + ": " + ((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText());
        }
        TextView empty = (TextView) activity.findViewById(android.R.id.empty);
        if (empty.getVisibility() == View.VISIBLE) {
            System.out.println("Empty text: " + empty.getText());
        }
        Button trialButton = (Button) activity.findViewById(R.id.getFullVersionButton);
        // Newlines in the button text are replaced so that it prints on one line.
        System.out.println("Trial button: " + (trialButton.getVisibility() == View.VISIBLE ? trialButton.getText().toString().replace("\n", " / ") : "(hidden)"));

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes draw produce
        // real pixels for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        File png = new File(System.getProperty("user.dir"), "target/main-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen saved to " + png);
    }
}
