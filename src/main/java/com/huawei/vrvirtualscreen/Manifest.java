package com.huawei.vrvirtualscreen;

/**
 * manifest struct body.
 *
 */
public final class Manifest {
    /**
     * permission struct body.
     *
     */
    public static final class permission {
        /**
         * Permission of the virtual screen.
         */
        public static final String VRVIRTUALSCREEN = "com.huawei.vr.permission.VRVIRTUALSCREEN";

        /**
         * Permission used for exit.
         */
        public static final String EXIT = "com.huawei.vr.permission.EXIT";

        /**
         * Permission used to receive private broadcast.
         */
        public static final String PRIVATE_BROADCAST = "com.huawei.vrvirtualscreen.PRIVATE_BROADCAST";
    }
}
