/*
 * Drives LoadingActivity under Robolectric. Each test launches it as the system launcher would,
 * then moves the main looper's virtual clock forward to see whether, and when, HomePageActivity is
 * started. Two tests first register a package under the old app's name with the shadow package
 * manager. With that package present, the launch shows a dialog instead of the timed hop, and the
 * tests press the dialog's buttons to check the delete intent or the move on to the home page.
 */
package com.lorvirel.wu.chongyin.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.lorvirel.wu.chongyin.R;
import com.lorvirel.wu.chongyin.ui.home.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The launcher screen opens the home page after three seconds, or first offers to remove
 * the old app when it is installed.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /**
     * Resolves the manifest's launcher intent instead of naming the class, so the assertion also
     * proves LoadingActivity is the declared launcher entry. setup() runs create, start and
     * resume, so any delayed start is already posted when this returns.
     */
    private ActivityController<LoadingActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoadingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoadingActivity.class, intent).setup();
    }

    @Test
    public void opensHomePageAfterThreeSeconds() {
        LoadingActivity activity = launch().get();
        // Idling 2900 ms and then another 200 ms brackets the three-second delay. Nothing has
        // started at 2.9 s, and by 3.1 s the home page has started and the loading screen is
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(HomePageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oldAppInstalledAsksToUninstallFirst() {
        PackageInfo old = new PackageInfo();
        old.packageName = "com.lorvirel.wu";
        Application app = RuntimeEnvironment.getApplication();
        // The package must be installed before launch(), because the dialog is already showing as
        // soon as setup returns.
        shadowOf(app.getPackageManager()).installPackage(old);

        LoadingActivity activity = launch().get();
        ShadowDialog dialog = shadowOf(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.uninstall_confirm_tips),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        // Five virtual seconds, well past the usual three, prove that no timed hop to the home
        // page fires while the dialog is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // 确定 asks the system to remove the old app
        ShadowDialog.getLatestDialog().findViewById(R.id.button_negative).performClick();
        // The delete request names the old package through a package: URI, which is the form
        // ACTION_DELETE expects.
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.intent.action.DELETE", delete.getAction());
        assertEquals("package:com.lorvirel.wu", delete.getDataString());
    }

    @Test
    public void decliningTheUninstallGoesOnToTheHomePage() {
        PackageInfo old = new PackageInfo();
        old.packageName = "com.lorvirel.wu";
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(old);

        LoadingActivity activity = launch().get();
        // The neutral button dismisses the dialog, and the home page then appears within three
        // virtual seconds of the click.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_neutral).performClick();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(HomePageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
