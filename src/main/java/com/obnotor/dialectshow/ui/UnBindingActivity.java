/*
 * Screen that shows which social account is bound for the platform named by the "type" extra
 * ("qzone", "sina" or "weixin") and unbinds it when tapped. onCreate calls initData first, because
 * setToolBar and initView both read type and initView also reads the account through mShare.
 * setListener runs last, because it needs the unbinding view that initView looks up.
 */
package com.obnotor.dialectshow.ui;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.config.Param;
import com.obnotor.dialectshow.sns.Share;

public class UnBindingActivity extends com.obnotor.dialectshow.ui.BaseActivity {

    public Share mShare;
    private Toolbar toolbar;
    private TextView bindingName;
    private TextView unbinding;
    private String type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbinding);
        initData();
        setToolBar();
        initView();
        setListener();
    }

    private void initData(){
        mShare = Share.getInstance(this, mDialectShowApplication);
        type = getIntent().getStringExtra("type");
    }

    private void setToolBar(){
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        // A type other than these three names leaves the toolbar title unset here, and it also
        // leaves the binding label untouched in initView.
        if(type.equals("qzone")){
            toolbar.setTitle(getString(R.string.tecentweibo));
        }else if(type.equals("sina")){
            toolbar.setTitle(getString(R.string.sinaweibo));
        }else if(type.equals("weixin")){
            toolbar.setTitle(getString(R.string.weixin));
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.all_arrow_left_white);
        toolbar.setNavigationContentDescription("back");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView(){
        bindingName = (TextView) findViewById(R.id.bingdingname);
        unbinding = (TextView) findViewById(R.id.unbinding);
        if(type.equals("qzone")){
            // The label is the already-bound prefix string followed by the account name that Share
            // returns for that platform.
            bindingName.setText(getResources().getString(R.string.alreadybinded)+mShare.getSnsUser("qzone"));
        } else if(type.equals("sina")){
            bindingName.setText(getResources().getString(R.string.alreadybinded)+mShare.getSnsUser("sina"));
        } else if(type.equals("weixin")){
            bindingName.setText(getResources().getString(R.string.alreadybinded)+mShare.getSnsUser("weixin"));
        }

    }

    private void setListener(){
        unbinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast follows straight after snsUnBind returns, and no result from it is
                // checked before success is reported.
                mShare.snsUnBind(type);
                Toast.makeText(UnBindingActivity.this, R.string.unbindingsuccess, Toast.LENGTH_LONG).show();
                // Sets the shared Param.isPersonal flag before closing, as VideoPreviewActivity
                // also does after a successful delete.
                Param.isPersonal = true;
                finish();
            }
        });
    }
}
