/*
 * Stand-in for the VR library update client (com.huawei.hvr.LibUpdateClient): the update service is
 * the device's; a run is logged.
 */
package com.huawei.hvr;

import android.content.Context;
import android.util.Log;

public class LibUpdateClient {
    private final Context context;

    public LibUpdateClient(Context context) {
        this.context = context;
    }

    public void runUpdate() {
        Log.i("LibUpdateClient", "runUpdate for " + context.getPackageName());
    }
}
