package com.huawei.vrvirtualscreen.datareporter.reportobject;

/**
 * ReportMoveObject class
 *
 */
public class ReportMoveObject extends ReportObject {
    private static final int EVENT_ID_CLICK_MOVE = 5;
    private static final String KEY_SCREEN_TYPE = "type";
    private static final String KEY_MOVE_SCREEN_ANGLE = "angle";

    public ReportMoveObject(boolean screenType, float angle) {
        // Type 1 sends the JSON body; the angle is stored as a float value.
        super(EVENT_ID_CLICK_MOVE, 1);
        addJsonElement(KEY_SCREEN_TYPE, screenType);
        addJsonElement(KEY_MOVE_SCREEN_ANGLE, angle);
    }
}
