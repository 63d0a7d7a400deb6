/*
 * Shows the open-source license notice. onCreate titles the action bar, reads an HTML file bundled
 * in the app's assets and renders it into a TextView with Html.fromHtml. The up arrow in the
 * action bar is routed to onBackPressed, which defers to the default back behaviour.
 */
package com.huawei.vrvirtualscreen.opensource;

import vrapp.framework.common.util.AssetUtils;
import app.log.VrLogger;
import vrapp.framework.common.util.UsbDeviceChecks;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.huawei.vrvirtualscreen.R;

public class OpenSourceLicenseActivity extends Activity {
    private static final String TAG = "OpenSourceLicenseActivity";

    public final String loadLicenseHtml() {
        // Reads the whole asset at opensource/VRVirtualScreen.html as text; onCreate calls it once
        // per creation.
        return AssetUtils.readText(AssetUtils.openAsset(this, "opensource/VRVirtualScreen.html"));
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Without a dark context the given base context is attached as it is.
        Context context = UsbDeviceChecks.getDarkContext(newBase);
        if (context == null) {
            VrLogger.warn(TAG, "attachBaseContext, darkContext is null");
            super.attachBaseContext(newBase);
            return;
        }
        super.attachBaseContext(context);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            CharSequence actionBarSeq = getResources().getString(R.string.open_source_title);
            actionBar.setTitle(actionBarSeq);
        }

        setContentView(R.layout.open_source_activity);
        // setContentView must run before this line, otherwise findViewById finds no view.
        TextView openSourceText = (TextView) findViewById(R.id.open_source);
        // Html.fromHtml turns the tags into styled spans, so the markup is not shown as raw text.
        openSourceText.setText(Html.fromHtml(loadLicenseHtml()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // A null item returns false before any lookup, so getItemId is never called on null.
        if (menuItem == null) {
            VrLogger.warn(TAG, "onOptionsItemSelected, item is null");
            return false;
        }
        if (menuItem.getItemId() == android.R.id.home) {
            VrLogger.info(TAG,"user click back button to exit");
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
