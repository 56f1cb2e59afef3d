/*
 * Robolectric tests of DeviceInfo's size getters against a launched MainActivity. Display and
 * hardware sizes come from the configured qualifiers. View and status-bar sizes are expected to
 * follow whichever view the activity reports as focused, so the tests set focus through the
 * activity's shadow before reading them.
 */
package com.pelromex.plugin.deviceinfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import jp.co.quavilix.asdk.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    /**
     * One DeviceInfo is reused for every read, and the tests expect its values to follow the
     * current activity and focus rather than being fixed when it is built.
     */
    private final DeviceInfo info = new DeviceInfo();

    private static MainActivity launch() {
        // setup() takes the activity through create, start and resume until it is visible, so it
        // is fully up before any size is read.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void screenSizes() {
        launch();
        // w360dp at xhdpi, which has twice the base density, gives 720 pixels, and h640dp gives
        // 1280.
        assertEquals(720, info.GetDisplayWidth());
        assertEquals(1280, info.GetDisplayHeight());
        // Under these qualifiers the hardware size is expected to equal the display size.
        assertEquals(720, info.GetHardwareWidth());
        assertEquals(1280, info.GetHardwareHeight());
    }

    @Test
    public void viewAndStatusBarSizes() {
        MainActivity activity = launch();
        View player = activity.getWindow().getDecorView().findFocus();
        // No focused view: 0, and the status bar is the whole display.
        assertEquals(0, info.GetViewWidth());
        assertEquals(info.GetDisplayHeight(), info.GetStatusBarHeight());

        // The view getters follow the player only once it is reported as the focus.
        shadowOf(activity).setCurrentFocus(player);
        assertEquals(player.getWidth(), info.GetViewWidth());
        assertEquals(player.getHeight(), info.GetViewHeight());
        // The player is as wide as the display: a difference of 0 gives the whole width.
        assertEquals(info.GetDisplayWidth(), info.GetStatusBarWidth());
        // The status bar height is the display height minus the focused view's height; for
        // example, a 1280 display with a 1200 view would give 80.
        assertEquals(info.GetDisplayHeight() - player.getHeight(), info.GetStatusBarHeight());
        assertTrue(info.GetStatusBarHeight() > 0);

        // A full-screen view as tall as the display leaves no status bar.
        View full = activity.getWindow().getDecorView();
        shadowOf(activity).setCurrentFocus(full);
        // The decor view's height equals the display's, so the difference is 0 and the status bar
        // height is 0. This is unlike the width, where a difference of 0 gives the whole width.
        assertEquals(info.GetDisplayHeight(), info.GetViewHeight());
        assertEquals(0, info.GetStatusBarHeight());
    }
}
