/*
 * Starts at LeadActivity, and on each hop advances the main looper forty times by 100 ms, four
 * seconds of looper time, with a 25 ms real pause between steps so other threads can run. It
 * follows the next started activity only when the current one is finishing. It stops after five
 * hops, when nothing was started, or when the current screen stays open, and then prints the
 * visible non-empty texts depth-first.
 */
package com.velrino.hz;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the manifest's launcher activity with its Application under Robolectric,
 * follows the screens it opens by itself, and prints the texts of the screen that shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Activity activity = Robolectric.buildActivity(LeadActivity.class).setup().get();
        for (int hop = 0; hop < 5; hop++) {
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(25);
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A screen that starts another but stays open is the one to print.
            if (next == null || !activity.isFinishing()) {
                break;
            }
            // Builds the target class from the intent's component name and creates it with that
            // intent, so extras such as versionName reach it.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
        }
        StringBuilder out = new StringBuilder("== " + activity.getClass().getName() + "\n");
        print(activity.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    private static void print(View view, StringBuilder out) {
        // A hidden or gone view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their text prints; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
