/*
 * Shows a full-width image advert held by AdDialogManager, with a circular countdown that closes
 * it on its own. showAd sets up the window and views first. It goes on only if the manager has a
 * playable file on disk. In that case it reads the target page address from the same manager,
 * loads the image with rounded top corners and starts the countdown. Tapping the image opens that
 * address in MineWebActivity. Tapping either the image or the close icon dismisses the dialog and
 * stops the countdown animation.
 */
package com.brimetix.littlesnail.dialog;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.fenlanor.core.base.BaseDialog;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.GlideLoader;
import com.fenlanor.core.utils.LogUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.Application;
import com.brimetix.littlesnail.others.AdDialogManager;
import com.brimetix.littlesnail.uimine.MineWebActivity;
import com.brimetix.littlesnail.views.CountDowmCircleProgressBar;

import java.io.File;

/**
 * 广告弹出框
 */
public class AdDialog extends BaseDialog implements View.OnClickListener {

    private ImageView iv_close;

    private ImageView iv_ad;

    private CountDowmCircleProgressBar progressBar;

    /**
     * Set in showAd only when an ad file exists; an empty value makes image taps do nothing.
     */
    private String url;

    private Activity activity;

    public AdDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        createDialog(R.layout.dialog_ad, 0);
    }

    public void showAd() {
        initView();

        // When the file is null or missing, nothing is shown, although initView has already run.
        File file = AdDialogManager.getInstance().getPlayableAdFile();
        if (file != null && file.exists()) {
            url = AdDialogManager.getInstance().getAdUrl();
            loadImage(file);
            showDialogAsync();
            progressBar.setProgressColor(ContextCompat.getColor(Application.getInstance(), R.color.black));
            progressBar.setCountTime(5100);
            progressBar.setCountdownProgressListener(new CountDowmCircleProgressBar.OnCountdownProgressListener() {
                @Override
                public void onProgress(int what) {
                    // A value of 0 from the progress bar ends the countdown and closes the dialog
                    // without any user action.
                    if (what == 0) {
                        dismissAndClearCallbacks();
                    }
                }
            });
            progressBar.setProgress(100);
        }
    }

    private void initView() {
        layoutParams.gravity = Gravity.CENTER;
        int width = AppUtils.getScreenSize(activity, false).x - AppUtils.dp2px(60.0F);
        layoutParams.width = width;
        // Height follows an 11:8 image ratio plus 50dp for the bar. For example, a width of 900px
        // gives 900 / 8 = 112 (integer division), then 112 * 11 = 1232, plus 150px at density 3,
        // for 1382px.
        layoutParams.height = width / 8 * 11 + AppUtils.dp2px(50.0F);
        layoutParams.dimAmount = 0.5f;
        layoutParams.windowAnimations = 0;
        iv_close = (ImageView) findView(R.id.img_close);
        iv_ad = (ImageView) findView(R.id.img_ad);

        progressBar = (CountDowmCircleProgressBar) findView(R.id.progress);

        dialog.setOnDismissListener(this);
        dialog.setCanceledOnTouchOutside(false);
        // Back key and outside taps are disabled, so the dialog closes only through the countdown,
        // the close icon or the image.
        dialog.setCancelable(false);

        iv_close.setOnClickListener(this);
        iv_ad.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
            case R.id.img_ad:
                if (v.getId() == R.id.img_ad) {
                    // With no address the tap returns early, leaving the dialog open and the
                    // countdown running.
                    if (TextUtils.isEmpty(url)) {
                        LogUtil.e("AdHttpUtil", "没有广告 H5 url 为空，不跳转");
                        return;
                    }
                    // Started from the application context, not the activity, so in a new task.
                    Intent intent = new Intent(Application.getInstance(), MineWebActivity.class);
                    intent.putExtra("url", url);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Application.getInstance().startActivity(intent);
                }
                dismissAndClearCallbacks();
                progressBar.stopAnim();
                break;
        }
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    private void loadImage(File file) {
        GlideLoader.loadTopCorner(15, file, iv_ad);
    }
}
