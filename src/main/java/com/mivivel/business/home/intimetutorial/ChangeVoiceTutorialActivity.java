/*
 * Shows a tutorial screen. The back icon closes it, and the button opens VideoTutorialActivity
 * with the tutorial video address from UserInfoManager, passed under the "url" extra.
 */
package com.mivivel.business.home.intimetutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.jyvoice.elite.R;
import com.mivivel.base.BaseActivity;

import app.core.user.UserInfoManager;

public class ChangeVoiceTutorialActivity extends BaseActivity {

    private Button btnLookVideo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_voice);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        btnLookVideo = findViewById(R.id.btn_look_video);
        btnLookVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The address is read when the button is tapped, not when the screen is created,
                // so each tap sends the value UserInfoManager holds at that moment.
                Intent intent = new Intent(ChangeVoiceTutorialActivity.this, VideoTutorialActivity.class);
                Bundle bundle = new Bundle();
                // The key "url" must match the one VideoTutorialActivity reads with getString.
                bundle.putString("url", UserInfoManager.getInstance().getTutorialVideoUrl());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void onBackClick(View view) {
        // finish() ends only this screen and returns to the activity that started it.
        this.finish();
    }

}
