/*
 * Robolectric tests of app start-up and the main menu. The first test launches whatever activity
 * the manifest names as launcher, with the process lifecycle provider created by hand. It checks
 * that the launcher is the menu and that the app-open ad was shown exactly once. The second test
 * clicks each difficulty button and checks that it starts LevelActivity with difficulty 1, 2 or 3,
 * in button order.
 */
package com.bt.rikyou.overlappingdisappear;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.bt.rikyou.overlappingdisappear.activity.LevelActivity;
import com.bt.rikyou.overlappingdisappear.activity.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Starts the app as Android does, from the manifest: the README's start command runs this. */
    @Test
    public void appStartsAtTheLauncherMenuAndShowsTheAppOpenAdOnStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates the manifest's application class, so the start-up in MyApplication
        // has already run here.
        assertTrue(app instanceof MyApplication);
        // Android creates the manifest's providers; Robolectric leaves that to the test
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                app.getPackageName() + ".lifecycle-process");
        // Resolves the launcher from the manifest rather than naming MenuActivity, so a change to
        // the launcher entry makes the test fail.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        assertTrue(controller.get() instanceof MenuActivity);
        // Counts the show callback's log lines; exactly one means the ad showed on the first
        // ON_START and no more.
        assertEquals(1, ShadowLog.getLogsForTag("AppOpenManager").stream()
                .filter(log -> log.msg.equals("app-open ad shown")).count());
        controller.pause().stop().destroy();
        // ProcessLifecycleOwner sends ON_STOP a little after the last activity stops
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void menuButtonsOpenTheLevelListWithTheirDifficulty() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        int[] buttons = {R.id.btn_simple, R.id.btn_medium, R.id.btn_difficult};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(LevelActivity.class.getName(), next.getComponent().getClassName());
            // Button i passes difficulty i + 1; the default 0 would mean the extra was missing.
            assertEquals(i + 1, next.getIntExtra("difficult", 0));
        }
    }
}
