package com.obnotor.dialectshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.config.Common;
import com.obnotor.dialectshow.entity.DubbingExtraPara;
import com.obnotor.dialectshow.entity.SourceDetailInfo;
import com.obnotor.dialectshow.util.FileUtil;
import com.obnotor.dialectshow.view.DialectShowVideoView;

import java.io.File;

/**
 * 配音预览: plays the clip muted with the take just recorded (dubbingExtraPara.userPath). From
 * here the dub is published (UploadAcitivty; for a two-role dub with a partner from
 * AddCooperActivity), or, when one of two roles was dubbed, the user dubs
 * the other role too: the take goes back to DubbingActivity as "audioPath".
 */
public class DubbingPreviewActivity extends BaseActivity {
    private SourceDetailInfo sourceDetailInfo;
    private DubbingExtraPara dubbingExtraPara;
    private DialectShowVideoView dialectVideoview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dubbing_preview);
        sourceDetailInfo = (SourceDetailInfo) getIntent().getSerializableExtra("sourceDetailInfo");
        dubbingExtraPara = (DubbingExtraPara) getIntent().getSerializableExtra("dubbingExtraPara");

        dialectVideoview = (DialectShowVideoView) findViewById(R.id.dialectVideoview);
        dialectVideoview.setPara(dubbingExtraPara.getVideoPath(), sourceDetailInfo.getVideo_scale(), false,
                dubbingExtraPara.getUserPath());

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        findViewById(R.id.btn_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        // coo_type 1: one of two roles was chosen freely, so the other is still open.
        View btnDubOther = findViewById(R.id.btn_dub_other);
        btnDubOther.setVisibility(dubbingExtraPara.getCoo_type() == 1 ? View.VISIBLE : View.GONE);
        btnDubOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dubOtherRole();
            }
        });
    }

    /**
     * A dub of one of two roles (coo_type 1) is published for a partner, chosen first in
     * AddCooperActivity; UploadAcitivty then shows the partner and sends the invitation.
     */
    private void publish() {
        if (dubbingExtraPara.getCoo_type() == 1 && "0".equals(dubbingExtraPara.getCoo_uid())) {
            startActivityForResult(new Intent(this, AddCooperActivity.class), 1031);
            return;
        }
        Intent intent = new Intent(this, UploadAcitivty.class);
        intent.putExtra("sourceDetailInfo", sourceDetailInfo);
        intent.putExtra("dubbingExtraPara", dubbingExtraPara);
        intent.putExtra("uploadPath", dubbingExtraPara.getUserPath());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1031 && resultCode == RESULT_OK) {
            dubbingExtraPara.setCoo_uid(data.getStringExtra("coo_uid"));
            dubbingExtraPara.setCoo_uname(data.getStringExtra("coo_uname"));
            publish();
        }
    }

    /**
     * DubbingActivity moves the take aside in onRestart, which runs before its onActivityResult,
     * so a copy of the take is returned.
     */
    private void dubOtherRole() {
        File take = new File(Common.TEMP_DIR, "myrole.wav");
        FileUtil.copyfile(new File(dubbingExtraPara.getUserPath()), take, true);
        Intent intent = new Intent();
        intent.putExtra("audioPath", take.getAbsolutePath());
        setResult(RESULT_OK, intent);
        back();
    }

    private void back() {
        dialectVideoview.stopPlayback();
        finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dialectVideoview.onPause();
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
}
