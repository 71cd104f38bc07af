package com.transsion.xuanniao.account.center.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;

/** The avatar at the extra "url" full screen; a tap closes it. */
public class PortraitPreviewActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_portrait_preview);
        getActionBar().hide();
        ImageView portrait = findViewById(R.id.portrait);
        Glide.with(getApplicationContext()).load(getIntent().getStringExtra("url"))
                .apply(new RequestOptions().error(R.drawable.xn_portrait_default)).into(portrait);
        portrait.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
