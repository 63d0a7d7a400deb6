package com.huawei.vrvirtualscreen.datareporter.reportobject;

/**
 * 埋点数据ReportStartSubObject类,子屏启动日志记录。
 *
 */
public class ReportStartSubObject extends ReportObject {
    private static final int EVENT_ID_START_SUB_SCREEN = 3;

    public ReportStartSubObject() {
        // Type 0 is REPORT_CONTEXT: only the event id is reported.
        super(EVENT_ID_START_SUB_SCREEN, 0);
    }
}
