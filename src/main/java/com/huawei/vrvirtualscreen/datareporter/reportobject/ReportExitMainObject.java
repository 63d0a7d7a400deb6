package com.huawei.vrvirtualscreen.datareporter.reportobject;

/**
 * 埋点数据ReportExitMainObject类，记录一次虚拟大屏的运行数据，运行时长，比例，横竖屏状态，上报时刻。
 *
 */
public class ReportExitMainObject extends ReportObject {
    private static final int EVENT_ID_EXIT_VIRTUAL_SCREEN = 2;
    private static final String KEY_SCREEN_START_TIME = "start";
    private static final String KEY_SCREEN_RUN_TIME = "duration";
    private static final String KEY_SCALE_LEVEL = "level";
    private static final String KEY_SCREEN_STATUS = "status";

    /**
     * Kept so report() can compute the run time at the moment of reporting.
     */
    private long mStarTime;

    /**
     * 收集数据&&日志记录用户退出虚拟大屏时,封装上报所需数据,
     *
     * @param starTime 从桌面点击进入虚拟大屏的时
     * @param isHorizontal 横竖屏状态
     * @param scaleLevel 屏幕缩放比例等级
     */
    public ReportExitMainObject(long starTime, boolean isHorizontal, int scaleLevel) {
        // Type 1 is REPORT_JSON, so the collected fields are sent as a JSON body.
        super(EVENT_ID_EXIT_VIRTUAL_SCREEN, 1);
        mStarTime = starTime;
        addJsonElement(KEY_SCREEN_START_TIME, starTime);
        addJsonElement(KEY_SCALE_LEVEL, scaleLevel);
        addJsonElement(KEY_SCREEN_STATUS, isHorizontal);
    }

    /**
     * 上报
     */
    @Override
    public void report() {
        // Duration is taken when report() runs, not at construction, e.g. start 1000 and now 61000
        // gives 60000 ms. Calling report() twice overwrites "duration" and sends the event again.
        addJsonElement(KEY_SCREEN_RUN_TIME, System.currentTimeMillis() - mStarTime);
        super.report();
    }
}
