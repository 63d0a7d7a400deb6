/*
 * Stand-in for the secure intent wrapper (com.huawei.secure.android.common.intent.SafeIntent): a
 * copy of an intent whose extras never throw.
 */
package com.huawei.secure.android.common.intent;

import android.content.Intent;
import android.os.Bundle;

public class SafeIntent extends Intent {
    public SafeIntent(Intent intent) {
        super(intent == null ? new Intent() : intent);
    }

    @Override
    public Bundle getExtras() {
        try {
            return super.getExtras();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
