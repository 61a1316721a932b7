/*
 * Starts an app inside the virtual engine. launch() packs the package name and user id into an
 * intent, and onCreate asks VirtualCore for that app's launch intent. onCreate then starts it or
 * shows a failure toast, and closes in either case.
 */
package com.mivivel.business.realtime.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.app.lib.c.core.VirtualCore;
import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;

import app.core.util.ToastUtil;

/**
 * Opens an app of the space: shows a loading screen, asks the engine for the app's launch intent,
 * starts it and closes.
 */
public class LoadingActivity extends BaseActivity {
    private static final String EXTRA_PACKAGE = "pkg";
    private static final String EXTRA_USER = "userId";

    /**
     * Puts the package and user id under the same keys that onCreate reads back.
     */
    public static void launch(Context context, String pkg, int userId, int mode) {
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.putExtra(EXTRA_PACKAGE, pkg);
        intent.putExtra(EXTRA_USER, userId);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // A missing user id falls back to 0.
        Intent launch = VirtualCore.get().getLaunchIntent(getIntent().getStringExtra(EXTRA_PACKAGE), getIntent().getIntExtra(EXTRA_USER, 0));
        // A null intent means the engine gave no launchable entry for that package and user, so a
        // toast is shown instead.
        if (launch != null) {
            startActivity(launch);
        } else {
            ToastUtil.showToast(R.string.launch_app_fail);
        }
        // finish() runs on both paths, so the loading screen only flashes while the app starts.
        finish();
    }
}
