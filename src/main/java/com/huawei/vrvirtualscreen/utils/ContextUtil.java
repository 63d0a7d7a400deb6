package com.huawei.vrvirtualscreen.utils;

import app.log.VrLogger;

import android.content.Context;
import android.view.Display;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

/**
 * context utility.
 *
 */
public class ContextUtil {
    private static final String TAG = "ContextUtil";

    private ContextUtil() {
    }

    /**
     * get display id of context.
     *
     * @param context in which the display ID was needed
     * @return display id, 0 is returned if error occurs,
     */
    public static int getContextDisplayId(Context context) {
        // Returns 0 both for null context and for every failure below, so callers cannot tell an
        // error from display 0.
        if (Objects.isNull(context)) {
            return 0;
        }
        int displayId = 0;
        try {
            // get display id by reflect
            Method getDisplayIdMethod = Context.class.getMethod("getDisplay");
            Object display = getDisplayIdMethod.invoke(context);
            if (display instanceof Display) {
                displayId = ((Display) display).getDisplayId();
            } else {
                VrLogger.warn(TAG, "wrong return type in Context.getDisplay()");
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            VrLogger.warn(TAG, "getDisplayId() occurs error, " + e.getMessage());
        }
        return displayId;
    }
}
