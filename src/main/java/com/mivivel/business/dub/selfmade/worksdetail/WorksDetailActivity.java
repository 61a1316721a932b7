/*
 * Shows a list of the user's works under a black title bar with a back button. A presenter fetches
 * the works, and its callback reads them back with getWorks. It then either hands them to the
 * adapter or, when there are none, hides the scroll container and shows an empty-state image and
 * text.
 */
package com.mivivel.business.dub.selfmade.worksdetail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;

import app.base.FinishCallback;
import app.core.business.dub.selfmade.worksdetail.WorksDetailAdapter;
import app.core.business.dub.selfmade.worksdetail.WorksItem;
import app.core.business.dub.selfmade.worksdetail.WorksDetailPresenter;

import java.util.ArrayList;

public class WorksDetailActivity extends BaseActivity {

    // 获取作品详细信息的presenter
    private WorksDetailPresenter presenter;
    private WorksDetailAdapter adapter;
    private RecyclerView rvWorksDetail;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_detail);

        setLeftButton(R.drawable.nav_back);
        setTopBackground(R.color.colorBlack);
        setTopTitle(R.string.upload_works_detail_title);

        // 初始化presenter
        presenter = new WorksDetailPresenter();

        rvWorksDetail = findViewById(R.id.rv_works_details_list);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvWorksDetail.setLayoutManager(linearLayoutManager);

        adapter = new WorksDetailAdapter(this);

        // 请求列表中的数据
        presenter.requestWorksDetail(new FinishCallback() {
            @Override
            public void onFinish() {
                // The cast requires getWorks to return an ArrayList; any other List implementation
                // throws ClassCastException here.
                ArrayList<WorksItem> works = (ArrayList<WorksItem>) presenter.getWorks();

                // works为null时，显示空状态的图片和文字，并隐藏记录列表
                if (works == null) {
                    ImageView ivNoWorks = findViewById(R.id.iv_new_null);
                    TextView tvNoWorks = findViewById(R.id.tv_new_null);
                    ScrollView svRecord = findViewById(R.id.sv_record);

                    ivNoWorks.setVisibility(View.VISIBLE);
                    tvNoWorks.setVisibility(View.VISIBLE);
                    svRecord.setVisibility(View.GONE);
                } else {
                    // An empty but non-null list also lands here, so the empty-state views are
                    // shown only for null.
                    adapter.setWorks(works); // 设置adapter， 更新ui
                }
            }
        });

        // The adapter already exists before the request starts, so a callback that finishes before
        // this line still fills it, and attaching it here then shows that data.
        rvWorksDetail.setAdapter(adapter);
    }

    @Override
    public void onLeftClick(View v) {
        // The left title-bar button only closes the screen.
        finish();
    }
}
