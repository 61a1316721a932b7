/*
 * Shows a list of app entries the user can clone, a list of apps already installed in VirtualCore
 * for user 0 with an uninstall action, and a search box that filters the entries. onViewCreated
 * wires the views and both AppGridAdapter instances to one shared listener, then starts a
 * SelectAppPresenterImpl built with this view and the optional source file from the arguments.
 * showLoading and showApps switch between the progress bar and the scroll layout, and searchApps
 * reads that visibility to refuse searches while loading. Installing an entry or a picked APK runs
 * synchronously and then finishes the host activity.
 */
package app.clone.select;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lib.c.core.VirtualCore;
import com.app.remote.InstalledAppInfo;
import com.jyvoice.elite.R;
import com.mivivel.business.realtime.base.DragSelectRecyclerView;
import com.mivivel.business.realtime.model.AppInfoLite;

import app.main.business.clone.presenter.BaseCloneFragment;
import app.main.business.clone.presenter.SelectAppPresenterImpl;
import app.main.business.clone.presenter.SelectAppPresenter;
import app.main.business.clone.presenter.SelectAppView;
import app.main.business.clone.model.AppEntry;
import shared.core.module.launcher.model.AppInstaller;
import shared.core.module.launcher.model.AppItem;
import shared.core.module.launcher.model.InstalledAppItem;
import shared.core.module.launcher.loader.AppInstallChecker;
import app.main.business.clone.widget.ListDividerDecoration;
import app.core.util.ToastUtil;
import com.blankj.utilcode.util.KeyboardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 双开内添加app界面
 */
public class SelectAppFragment extends BaseCloneFragment<SelectAppPresenter> implements SelectAppView {

    public EditText searchInput;
    public NestedScrollView scrollLayout;
    public LinearLayout alreadyAddTitleBar;
    public RecyclerView alreadyAddList, resultList;
    public AppGridAdapter selectAppAdapter, resultAdapter;
    /**
     * Reused for every search: cleared first, filled with entries from selectAppAdapter's list,
     * then handed to resultAdapter.
     */
    public List<AppEntry> searchResults = new ArrayList<>();
    /*
        公共item操作监听对象
     */
    public AppGridAdapter.AppActionListener adapterListener = new AppGridAdapter.AppActionListener() {

        @Override
        public void onInstall(AppEntry item, int position) {
            // Entries already installed stop here with a toast, so nothing is installed, the
            // activity is not finished and the selection is not toggled.
            if (AppInstallChecker.isInstalled(item)) {
                ToastUtil.showToast(R.string.install_already_have);
                return;
            }
            // installApps takes a list, so the one tapped entry is wrapped in a one-element list
            // of AppInfoLite.
            ArrayList<AppInfoLite> selectItems = new ArrayList<>(1);
            selectItems.add(new AppInfoLite(item.packageName, item.path, item.fastOpen, item.requestedPermissions));
            if (selectItems.size() > 0) {
                String name = selectItems.get(0).path;
                runThenFinish(() -> installApps(selectItems), name);
            }
            // This runs after runThenFinish has already asked the activity to finish. Search
            // results are the same entries taken from selectAppAdapter's list, so the index lookup
            // also finds an entry tapped in the results list.
            selectAppAdapter.toggleSelected(selectAppAdapter.getList().indexOf(item));
        }

        @Override
        public boolean onSelect(int position) {
            // Both adapters use this listener. The search results take the main list's place on
            // screen, so while they show, the click came from resultAdapter.
            return (resultList.getVisibility() == View.VISIBLE ? resultAdapter : selectAppAdapter).isIndexSelectable(position);
        }
    };

    public List<AppItem> installedItems;
    public AppListAdapter installedAdapter;

    @Override
    public void setPresenter(SelectAppPresenter presenter) {
        this.presenter = presenter;
    }

    public DragSelectRecyclerView selectAppRecycler;//所有apk列表的RecyclerView
    public ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // Inflated with a null parent, so the layout params on the layout's root element are not
        // applied.
        return inflater.inflate(R.layout.fragment_list_app, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // selectAppAdapter is only assigned in onViewCreated, so saving state here relies on the
        // view having been created first.
        super.onSaveInstanceState(outState);
        //保存状态
        selectAppAdapter.saveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //View初始化
        searchInput = view.findViewById(R.id.et_search_input);
        scrollLayout = view.findViewById(R.id.sv_data_layout);
        alreadyAddTitleBar = view.findViewById(R.id.ll_already_add_title_bar);
        alreadyAddList = view.findViewById(R.id.rv_already_list);
        resultList = view.findViewById(R.id.rv_result_list);
        selectAppRecycler = view.findViewById(R.id.select_app_recycler_view);
        progressBar = view.findViewById(R.id.select_app_progress_bar);
        //设置适配器
        selectAppRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // The file comes from the arguments and is null when none was given. The presenter and
        // resultAdapter receive the same value.
        selectAppAdapter = new AppGridAdapter(getActivity(), getSelectFromFile());
        selectAppRecycler.setAdapter(selectAppAdapter);
        selectAppRecycler.addItemDecoration(new ListDividerDecoration(getActivity(), R.dimen.list_divider));
        selectAppRecycler.setNestedScrollingEnabled(false);

        selectAppAdapter.setSelectionListener(adapterListener);

        // start() begins loading. The list and progress bar change through the showLoading and
        // showApps callbacks on this view.
        SelectAppPresenterImpl presenter = new SelectAppPresenterImpl(getActivity(), this, getSelectFromFile());
        presenter.start();

        /*
            已添加list
         */
        loadInstalledApps();


        bindSearchInput();

        /*
            结果list
         */
        {
            resultAdapter = new AppGridAdapter(getActivity(), getSelectFromFile());
            resultList.setLayoutManager(new GridLayoutManager(getActivity(), 1));
            resultList.addItemDecoration(new ListDividerDecoration(getActivity(), R.dimen.list_divider));
            resultList.setAdapter(resultAdapter);

            resultAdapter.setSelectionListener(adapterListener);
        }
    }

    /**
     * Builds a new item list and a new adapter on every call, so calling it again after an
     * uninstall replaces the whole installed list.
     */
    public final void loadInstalledApps() {
        List<InstalledAppInfo> packageList;
        installedItems = new ArrayList<>();
        installedItems.clear();
        try {
            packageList = VirtualCore.get().getInstalledApps(0);
            for (InstalledAppInfo info : packageList) {
                InstalledAppItem item = new InstalledAppItem(getContext(), info);
                // Only apps that VirtualCore reports as installed for user 0 are shown, even among
                // those getInstalledApps returned.
                if (VirtualCore.get().isAppInstalledAsUser(0, info.packageName)) {
                    installedItems.add(item);
                }
            }
        } catch (Exception e) {
        }
        installedAdapter = new AppListAdapter(getContext(), installedItems);
        LinearLayoutManager alreadyAddLayoutManager = new LinearLayoutManager(getContext());
        alreadyAddList.setLayoutManager(alreadyAddLayoutManager);
        alreadyAddList.setAdapter(installedAdapter);
        alreadyAddList.setNestedScrollingEnabled(false);
        installedAdapter.setOnUninstallClickListener(item -> confirmUninstall(item));
        // The title bar is hidden when no installed app was found, including after a failure.
        alreadyAddTitleBar.setVisibility(installedItems.size() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        scrollLayout.setVisibility(View.GONE);
    }

    @Override
    public void showApps(List<AppEntry> items) {
        selectAppAdapter.setList(items);
        // A new list arrives, so drag selection is switched off and the selection at index 0 is
        // cleared.
        selectAppRecycler.setDragSelectActive(false, 0);
        selectAppAdapter.setSelected(0, false);
        progressBar.setVisibility(View.GONE);
        scrollLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null when there are no arguments or the key is absent. newInstance writes the key
     * only for a non-null file.
     */
    public final File getSelectFromFile() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String path = bundle.getString("key_select_from");
            if (path != null) {
                return new File(path);
            }
        }
        return null;
    }

    /**
     * The runnable runs on the calling thread before finishActivity, so the install call returns
     * before the activity is asked to finish.
     */
    public final void runThenFinish(Runnable runnable, String pkg) {
        if (runnable != null) {
            runnable.run();
        }
        finishActivity();
    }

    public final void bindSearchInput() {
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchApps(searchInput.getText().toString().trim());
                }
                // Returning true for every action consumes all editor actions, not only search.
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only handles an OK result for request code 1; other results are passed only to super.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (getActivity() == null) {
                return;
            }
            Uri uri = data.getData();
            // Null when the URI cannot be resolved to a file path. In that case nothing is
            // installed and the activity stays open.
            String path = getFilePathFromUri(getActivity(), uri);
            if (path == null) {
                return;
            }
            runThenFinish(() -> installFromPath(path), path);
        }
    }

    public final void confirmUninstall(AppItem item) {
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.uninstall_title))
                .setMessage(getString(R.string.uninstall_content, item.getName()))
                .setPositiveButton(R.string.yes, (di, which) -> doUninstall(item, di, which))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * The row leaves the adapter before the uninstall is attempted; if uninstallPackage throws,
     * the list is loaded again and shows the app still installed. The cast holds because
     * loadInstalledApps only adds InstalledAppItem.
     */
    private void doUninstall(final AppItem item, DialogInterface di, int which) {
        try {
            installedAdapter.removeItem(item);
            VirtualCore.get().uninstallPackage(((InstalledAppItem) item).packageName);
            loadInstalledApps();
        } catch (Throwable e) {
            e.printStackTrace();
            loadInstalledApps();
        }
    }

    /*
        搜索apps
     */
    public final void searchApps(String key) {
        // After showLoading, scrollLayout is GONE and resultList is not yet visible, so a search
        // at that point only shows a toast. Once results have been shown, searching again is
        // allowed.
        if (scrollLayout.getVisibility() != View.VISIBLE && resultList.getVisibility() != View.VISIBLE) {
            ToastUtil.showToast("请等待加载完成");
            return;
        }
        if (TextUtils.isEmpty(key)) {
            ToastUtil.showToast("请输入内容");
            return;
        }
        searchResults.clear();
        // Filters the full main list each time, not the previous results, so a new key always
        // searches all entries.
        List<AppEntry> appEntries = selectAppAdapter.getList(); // data source

        // 过滤
        for (AppEntry appEntry : appEntries) {
            // Case-insensitive substring match: key "cha" matches an entry named "Chat".
            if (appEntry.name.toString().toLowerCase().contains(key.toLowerCase())) {
                searchResults.add(appEntry);
            }
        }
        // 是否有结果
        if (searchResults.size() == 0) {
            ToastUtil.showToast("没有结果");
            return;
        }
        resultAdapter.setList(searchResults);
        // The results replace the main list on screen. No method in this class hides resultList
        // again.
        resultList.setVisibility(View.VISIBLE);
        scrollLayout.setVisibility(View.GONE);
        //隐藏键盘
        KeyboardUtils.hideSoftInput(searchInput);
    }

    private void installApps(ArrayList<AppInfoLite> selects) {
        Activity activity = getActivity();
        // Without an attached activity nothing is installed and no result is set.
        if (activity == null) {
            return;
        }
        AppInstaller.install(activity, selects);
        // Sets RESULT_OK on the activity, which runThenFinish then finishes.
        activity.setResult(Activity.RESULT_OK);
    }

    private void installFromPath(String path) {
        // No null check is made here because onActivityResult checks getActivity before scheduling
        // this call.
        AppInstaller.installApk(getActivity(), path);
        getActivity().setResult(Activity.RESULT_OK);
    }

    /**
     * Stores the file path under the key that getSelectFromFile reads. A null file leaves the
     * arguments empty, so getSelectFromFile returns null.
     */
    public static SelectAppFragment newInstance(File extra) {
        Bundle args = new Bundle();
        if (extra != null) {
            args.putString("key_select_from", extra.getPath());
        }
        SelectAppFragment fragment = new SelectAppFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Content URIs are looked up through the _data column, file URIs return their path directly,
     * and every other scheme, or a null URI, gives null.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        final String docScheme = "content";
        Cursor cursor = null;
        if (docScheme.equalsIgnoreCase(uri.getScheme())) {
            final String columnDisplayName = "_data";
            String[] projection = {columnDisplayName};
            String path = null;

            try {
                // A null cursor or a missing _data column throws here. The empty catch turns that
                // into a null result.
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow(columnDisplayName);

                // An empty cursor falls through to the final return null.
                if (cursor.moveToFirst()) {
                    path = cursor.getString(columnIndex);
                    return path;
                }
            } catch (Exception e) {
            } finally {
                // Runs on every exit, including the early return of the path, so the cursor is
                // always closed once it was opened.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }
}
