package app.report.manager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.android.os.BuildEx;

/**
 * factory for create report manager.
 */
public class ReportManagerFactory {
    /**
     * Read once at class load, so the backend choice is fixed for the process lifetime.
     */
    public static final boolean isEmui25OrLater = BuildEx.VERSION.EMUI_SDK_INT >= 25;

    /**
     * facade for create manager.
     * @param context context
     * @return report manager
     */
    public static ReportManager create(@NonNull Context context) {
        // HiView is used on SDK level 25 and above, BigData below that.
        return isEmui25OrLater ? new HiViewReportManager(context) : new BigDataReportManager(context);
    }
}
