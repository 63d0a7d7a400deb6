package com.huawei.vrvirtualscreen.datareporter.reportobject;

/**
 * 埋点数据ReportStartMainObject类,虚拟大屏启动日志记录。
 *
 */
public class ReportStartMainObject extends ReportObject {
    private static final int EVENT_ID_START_VIRTUAL_SCREEN = 1;

    public ReportStartMainObject() {
        // Type 0 is REPORT_CONTEXT: only the event id is reported.
        super(EVENT_ID_START_VIRTUAL_SCREEN, 0);
    }
}
