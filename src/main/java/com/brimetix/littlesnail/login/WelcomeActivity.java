/*
 * Shows a four-page welcome guide and then hands off to the login screen. Views are inflated,
 * looked up, filled with images and wired to one shared click handler, so the skip label and a tap
 * outside the banner lead to the same exit.
 */
package com.brimetix.littlesnail.login;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.BaseActivity;
import com.brimetix.littlesnail.views.SimpleGuideBanner;

public class WelcomeActivity extends BaseActivity {

    private SimpleGuideBanner banner;
    private TextView skipView;

    @Override
    public void initView() {
        setContentView(R.layout.sign_activity_welcome);
    }

    @Override
    public void initData() {
        // findViewById only finds these views once initView has set the layout, so this must run
        // after it.
        banner = findViewById(R.id.banner);
        skipView = findViewById(R.id.tv_jump);
    }

    @Override
    public void initListener() {
        // Images are added in the order they should appear, and all of them are added before
        // showBanner.
        banner.addItemData(R.mipmap.welcome_bg1);
        banner.addItemData(R.mipmap.welcome2);
        banner.addItemData(R.mipmap.welcome3);
        banner.addItemData(R.mipmap.welcome4);
        banner.showBanner();
        banner.setIndicatorHeight(100.0F);

        // Skipping or tapping outside the banner closes it and opens the login screen
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                banner.setCloseBanner(true);
                Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                startActivity(intent);
                // Finishing the welcome screen takes it off the back stack, so pressing Back from
                // login does not bring the guide back.
                finish();
            }
        };
        skipView.setOnClickListener(clickListener);
        banner.setOutSideOnClickListener(clickListener);
    }

}
