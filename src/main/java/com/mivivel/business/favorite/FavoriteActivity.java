/*
 * Shows the user's favorite voice packs in a four-column grid, plus a count of favorite voice
 * details, both read from FavoriteStorage. The count is set in onCreate and again in each
 * onResume. The grid's layout manager and adapter are rebuilt on every resume, so coming back from
 * another screen picks up storage changes. Tapping a grid item opens IxmeLinDetailActivity with
 * the item as JSON. The adapter's add action closes this screen with RESULT_OK, and the
 * favorite-voice row opens PackageVoiceActivity.
 */
package com.mivivel.business.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.favorite.packagevoice.PackageVoiceActivity;
import com.mivivel.business.ixrilio.anchor.VoicePackAnchorItem;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailActivity;

import app.json.parser.JsonUtils;
import app.core.resource.ResourceText;
import app.voicepack.favorite.FavoriteAnchorAdapter;
import app.voicepack.favorite.FavoriteStorage;

import java.util.ArrayList;

public class FavoriteActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backBtn;
    private RecyclerView lvFavoritePackage;
    private FavoriteAnchorAdapter adapter;
    private TextView tvFavoriteDetailSize;
    private LinearLayout rlFavoriteVoice;
    private static boolean isExpandable = true;
    public static final int FAVORITE_REQUEST_CODE = 100;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        backBtn = findViewById(R.id.iv_back);
        backBtn.setOnClickListener(this::onBackClick);
        lvFavoritePackage = findViewById(R.id.lv_favorite_package);
        tvFavoriteDetailSize = findViewById(R.id.tv_favorite_detail_size);
        // tvFavoriteDetailSize must already be looked up here, because setFavoriteVoiceCount
        // writes into it straight away.
        setFavoriteVoiceCount();
        rlFavoriteVoice = findViewById(R.id.rl_favorite_voice);
        rlFavoriteVoice.setOnClickListener(this);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Called from onResume, so each resume replaces the previous adapter with a fresh read of
     * storage. A null list from storage becomes an empty list, so the adapter always receives a
     * list.
     */
    private void initRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        lvFavoritePackage.setLayoutManager(layoutManager);
        ArrayList<VoicePackAnchorItem> items = FavoriteStorage.getFavoriteAnchors();
        if (items == null) {
            items = new ArrayList<>();
        }
        adapter = new FavoriteAnchorAdapter(this, items);
        adapter.setOnItemClickListener(new FavoriteAnchorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VoicePackAnchorItem item) {
                Intent intent = new Intent(FavoriteActivity.this, IxmeLinDetailActivity.class);
                Bundle bundle = new Bundle();
                // The item travels as the JSON string under the key "item".
                bundle.putString("item", JsonUtils.toJson(item));
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onAddClick() {
                // The caller that started this screen for a result gets RESULT_OK with an empty
                // intent, and then this screen closes.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        lvFavoritePackage.setAdapter(adapter);
    }

    private void setFavoriteVoiceCount() {
        // A null details list counts as zero; with three stored details, the favorite_voice_count
        // format string receives 3.
        int favoriteSize = 0;
        if (FavoriteStorage.getFavoriteDetails() != null) {
            favoriteSize = FavoriteStorage.getFavoriteDetails().size();
        }
        tvFavoriteDetailSize.setText(String.format(ResourceText.getString(R.string.favorite_voice_count), favoriteSize));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_favorite_voice) {
            Intent intent = new Intent(this, PackageVoiceActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here as well as in onCreate keeps the count and grid current after
        // PackageVoiceActivity or the detail screen has changed favorites.
        setFavoriteVoiceCount();
        initRecyclerView();
    }
}
