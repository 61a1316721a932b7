/*
 * Bottom dialog that lists share targets as a paged grid with one dot indicator per page, and
 * sends an audio file to the tapped app. onCreate sizes the root view and calls setupPager.
 * setupPager builds the app list, inflates one GridView per page and adds the dots. Tapping a
 * regular app either opens TutorialDialog or starts AutoSendService for that package. The "more"
 * tile opens ApplicationListActivity, subject to a VIP check. The audio path and host activity sit
 * in static fields shared by all instances.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.ViewPager;

import com.jyvoice.elite.R;
import com.mivivel.MainApplication;
import com.mivivel.business.applicationinfo.ApplicationListActivity;
import com.mivivel.business.autosend.AutoSendService;

import app.base.BaseDialog;
import app.common.base.util.ScreenUtil;
import core.app.business.account.AccountManager;
import app.feature.share.AppGridAdapter;
import app.core.module.share.AppInfoItem;
import app.core.module.share.SelectedAppManager;
import app.feature.share.ViewPagerAdapter;
import app.core.resource.ResourceText;
import core.app.util.ShareAppUtil;
import app.core.util.PrefsUtil;
import app.core.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ShareAppDialog extends BaseDialog implements View.OnClickListener, ViewPager.OnPageChangeListener, AppGridAdapter.AppClickListener {

    public List<View> pageViews;
    public ViewPager pager;
    public ViewGroup pointContainer;
    public ImageView[] pointViews;
    /**
     * pageSize is the number of app tiles per grid page; pageCount is computed in setupPager from
     * the list size.
     */
    public int pageSize = 10, pageCount;
    /**
     * Static, so the last dialog built with an audio path sets these for every instance. The
     * one-argument constructor leaves them as they were. The host is held weakly, so a destroyed
     * activity is not kept in memory.
     */
    public static WeakReference<Activity> hostActivity;
    public static String audioPath;
    public ArrayList<AppInfoItem> shareApps;

    public ShareAppDialog(@NonNull Activity context) {
        super(context);
    }

    /**
     * The "more" tile is recognised by its display name, which must match the name given to it in
     * loadShareApps. Objects.isNull is available from API 24, the level given in RequiresApi.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onAppClicked(int position, AppInfoItem current) {
        if (current.getName().equals(ResourceText.getString(R.string.application_for_more_name))) {
            if (AccountManager.getInstance().needsVip()) {
                // A user without VIP with a non-null installed-app list only gets the limit toast. Everyone
                // else opens ApplicationListActivity with the path under "audioFile".
                if (!Objects.isNull(SelectedAppManager.getSelectedApps())) {
                    ToastUtil.showToast(R.string.toast_add_limit_tips);
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("audioFile", audioPath);
                    intent.putExtras(bundle);
                    intent.setClass(getContext(), ApplicationListActivity.class);
                    getContext().startActivity(intent);
                    dismiss();
                }
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("audioFile", audioPath);
                intent.putExtras(bundle);
                intent.setClass(getContext(), ApplicationListActivity.class);
                getContext().startActivity(intent);
                dismiss();
            }
        } else {
            // For a regular app tile, TutorialDialog on the top activity receives the package and
            // path while PrefsUtil reports the tutorial unseen. Otherwise sending starts directly.
            // Either way this dialog closes.
            if (!PrefsUtil.isTutorialShown()) {
                new TutorialDialog(ActivityUtil.getTopActivity(), true, current.getPackageName(), audioPath).show();
            } else {
                startAutoSendService(current.getPackageName(), audioPath);
            }
            dismiss();
        }
    }

    public ShareAppDialog(@NonNull Activity context, String audioPath) {
        super(context);
        this.audioPath = audioPath;
        this.hostActivity = new WeakReference<>(context);
    }

    /**
     * Static, so it can be called without a dialog instance. It shows a toast, stores the target
     * package in ShareAppUtil, then starts AutoSendService through the application with the path
     * under "filepath".
     */
    public static void  startAutoSendService(String packageName,String filepath) {
        ToastUtil.showToast(R.string.toast_louder_tips);
        ShareAppUtil.setTargetPackage(packageName);
        Context appContext = MainApplication.getInstance().getBaseContext();
        Intent serviceIntent = new Intent(appContext, AutoSendService.class);
        Bundle bundle = new Bundle();
        bundle.putString("filepath", filepath);
        serviceIntent.putExtras(bundle);
        MainApplication.getInstance().startService(serviceIntent);
    }

    /**
     * Must run after the content view is set, since findViews looks up views in it. pageCount
     * rounds up: 13 apps with pageSize 10 gives ceil(1.3) = 2 pages. Each page's AppGridAdapter
     * gets the whole list plus its page index and pageSize.
     */
    public void setupPager() throws PackageManager.NameNotFoundException {
        this.findViews();
        this.loadShareApps();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        pageCount = (int) Math.ceil(shareApps.size() * 1.0 / pageSize);

        pageViews = new ArrayList<View>();
        for (int i = 0; i < pageCount; i++) {
            GridView grid = (GridView) inflater.inflate(R.layout.dialog_gridview_layout, pager, false);
            grid.setAdapter(new AppGridAdapter(getContext(), shareApps, i, pageSize, this));
            pageViews.add(grid);
        }

        pager.setAdapter(new ViewPagerAdapter(pageViews));
        // One dot per page. The first starts selected to match the pager's initial page.
        pointViews = new ImageView[pageCount];
        for (int i = 0; i < pointViews.length; i++) {
            ImageView pointView = new ImageView(getContext());
            if (i == 0)
                pointView.setBackgroundResource(R.drawable.viewpage_selected_display);
            else
                pointView.setBackgroundResource(R.drawable.viewpage_display);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置点点点view的左右边距
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            pointViews[i] = pointView;
            pointContainer.addView(pointViews[i], layoutParams);
        }

        // Registered last, so updatePageIndicator can only run after pointViews is filled.
        pager.addOnPageChangeListener(this);
    }

    public final void findViews() {
        pager = (ViewPager) findViewById(R.id.view_pager);
        pointContainer = (ViewGroup) findViewById(R.id.page_points);
    }

    /**
     * Order is the two fixed apps, then the stored installed apps in reverse order with freshly
     * loaded icons (skipping any no longer installed), then the "more" tile last.
     */
    public final void loadShareApps() throws PackageManager.NameNotFoundException {
        // Rebuilt on each call, so calling it again does not duplicate tiles.
        shareApps = new ArrayList<AppInfoItem>();
        shareApps.add(new AppInfoItem("com.tencent.mobileqq", "QQ", getContext().getDrawable(R.drawable.share_voice_qq)));
        shareApps.add(new AppInfoItem("com.tencent.mm", ResourceText.getString(R.string.wechat), getContext().getDrawable(R.drawable.share_voice_weixin)));
        ArrayList<AppInfoItem> installedApps = new ArrayList<>();
        installedApps = SelectedAppManager.getSelectedApps();
        if (installedApps != null) {
            // Walks from the last index down to 0. A null store skips the loop, leaving 3 tiles
            // (QQ, the second fixed app and "more"), which fit on one page.
            for (int i = installedApps.size() - 1; i >= 0; i--) {
                System.out.println(i);
                try {
                    installedApps.get(i).setIcon(SelectedAppManager.getAppIcon(getContext(), installedApps.get(i).getPackageName()));
                } catch (PackageManager.NameNotFoundException e) {
                    // an app uninstalled since it was added is left out
                    continue;
                }
                shareApps.add(installedApps.get(i));
            }
        }
        // The null package name and this resource name mark the "more" tile that onAppClicked
        // checks for.
        shareApps.add(new AppInfoItem(null, ResourceText.getString(R.string.application_for_more_name),
                getContext().getDrawable(R.drawable.dialog_share_add)));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.dialog_share_app_voice, null);
        setContentView(rootView);
        setCancelable(true);
        // The width is the screen width minus 20, with 10 margin on each side, so the sheet is
        // inset evenly from both edges.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
        params.width = ScreenUtil.getScreenWidth() - 20;
        params.leftMargin = 10;
        params.rightMargin = 10;
        rootView.setLayoutParams(params);
        getWindow().setGravity(Gravity.BOTTOM);

        // A NameNotFoundException here is only printed, and the dialog is still shown.
        try {
            setupPager();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int currentItem) {
        updatePageIndicator(currentItem);
    }

    /**
     * Marks only the dot at currentItem as selected and resets every other dot. This keeps exactly
     * one highlighted dot whichever way the user swipes.
     */
    public final void updatePageIndicator(int currentItem) {
        for (int i = 0; i < pointViews.length; i++) {
            if (i == currentItem) {
                pointViews[i].setBackgroundResource(R.drawable.viewpage_selected_display);
            } else {
                pointViews[i].setBackgroundResource(R.drawable.viewpage_display);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
