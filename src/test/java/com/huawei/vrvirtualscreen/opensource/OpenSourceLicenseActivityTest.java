package com.huawei.vrvirtualscreen.opensource;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.huawei.vrvirtualscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenSourceLicenseActivityTest {
    @Test
    public void showsTheBundledLicenceText() {
        OpenSourceLicenseActivity activity = Robolectric.buildActivity(OpenSourceLicenseActivity.class).setup().get();
        String text = ((TextView) activity.findViewById(R.id.open_source)).getText().toString();
        // Passing the text as the message shows the whole licence on failure.
        assertTrue(text, text.contains("Open source software in this app"));
        assertTrue(text, text.contains("kotlinx.coroutines"));
        assertTrue(activity.getActionBar().getTitle().toString().contains("Open source licenses"));
    }
}
