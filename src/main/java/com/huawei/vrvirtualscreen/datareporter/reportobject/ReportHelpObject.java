package com.huawei.vrvirtualscreen.datareporter.reportobject;

/**
 * 埋点数据ReportHelpObject类，记录帮助菜单功能点击。
 *
 */
public class ReportHelpObject extends ReportObject {
    private static final int EVENT_ID_CLICK_HELP = 10;
    private static final String KEY_SCREEN_TYPE = "type";

    public ReportHelpObject(boolean screenType) {
        // Type 1 means the JSON body with the screen type is sent.
        super(EVENT_ID_CLICK_HELP, 1);
        addJsonElement(KEY_SCREEN_TYPE, screenType);
    }
}
