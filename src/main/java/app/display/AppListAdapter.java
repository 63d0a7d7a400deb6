/*
 * Shows the installed apps that AppsController supports as rows of icon and label, and starts the
 * app that is tapped. The package list is loaded once in the constructor and reloaded only on
 * refresh, which the caller must follow with a change notification. Binding stores each row's
 * position as its view tag, and the click listener reads that tag back to find the package, launch
 * it and report the tap.
 */
package app.display;

import app.report.event.LocationEvent;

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
import com.huawei.vrvirtualscreen.R;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    public Context context;
    public AppsController controller;
    public List<PackageInfo> packages;

    public AppListAdapter(@NonNull Context context, @NonNull AppsController controller) {
        this.context = context;
        this.controller = controller;
        this.packages = controller.getInstalledApps();
    }

    public int getItemCount() {
        return this.packages.size();
    }

    @NonNull
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.activity_application_display_item, parent, false);
        // The listener is set once per created view, not on each bind, so it reads the current
        // position from the tag instead of capturing it; the bounds check covers a list that
        // refresh has shortened since binding.
        itemView.setOnClickListener(view -> {
            if (view.getTag() instanceof Integer) {
                int position = (Integer) view.getTag();
                if (position >= 0 && position < this.packages.size()) {
                    PackageInfo packageInfo = this.packages.get(position);
                    this.controller.startApp(packageInfo);
                    // The report carries the tapped position and the package name, with an empty
                    // name if the entry is null.
                    new LocationEvent(position, packageInfo != null ? packageInfo.packageName : "").report();
                }
            }
        });
        return new AppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        PackageManager packageManager = this.context.getPackageManager();
        if (position >= 0 && position < this.packages.size()) {
            ApplicationInfo applicationInfo = this.packages.get(position).applicationInfo;
            // A missing ApplicationInfo or PackageManager returns early, leaving the icon, label
            // and tag as they were.
            if (applicationInfo == null || packageManager == null) {
                return;
            }
            AppViewHolder.getIcon(holder).setImageDrawable(applicationInfo.loadIcon(packageManager));
            AppViewHolder.getLabel(holder).setText(applicationInfo.loadLabel(packageManager));
            AppViewHolder.getItemView(holder).setTag(position);
        }
    }

    public void refresh() {
        this.packages = this.controller.getInstalledApps();
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView icon;
        public TextView label;

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.icon = itemView.findViewById(R.id.icon);
            this.label = itemView.findViewById(R.id.label);
        }

        public static ImageView getIcon(AppViewHolder appViewHolder) {
            return appViewHolder.icon;
        }

        public static TextView getLabel(AppViewHolder appViewHolder) {
            return appViewHolder.label;
        }

        public static View getItemView(AppViewHolder appViewHolder) {
            return appViewHolder.itemView;
        }
    }
}
