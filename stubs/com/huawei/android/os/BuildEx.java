/*
 * Stand-in for the device's build information (com.huawei.android.os.BuildEx): the EMUI API level
 * is the device property ro.build.hw_emui_api_level, read when the class loads.
 */
package com.huawei.android.os;

public final class BuildEx {
    private BuildEx() {
    }

    public static final class VERSION {
        public static int EMUI_SDK_INT = SystemPropertiesEx.getInt("ro.build.hw_emui_api_level", 0);

        private VERSION() {
        }
    }
}
