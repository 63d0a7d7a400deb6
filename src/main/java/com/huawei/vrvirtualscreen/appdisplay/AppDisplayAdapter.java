package com.huawei.vrvirtualscreen.appdisplay;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.vrvirtualscreen.R;

import java.util.List;

/**
 * Recycler view adapter is used to display applications in recycler view
 *
 */
public class AppDisplayAdapter extends RecyclerView.Adapter<AppDisplayAdapter.AppHolder> {
    private Context mContext;
    private List<PackageInfo> mPackageInfos;
    private AppsController mAppsController;

    /**
     * The constructor of AppDisplayAdapter
     *
     * @param context context
     * @param appsController appsController
     */
    public AppDisplayAdapter(@NonNull Context context, @NonNull AppsController appsController) {
        this.mContext = context;
        this.mAppsController = appsController;
        // The list is read once here; later changes to installed apps are not reflected until a
        // new adapter is built.
        this.mPackageInfos = mAppsController.getSupportAppList();
    }

    @Override
    @NonNull
    public AppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_app, parent, false);
        // One listener per view; the row index comes from the tag set in onBindViewHolder, so a
        // recycled view always launches the app it currently shows.
        view.setOnClickListener(v -> {
            if (v.getTag() instanceof Integer) {
                int index = (int) v.getTag();
                // Guards against a stale tag pointing past the end of the list.
                if (index >= 0 && index < mPackageInfos.size()) {
                    mAppsController.startApp(mPackageInfos.get(index));
                }
            }
        });
        return new AppHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppHolder holder, int position) {
        PackageManager packageManager = mContext.getPackageManager();
        if (position < 0 || position >= mPackageInfos.size()) {
            return;
        }
        ApplicationInfo appInfo = mPackageInfos.get(position).applicationInfo;
        // Leaves the holder's previous icon, name and tag in place when info is missing, so a
        // recycled row can show and launch the prior app.
        if (appInfo == null || packageManager == null) {
            return;
        }
        holder.mIcon.setImageDrawable(appInfo.loadIcon(packageManager));
        holder.mName.setText(appInfo.loadLabel(packageManager));
        holder.mItemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mPackageInfos.size();
    }

    /**
     * A class used to offer view to display application.
     *
     */
    class AppHolder extends RecyclerView.ViewHolder {
        private View mItemView;
        private ImageView mIcon;
        private TextView mName;

        AppHolder(@NonNull View itemView) {
            super(itemView);
            this.mItemView = itemView;
            this.mIcon = itemView.findViewById(R.id.icon);
            this.mName = itemView.findViewById(R.id.name);
        }
    }
}
