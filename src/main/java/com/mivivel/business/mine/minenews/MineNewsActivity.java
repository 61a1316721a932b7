/*
 * Shows the user's news list. onCreate sets up the title bar and a vertically stacked
 * RecyclerView, creates the presenter and adapter, then asks the presenter to load news with
 * listCallback. When loading finishes, the callback pulls the list from the presenter and either
 * hands it to the adapter or switches to the empty-state views.
 */
package com.mivivel.business.mine.minenews;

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
import core.app.business.mine.news.MineNewsAdapter;
import core.app.business.mine.news.MineNewsPresenter;

import java.util.ArrayList;

public class MineNewsActivity extends BaseActivity {

    private MineNewsPresenter presenter;
    private RecyclerView rvNews;
    private MineNewsAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_news);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.mine_news);
        setTopBackground(R.color.colorBlack);
        rvNews = findViewById(R.id.rv_news_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvNews.setLayoutManager(linearLayoutManager);
        presenter = new MineNewsPresenter();
        adapter = new MineNewsAdapter(this);
        rvNews.setAdapter(adapter);
        // The request is sent only after the adapter is attached, because listCallback writes into
        // adapter when the presenter reports completion.
        presenter.requestMineNews(listCallback);
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }

    /**
     * Only a null list counts as no data. An empty but non-null list still goes to the adapter, so
     * the empty-state views stay hidden and the scroll view stays visible.
     */
    private FinishCallback listCallback = new FinishCallback() {
        @Override
        public void onFinish() {
            ArrayList<MineNewsItem> list = presenter.getNewsList();
            if (list != null) {
                adapter.setData(list);
            } else {
                TextView tv_new_null = findViewById(R.id.tv_new_null);
                ImageView iv_new_null = findViewById(R.id.iv_new_null);
                ScrollView sv_news = findViewById(R.id.sv_news);
                tv_new_null.setVisibility(View.VISIBLE);
                iv_new_null.setVisibility(View.VISIBLE);
                sv_news.setVisibility(View.GONE);
            }
        }
    };
}
