package com.huawei.vrvirtualscreen.userguide.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.vrvirtualscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplayManager;

@RunWith(RobolectricTestRunner.class)
public class UserGuideActivityTest {
    /**
     * The broadcasts below are sent with this permission. The app is granted it, or its own
     * receiver would not get them.
     */
    private static final String PERMISSION = "com.huawei.vrvirtualscreen.PRIVATE_BROADCAST";

    private UserGuideActivity start() {
        // a phone that can show a second screen: the guide has its page about it
        SystemPropertiesEx.set("ro.build.hw_emui_api_level", "27");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
        // The new display's id goes into both the extra and the launch options, so the guide runs
        // on that display.
        int display = ShadowDisplayManager.addDisplay("w640dp-h480dp");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserGuideActivity.class)
                .putExtra("target_display", display);
        ActivityController<UserGuideActivity> controller = Robolectric.buildActivity(UserGuideActivity.class,
                intent, ActivityOptions.makeBasic().setLaunchDisplayId(display).toBundle());
        return controller.setup().get();
    }

    private String title(UserGuideActivity activity) {
        return ((TextView) activity.findViewById(R.id.vr_guide_title)).getText().toString();
    }

    @Test
    public void walksThroughTheFivePagesAndCompletes() {
        UserGuideActivity activity = start();
        assertEquals(activity.getString(R.string.guid_help_title_for_p40_tethering), title(activity));
        // The back control is hidden on the first page.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.previous_step_panel).getVisibility());

        View next = activity.findViewById(R.id.next_step_panel);
        // Pages two to five follow the first, five pages in all.
        int[] titles = {R.string.vr_guide_title_2, R.string.vr_guide_title_3, R.string.vr_guide_title_4,
                R.string.vr_guide_title_5};
        for (int page : titles) {
            next.performClick();
            assertEquals(activity.getString(page), title(activity));
        }
        // On the last page the next control reads "complete".
        assertEquals(activity.getString(R.string.text_complete),
                ((TextView) activity.findViewById(R.id.textview_next_step)).getText().toString());

        // Back to page four, then next twice: page five, then "complete", which finishes the
        // guide.
        activity.findViewById(R.id.previous_step_panel).performClick();
        assertEquals(activity.getString(R.string.vr_guide_title_4), title(activity));
        next.performClick();
        next.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appDestroyFinishesTheGuideAndLeavingItTellsTheVrScreen() {
        UserGuideActivity activity = start();
        activity.sendBroadcast(new Intent("action_app_destroy"), PERMISSION);
        // Delivers the queued broadcast before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // A second guide, started without extras, must send action_user_guide_destroy by the time
        // it is stopped.
        Robolectric.buildActivity(UserGuideActivity.class).setup().pause().stop();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "action_user_guide_destroy".equals(intent.getAction())));
    }
}
