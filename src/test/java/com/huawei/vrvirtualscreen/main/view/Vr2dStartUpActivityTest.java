package com.huawei.vrvirtualscreen.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.huawei.android.os.BuildEx;
import com.huawei.vrvirtualscreen.R;
import com.huawei.vrvirtualscreen.opensource.OpenSourceLicenseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class Vr2dStartUpActivityTest {
    /**
     * Static because Robolectric builds the provider itself. Each test sets this before the help
     * click whose query should read it.
     */
    private static String knowledgePage;

    /** The phone service app's knowledge provider, answering the page it was given. */
    public static class KnowledgeProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The page set by the test is only in the second row, after "other", so which row the
            // activity reads decides the page it opens.
            MatrixCursor cursor = new MatrixCursor(new String[] {"knowledgePage"});
            cursor.addRow(new Object[] {"other"});
            cursor.addRow(new Object[] {knowledgePage});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void restoreEmui() {
        // The field is static and is set directly by the tests. Without this, a later test in the
        // same process would inherit level 19.
        BuildEx.VERSION.EMUI_SDK_INT = 0;
    }

    private Vr2dStartUpActivity start() {
        // setup() runs create, start and resume, so the startup dialog is already showing when
        // this returns.
        return Robolectric.buildActivity(Vr2dStartUpActivity.class).setup().get();
    }

    private Uri helpPage(Vr2dStartUpActivity activity) {
        // The negative button is the help entry. Idling the main looper runs the click's posted
        // work before the started intent is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity removes the intent it returns, so each call sees only the launch
        // caused by this click.
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    @Test
    public void showsLicenceLinkAndCopyrightFooter() {
        Vr2dStartUpActivity activity = start();
        // The expected footer follows the clock, so it always ends in the current year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals("Copyright © 2018-" + year + ". All rights reserved.",
                ((TextView) activity.findViewById(R.id.half_screen_place)).getText().toString());

        TextView link = activity.findViewById(R.id.privacy_link);
        Spanned text = (Spanned) link.getText();
        // Clicking the first clickable span stands in for a tap on the licence link.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        assertEquals(OpenSourceLicenseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dialogWithoutVrSupportClosesTheScreen() {
        Vr2dStartUpActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.message_title), shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpOpensThePageForTheSystemVersion() {
        // Registered under "smart_provider" before the activity starts, so its queries reach this
        // provider.
        Robolectric.setupContentProvider(KnowledgeProvider.class, "smart_provider");
        Vr2dStartUpActivity activity = start();
        // With the EMUI level at 0, help opens the service home with no knowledge id.
        assertEquals("hwphoneservice://dispatchapp/service", helpPage(activity).toString());

        BuildEx.VERSION.EMUI_SDK_INT = 19;
        knowledgePage = "base";
        // knowledgePage is read at query time, so setting it after start still takes effect.
        assertEquals("zh-cn00757272", helpPage(activity).getQueryParameter("knowledgeid"));

        knowledgePage = "none";
        // A page the activity does not map falls back to a keyword search.
        assertEquals("hwphoneservice://dispatchapp/search?keyword=" + activity.getString(R.string.hotline_search_key),
                helpPage(activity).toString());
    }

    @Test
    public void helpWithoutTheServiceAppStaysOnTheScreen() {
        Vr2dStartUpActivity activity = start();
        // With checks on, a start that resolves to no activity throws, as on a phone without the
        // service app.
        shadowOf(activity.getApplication()).checkActivities(true);
        BuildEx.VERSION.EMUI_SDK_INT = 19;
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The failed start must leave the startup screen open.
        assertTrue(!activity.isFinishing());
    }
}
