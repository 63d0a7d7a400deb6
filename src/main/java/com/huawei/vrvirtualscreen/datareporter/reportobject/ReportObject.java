package com.huawei.vrvirtualscreen.datareporter.reportobject;

import com.huawei.vrvirtualscreen.ManagerPool;
import com.huawei.vrvirtualscreen.datareporter.DataReportManager;
import app.log.VrLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ReportObject类， 埋点事件基类
 *
 */
public class ReportObject {
    private static final String TAG = "ReportObject";
    /**
     * 上报的数据一般包含两部分，事件id和消息msg(json格式)，根据上报类型:仅有事件id还是额外增加了json格式
     * 的消息体信息，分为两类.其中json消息体包含了具体的数据.
     */
    protected static final int REPORT_CONTEXT = 0;
    /**
     * Any type other than REPORT_JSON, not just REPORT_CONTEXT, is reported as event id only.
     */
    protected static final int REPORT_JSON = 1;

    protected int mEventId;
    protected int mReportType;
    /**
     * One body per instance; repeated keys overwrite earlier values.
     */
    private JSONObject msgJson = new JSONObject();

    /**
     * 记录虚拟大屏多种场景，例如启动虚拟大屏，退出虚拟大屏、移动等分类
     *
     * @param eventId int
     * @param reportType int
     */
    public ReportObject(int eventId, int reportType) {
        mEventId = eventId;
        mReportType = reportType;
    }

    /**
     * 通过key value 保存事件数据，每个功点击事件包含几个数据
     *
     * @param key key
     * @param value value
     * @param <T> 泛型
     */
    protected <T> void addJsonElement(String key, T value) {
        try {
            // A failed put is logged and the key left out, so the event can still be reported with
            // fewer fields.
            msgJson.put(key, value);
        } catch (JSONException e) {
            VrLogger.warn(TAG, "addJsonElement failed, message = " + e.getMessage());
        }
    }

    /**
     * 数据上报
     */
    public void report() {
        // Nothing is sent when no DataReportManager has been registered in the pool.
        DataReportManager reportManager = ManagerPool.getManager(DataReportManager.class);
        if (reportManager != null) {
            if (mReportType == REPORT_JSON) {
                reportManager.reportJson(mEventId, msgJson);
            } else {
                reportManager.reportContext(mEventId);
            }
        }
    }
}
