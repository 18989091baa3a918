/*
 * Starts the local server, launches the app's launcher activity under Robolectric, follows at most
 * one activity it starts, and prints the visible text of the resulting screen. The main looper is
 * first advanced three seconds of virtual time so delayed posts can open the next screen. It is
 * then pumped against real time so that replies from network threads are delivered. launch builds
 * each activity from its intent's component, and print walks the final decor view.
 */
package com.lorvirel.wu.chongyin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.widget.DotsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.ChongyinServer;

/**
 * The start command (see README): launches the manifest's launcher activity in Robolectric as
 * Android would, follows the screens it opens, and prints what the screen then shows.
 * Not part of the test run (its name matches no test pattern); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ChongyinServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(intent);
        System.out.println("Started " + activity.getClass().getSimpleName());
        // idleFor moves the looper clock, so postDelayed work due within three seconds runs
        // without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Only one hop is followed; a screen opened by the second activity is not launched.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = launch(next);
            System.out.println("Opened " + activity.getClass().getSimpleName());
        }
        // let the screen's requests and pictures arrive
        for (int i = 0; i < 200; i++) {
            // Each pass runs what other threads have posted; 200 passes of 10 ms give them about
            // two seconds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("The screen shows:");
        print(activity.getWindow().getDecorView(), "  ");
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name a component; its class is loaded and built with the same intent so
        // the extras reach the activity.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private void print(View view, String indent) {
        // An invisible view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof DotsView) {
            System.out.println(indent + "banner pages: " + ((DotsView) view).getChildCount());
        }
        // A DotsView is summarised by its page count, so its dot children are not walked.
        if (view instanceof ViewGroup && !(view instanceof DotsView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
