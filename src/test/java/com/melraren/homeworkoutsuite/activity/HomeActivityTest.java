/*
 * Robolectric checks of the home screen. They confirm that both fragments show their views and the
 * expected info text, and that the two info links start view intents. The first test also dumps
 * the visible text and a PNG of the window.
 */
package com.melraren.homeworkoutsuite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melraren.homeworkoutsuite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * README's start command: starts the app from its manifest, prints what the screen shows and
     * writes a picture of it to target/screenshots/home.png.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startsWithBothScreens() throws Exception {
        // setup runs the activity through create, start, resume and visible, so the window has a
        // laid-out size further down.
        try (ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup()) {
            // Runs tasks still queued on the main looper so the fragments have finished adding
            // their views.
            shadowOf(Looper.getMainLooper()).idle();
            HomeActivity activity = controller.get();
            assertNotNull(activity.findViewById(R.id.music_switch));
            assertNotNull(activity.findViewById(R.id.music_list));
            String info = ((TextView) activity.findViewById(R.id.misc_text)).getText().toString();
            // The expected year is read from the clock, so the check follows the current year.
            assertEquals("Version 1.0\nCopyright © " + Calendar.getInstance().get(Calendar.YEAR)
                    + " Home Workout Suite", info);

            View root = activity.getWindow().getDecorView().getRootView();
            printTexts(root);
            // Width and height come from the laid-out decor view, and a zero size would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screenshots/home.png");
            // The path is relative to the working directory, so the folder is created there first.
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
            }
            System.out.println("screen picture: " + out.getAbsolutePath());
        }
    }

    /**
     * Depth-first walk that prints every TextView shown along with all its ancestors. Buttons
     * extend TextView, so their labels print too.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("screen text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void linksOpenTheirAddresses() {
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        activity.findViewById(R.id.misc_privacy).performClick();
        // Each read takes the oldest started intent off the queue, so each one is read right after
        // its click to keep the two apart.
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.misc_legal).performClick();
        Intent legal = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://apps.example/Apps/5%20Minute%20Abs_Privacy.html", privacy.getDataString());
        assertEquals("http://apps.example/Apps/5%20Minute%20Abs_EULA.html", legal.getDataString());
    }
}
