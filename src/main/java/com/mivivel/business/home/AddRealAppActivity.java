/*
 * Hosts a fragment-backed pager of app choices and rebuilds that pager when a runtime permission
 * request comes back with at least one grant. The back icon goes through onBackPressed, and the
 * toolbar home item finishes the activity directly.
 */
package com.mivivel.business.home;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;

import shared.core.module.clone.pager.AddAppPagerAdapter;

/**
 * Screen for picking apps to add. The caller starts it for a result with request code 5, and the
 * pager content comes from AddAppPagerAdapter.
 */
public class AddRealAppActivity extends BaseActivity {

    private ViewPager mViewPager;

    public static void gotoListApp(Activity activity) {
        Intent intent = new Intent(activity, AddRealAppActivity.class);
        activity.startActivityForResult(intent, 5);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_real_app);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        mViewPager = findViewById(R.id.clone_app_view_pager);
        // The adapter is given this activity's support FragmentManager, so the pager's fragments
        // belong to this activity.
        mViewPager.setAdapter(new AddAppPagerAdapter(getSupportFragmentManager()));
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // One grant is enough to rebuild the adapter. requestCode and the permission names are not
        // checked, so a grant for any request reloads the pages. An empty grantResults array
        // leaves the pager as it is.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                mViewPager.setAdapter(new AddAppPagerAdapter(getSupportFragmentManager()));
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up/home item calls finish() directly, while the iv_back icon goes through
        // onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
