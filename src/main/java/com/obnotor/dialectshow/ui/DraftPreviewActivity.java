/*
 * Plays a saved draft's video in a DialectShowVideoView and closes on a tap or the back key. The
 * Draft comes from the "draft" intent extra, and the activity's pause, resume and destroy are
 * forwarded to the view.
 */
package com.obnotor.dialectshow.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.entity.Draft;
import com.obnotor.dialectshow.view.DialectShowVideoView;

public class DraftPreviewActivity extends Activity {
    DialectShowVideoView dialectVideoview;
    FrameLayout video_container;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draft_preview);

        // The extra is required; its video path, scale and user path configure the view.
        Draft draft = (Draft) getIntent().getSerializableExtra("draft");
        dialectVideoview = (DialectShowVideoView) findViewById(R.id.dialectVideoview);
        dialectVideoview.setPara(draft.getVideoPath(),draft.getVideo_scale(),false,draft.getUserPath());

        video_container = (FrameLayout) findViewById(R.id.video_container);
        video_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

	}

    @Override
    protected void onPause() {
        super.onPause();
        dialectVideoview.onPause();
    }

    /**
     * Shared by the tap and the back key: playback is stopped before the activity finishes.
     */
    private void back(){
        dialectVideoview.stopPlayback();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        dialectVideoview.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialectVideoview.onDestroy();
    }

    @Override
    public void onBackPressed() {
        back();
    }
}
