package com.huawei.vrvirtualscreen.main.view;

import vrapp.framework.common.ui.startup.OpenSourceLinkSpan;
import vrapp.framework.common.ui.startup.CloseButtonListener;
import vrapp.framework.common.ui.startup.HelpButtonListener;
import app.log.VrLogger;
import vrapp.framework.common.util.UsbDeviceChecks;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.android.os.BuildEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.vrvirtualscreen.R;

import java.util.Calendar;

public class Vr2dStartUpActivity extends Activity {
    private static final String LOG_TAG = "Vr2DStartUpActivity";

    /**
     * Deep link opened by openKnowledgeDetail when the provider reports the base knowledge page.
     */
    private static final String KNOWLEDGE_DETAIL_SCHEME_URL =
            "hwphoneservice://dispatchapp/knowledge?"
                    + "knowledgeid=zh-cn00757272&knowledgetypeid=30059&fromTag=VRService";

    /**
     * Prefix for openSearch; the keyword query parameter is appended at call time.
     */
    private static final String KNOWLEDGE_SEARCH_SCHEME_URL = "hwphoneservice://dispatchapp/search?";

    private static final String HELP_SCHEME_URL = "hwphoneservice://dispatchapp/service";

    /**
     * Value of knowledgePage that makes launchHelp choose the detail link over search.
     */
    private static final String KNOWLEDGE_ID = "base";

    /**
     * Read once when the class is initialised; false, which is also the default when the property
     * is unset, makes onResume show the dialog.
     */
    public static final boolean IS_VRSUPPORTED =
            SystemPropertiesEx.getBoolean("ro.vr.surport", false);

    private static final String HI_KNOWLEDGE_URI = "content://smart_provider/smartabilityset";

    private static final int COPYRIGHT_START_YEAR = 2018;

    /**
     * Null before the first show, and set back to null after dismissDialog closes a dialog that
     * was showing.
     */
    public AlertDialog mDialog;

    /**
     * Abstract so subclasses supply onClick; it keeps ClickableSpan's link styling but draws the
     * text without an underline.
     */
    public abstract static class NoUnderlineSpan extends ClickableSpan {
        @Override
        public void updateDrawState(@NonNull TextPaint textPaint) {
            // Super first applies the link colour and underline, and the next line then clears
            // only the underline.
            super.updateDrawState(textPaint);
            textPaint.setUnderlineText(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VrLogger.info(LOG_TAG, "onCreate");
        // The layout must be set before initUi, which looks up views in it with findViewById.
        setContentView(R.layout.vr2d_share_start_up);
        initUi();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Without a dark context the given base context is attached as it is.
        Context context = UsbDeviceChecks.getDarkContext(newBase);
        if (context == null) {
            VrLogger.warn(LOG_TAG, "attachBaseContext, darkContext is null");
            super.attachBaseContext(newBase);
            return;
        }
        super.attachBaseContext(context);
    }

    public final void openService() {
        Intent intent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(HELP_SCHEME_URL));
        // These two flags start the target in a new task and, if it is already running there,
        // clear the activities above it instead of stacking a copy; the other two open methods use
        // the same pair.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UsbDeviceChecks.startActivitySafely(this, intent, false);
    }

    public final void openKnowledgeDetail() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(KNOWLEDGE_DETAIL_SCHEME_URL));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UsbDeviceChecks.startActivitySafely(this, intent, false);
    }

    public final void openSearch() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(KNOWLEDGE_SEARCH_SCHEME_URL + "keyword="
                        + getResources().getString(R.string.hotline_search_key)));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UsbDeviceChecks.startActivitySafely(this, intent, false);
    }

    // Returns the last "knowledgePage" value from the smart provider, or "" when unavailable.
    public final String queryKnowledgePage() {
        ContentResolver resolver = getContentResolver();
        if (resolver == null) {
            VrLogger.warn(LOG_TAG, "contentResolver is null");
            return "";
        }
        Cursor cursor = null;
        String knowledgePage = "";
        try {
            cursor = resolver.query(Uri.parse(HI_KNOWLEDGE_URI), null, null, null,
                    null);
            if (cursor == null) {
                return knowledgePage;
            }
            // Each row overwrites knowledgePage, so the last row's value wins; an empty cursor
            // leaves the empty string.
            do{
                if (cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex("knowledgePage");
                    knowledgePage = cursor.getString(columnIndex);
                } else {
                    break;
                }
            }while(true);
        } catch (IllegalArgumentException e) {
            // Both exception types end in an empty string, which makes launchHelp fall back to
            // openSearch on newer EMUI levels.
            VrLogger.error(LOG_TAG, "knowledge id is not exit or uri path error");
            return "";
        } catch (IllegalStateException e) {
            VrLogger.error(LOG_TAG, "knowledge id is not exit or uri path error");
            return "";
        } finally {
            // Runs after every exit from the try, including the early return for a null cursor.
            vrapp.framework.common.ui.startup.CloseUtils.closeQuietly(cursor);
        }
        return knowledgePage;
    }

    // Entry point used by the dialog's help button listener.
    public static void launchHelpFor(Vr2dStartUpActivity activity) {
        activity.launchHelp();
    }

    public final void launchHelp() {
        // Below EMUI SDK level 19 the generic service page opens without querying. Otherwise a
        // knowledgePage of exactly "base" opens the detail article, and any other value, including
        // an empty one, opens search.
        if (BuildEx.VERSION.EMUI_SDK_INT < 19) {
            openService();
        } else if (queryKnowledgePage().equals(KNOWLEDGE_ID)) {
            openKnowledgeDetail();
        } else {
            openSearch();
        }
    }

    public final void initUi() {
        // getActionBar can be null, for example with a theme that has no action bar; in that case
        // only the link and the footer are set up.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        setupOpenSourceLink();
        setFooterText();
    }

    public final void setupOpenSourceLink() {
        String linkText = getString(R.string.open_source_title);
        SpannableString spannableString = new SpannableString(linkText);

        OpenSourceLinkSpan span = new OpenSourceLinkSpan(this);
        // The span covers the full title, from 0 to its length, and EXCLUSIVE_EXCLUSIVE keeps it
        // from growing over text inserted at either end.
        spannableString.setSpan(span, 0, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = (TextView) findViewById(R.id.privacy_link);
        textView.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps to clickable spans in its
        // text.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void setFooterText() {
        TextView footerText = (TextView) findViewById(R.id.half_screen_place);
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        String copyright = getString(R.string.copyright);
        footerText.setText(getString(R.string.copyright_text, copyright, COPYRIGHT_START_YEAR,
                currentYear));
    }

    public final void showDialog() {
        // Setting it to not cancelable means back presses and outside taps leave the dialog open,
        // so only its buttons or dismissDialog close it.
        mDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.message_title)
                .setNegativeButton(R.string.help_btn_txt, new HelpButtonListener(this))
                .setPositiveButton(R.string.close_btn_txt, new CloseButtonListener(this))
                .setCancelable(false)
                .create();
        mDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like back, and super's result is still returned afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        VrLogger.info(LOG_TAG, "onResume");
        // Runs on every resume; a dialog still showing from before is kept rather than stacked.
        if (!IS_VRSUPPORTED && (mDialog == null || !mDialog.isShowing())) {
            showDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        VrLogger.info(LOG_TAG, "onStop");
        // Closing the dialog on stop lets onResume show a fresh one when the activity comes back.
        dismissDialog();
    }

    public final void dismissDialog() {
        if (mDialog == null) {
            return;
        }
        boolean isDialogShowing = mDialog.isShowing();
        // mDialog is cleared only when it was showing; a hidden dialog stays referenced, and
        // onResume's isShowing check then builds a new one anyway.
        if (isDialogShowing) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
