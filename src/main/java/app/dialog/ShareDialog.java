/*
 * Lists installed apps that are neither system apps nor this app. A tap appends the package name
 * to "user_share_app_list", reports it with its icon and closes the dialog. Closing without a pick
 * reports nulls through the dismiss listener, and the added flag makes sure each dismissal leads
 * to a single report.
 */
package app.dialog;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jyvoice.elite.R;

import java.util.ArrayList;
import java.util.List;

import app.core.util.PrefsUtil;
import app.base.BaseDialog;

/**
 * Picks an installed app to add to the share row. The pick is saved before the trailing "more"
 * slot of "user_share_app_list" and reported by package name; closing reports a null name.
 */
public class ShareDialog extends BaseDialog {
    private static final String APPLIST = "user_share_app_list";
    private final List<ApplicationInfo> apps = new ArrayList<>();
    private OnAddAppListener listener;
    private boolean added;

    public interface OnAddAppListener {
        void onAddApp(String appName, Drawable appIcon);
    }

    /** mode 1: add an app to the share row (the only mode callers use). */
    public ShareDialog(Activity activity, int mode) {
        super(activity);
    }

    public void setOnAddAppListener(OnAddAppListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_pick);
        PackageManager pm = getContext().getPackageManager();
        List<String> labels = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // apps and labels are filled together, so a list position indexes both.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !info.packageName.equals(getContext().getPackageName())) {
                apps.add(info);
                labels.add(info.loadLabel(pm).toString());
            }
        }
        ListView list = findViewById(R.id.lv_share_pick);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> {
            ApplicationInfo info = apps.get(position);
            // appsum counts the saved apps. The pick goes into slot "app"+sum and "more" moves one
            // slot on; for example, with appsum 2 this writes app2 = the package, app3 = "more"
            // and appsum = 3.
            int sum = PrefsUtil.getInt(APPLIST, "appsum", 0);
            PrefsUtil.putString(APPLIST, "app" + sum, info.packageName);
            PrefsUtil.putString(APPLIST, "app" + (sum + 1), "more");
            PrefsUtil.putInt(APPLIST, "appsum", sum + 1);
            // Set before dismiss(), so the dismiss listener does not also report a null pick.
            added = true;
            if (listener != null) listener.onAddApp(info.packageName, info.loadIcon(pm));
            dismiss();
        });
        findViewById(R.id.iv_share_pick_close).setOnClickListener(v -> dismiss());
        // Runs on every dismissal, including the back key and outside taps, so a null name tells
        // the caller the picker closed without a choice.
        setOnDismissListener(d -> {
            if (!added && listener != null) listener.onAddApp(null, null);
        });
    }
}
