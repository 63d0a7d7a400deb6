package com.huawei.vrvirtualscreen.datareporter.reportobject;

/**
 * 埋点数据ReportLightObject类，记录环境光功能点击及其开关状态。
 *
 */
public class ReportLightObject extends ReportObject {
    private static final int EVENT_ID_CLICK_AMBIENT_LIGHT = 6;
    private static final String KEY_SCREEN_TYPE = "type";
    private static final String KEY_LIGHT_STATUS = "status";

    public ReportLightObject(boolean screenType, boolean lightStatus) {
        // Type 1 means the JSON body with both flags is sent.
        super(EVENT_ID_CLICK_AMBIENT_LIGHT, 1);
        addJsonElement(KEY_SCREEN_TYPE, screenType);
        addJsonElement(KEY_LIGHT_STATUS, lightStatus);
    }
}
