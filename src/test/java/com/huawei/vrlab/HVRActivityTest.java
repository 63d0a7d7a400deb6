package com.huawei.vrlab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HVRActivityTest {
    @Test
    public void runsTheUpdateForwardsVolumeKeysAndKeepsTheLatestIntent() {
        ActivityController<HVRActivity> controller = Robolectric.buildActivity(HVRActivity.class).setup();
        HVRActivity activity = controller.get();
        // Logs under LibUpdateClient show the update ran during setup.
        assertFalse(ShadowLog.getLogsForTag("LibUpdateClient").isEmpty());

        // Volume keys are sent to Unity, and false leaves them unconsumed for the default
        // handling.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(0, KeyEvent.KEYCODE_VOLUME_UP)));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(0, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Other keys send nothing, so three keys give only two messages.
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(0, KeyEvent.KEYCODE_A));
        assertEquals(2, UnityPlayer.SENT_MESSAGES.size());
        // The message is object, method and key name.
        assertArrayEquals(new String[] {"HVRCamera", "VolumeKeyCallBack", "KEYCODE_VOLUME_UP"},
                UnityPlayer.SENT_MESSAGES.get(0));
        assertEquals("KEYCODE_VOLUME_DOWN", UnityPlayer.SENT_MESSAGES.get(1)[2]);

        Intent latest = new Intent("latest");
        controller.newIntent(latest);
        // newIntent replaces the intent that getIntent returns.
        assertSame(latest, activity.getIntent());
    }

    @Test
    public void languageCodesFollowTheLocale() {
        // Simplified Chinese maps to 1, Traditional to 2 and anything else to 0. Only simplified
        // counts as zh.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals(1, HVRPlugin.GetLanguage());
        assertTrue(HVRPlugin.isLanguageZh());
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        assertEquals(2, HVRPlugin.GetLanguage());
        assertFalse(HVRPlugin.isLanguageZh());
        Locale.setDefault(Locale.US);
        assertEquals(0, HVRPlugin.GetLanguage());
    }
}
