package com.huawei.vrvirtualscreen.datareporter.reportobject;

/**
 * ReportExitSubObject类
 *
 */
public class ReportExitSubObject extends ReportObject {
    private static final int EVENT_ID_EXIT_SUB_SCREEN = 4;
    private static final String KEY_SUB_SCREEN_START_TIME = "start";
    private static final String KEY_SUB_SCREEN_RUN_TIME = "duration";
    private static final String KEY_SCALE_LEVEL = "level";
    private static final String KEY_SCREEN_STATUS = "status";

    private long mStarTime;

    /**
     * 子屏退出记录数据
     *
     * @param starTime 子屏启动时间
     * @param isHorizontal 横屏bool值
     * @param scaleLevel 比例等级
     */
    public ReportExitSubObject(long starTime, boolean isHorizontal, int scaleLevel) {
        // Type 1 is REPORT_JSON; same key layout as the main-screen exit event but with event id
        // 4.
        super(EVENT_ID_EXIT_SUB_SCREEN, 1);
        mStarTime = starTime;
        addJsonElement(KEY_SUB_SCREEN_START_TIME, starTime);
        addJsonElement(KEY_SCALE_LEVEL, scaleLevel);
        addJsonElement(KEY_SCREEN_STATUS, isHorizontal);
    }

    /**
     * 子屏退出记录数据上报
     */
    @Override
    public void report() {
        // Measured at report time in milliseconds against the same clock as the start time passed
        // in.
        addJsonElement(KEY_SUB_SCREEN_RUN_TIME, System.currentTimeMillis() - mStarTime);
        super.report();
    }
}
