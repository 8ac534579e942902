/*
 * Checks the server for a newer build, walks the user through an update prompt, an optional
 * mobile-data warning and a download dialog, then opens the installer once the APK's MD5, package
 * name and signing certificates match. checkUpdate sends the request, and its success handler sets
 * filePrefix before calling showUpdateDialog. The update button asks PermissionHelper for storage
 * access, then downloadOrConfirm opens showDownloadDialog, either directly or after
 * showNotWifiDialog. All steps share the singleton's fields: filePrefix and downloadDir name the
 * local file, dialog, progressBar, actionButtonText and titleText belong to the latest download
 * dialog, and downloadProgress and md5Retried track the running download.
 */
package com.brimetix.littlesnail.others;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlanor.core.http.EventBusBean;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.HttpFileCallBack;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.AppUtils;
import com.fenlanor.core.utils.EncryptUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.ZghlUtil;
import com.fenlanor.core.widget.LoadingDialog;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.uimine.beans.UpDateInfo;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 更新类
 * 检查最新版本，并显示下载进度
 */

public class AppUpdater {

    /**
     * Created lazily by getInstance; all state below lives in this one object, so a second update
     * flow overwrites the views and flags of the first.
     */
    private static AppUpdater instance;
    /**
     * Name of the APK file inside downloadDir. handleUpdateInfo replaces it with the server's
     * version, so it must run before any download or install step for the name to match the
     * advertised build.
     */
    String filePrefix = "LittleSnail_v";
    String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DownLoad/"; // 下载路径
    /**
     * Last fraction (0.0 to 1.0) that was drawn on the progress bar; inProgress compares each new
     * report against it.
     */
    float downloadProgress = 0.0f;
    private AlertDialog dialog;
    private ProgressBar progressBar;
    private TextView actionButtonText;    // 取消 or 立即更新按钮
    private TextView titleText;    // 下载标题
    /**
     * Cleared each time showDownloadDialog starts a download, so each download dialog allows at
     * most one re-download after an MD5 mismatch.
     */
    private boolean md5Retried = false;    // 本次下载是否已因md5不符重新下载过

    /**
     * synchronized so that concurrent first calls cannot create two instances.
     */
    public final static synchronized AppUpdater getInstance() {
        if (instance == null) {
            instance = new AppUpdater();
        }
        return instance;
    }

    /**
     * 检查更新
     *
     * @param activity 当前页面
     * @param isTips   是否显示loading
     */
    public void checkUpdate(final Activity activity, final boolean isTips) {
        // When isTips is false the check runs silently: no loading dialog appears, and a failed
        // request shows nothing.
        if (isTips){
            LoadingDialog.showLoadingWithMessage(activity, "");
        }

        String url = ApiUrls.BASE_URL + "/v1/api/update";
        Map<String, String> params = new HashMap<>();
        params.put("type", "android");
        // Sends the installed version code; the success handler treats any non-null body as an
        // available update, so the server decides whether one exists.
        params.put("version", "" + AppUtils.getAppVersionCode());

        // The activity is the request tag, and this callback drives the UI steps below on success
        // or failure.
        OkHttpUtil.getInstance().request(activity, OkHttpUtil.GET, ApiUrls.UPDATE_URL, params, new HttpCallBack<UpDateInfo>() {
            @Override
            public void onSuccess(Object tag, int responseHttpCode, UpDateInfo upDateInfo) {
                handleUpdateInfo(tag, responseHttpCode, upDateInfo);
            }

            public void handleUpdateInfo(Object tag, int responseHttpCode, UpDateInfo info) {
                LoadingDialog.hideLoading();

                if (info != null) {
                    // An update is forced only when apk_urgent is exactly "1"; any other value,
                    // including null, gives an optional update.
                    boolean isUpdateForce = TextUtils.equals(info.getApk_urgent(), "1");
                    filePrefix = "LittleSnail_v" + info.getApk_version();
                    // Integer division truncates: 15,728,640 bytes gives 15 and "15MB", while
                    // 1,500,000 bytes gives 1 and "1MB".
                    int sizeMB = info.getApk_size() / 1024 / 1024;
                    showUpdateDialog(activity, isUpdateForce, info.getApk_version(), sizeMB + "MB",
                            info.getApk_desc(), info.getApk_url(), info.getApk_file_md5());
                }
            }

            @Override
            public void onFail(Object tag, int responseHttpCode, String errorMsg) {
                // Only a user-started check showed the loading dialog, so only that case hides it;
                // the error goes to EventBus subscribers rather than being displayed here.
                if (isTips){   // 点击检查新版本
                    LoadingDialog.hideLoading();
                    EventBus.getDefault().post(new EventBusBean<>(0, 10004, errorMsg));
                }
            }
        });
    }

    /**
     * 显示版本更新信息
     */
    private void showUpdateDialog(final Activity context, final boolean isUpdateforce, final String version,
                                  final String size, String info, final String url, final String md5) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_msg, null);       // 自定义布局

        AlertDialog alertDialog = builder.setView(view).create();
        // Outside touches never close the prompt; for a forced update, setCancelable(false) also
        // blocks the back key.
        alertDialog.setCanceledOnTouchOutside(false);
        if (isUpdateforce) {
            alertDialog.setCancelable(false);
            // The search key is consumed so it cannot interrupt a forced prompt; every other key
            // falls through to the default handling.
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {  // 禁止搜索按钮
                        return true;
                    }
                    return false;
                }
            });
        }
        // 内容
        TextView titleTextView = view.findViewById(R.id.text_version);    // 版本
        TextView sizeTextView = view.findViewById(R.id.text_size);        // 大小
        TextView msgTextView = view.findViewById(R.id.text_msg);          // 内容
        TextView btnUpdateImageView = view.findViewById(R.id.text_update_now);  // 现在更新
        TextView btnLaterImageView = view.findViewById(R.id.text_update_latter);//  稍后更新
        View lineView = view.findViewById(R.id.line);

        titleTextView.setText(version);
        sizeTextView.setText(size);

        msgTextView.setText(Html.fromHtml(info));
        msgTextView.setText(info);

        // Storage permission comes first because the APK is written to external storage. On
        // denial, PermissionHelper shows its own toast or settings dialog and nothing is
        // downloaded.
        btnUpdateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 请求权限，安装app时写外存
                PermissionHelper.getInstance().requestStorageWithCallback(context,
                        new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions) {
                                // 判断是否Wifi连接
                                downloadOrConfirm(context, version, size, url, md5);

                                // A forced prompt stays open behind the download dialog, so the
                                // user cannot go back to the app without updating.
                                if (null != alertDialog && !isUpdateforce) {
                                    alertDialog.dismiss();
                                }
                            }
                        });
            }
        });
        btnLaterImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != alertDialog) {
                    alertDialog.dismiss();
                }
            }
        });
        // In forced mode the update button is the only choice, restyled to fill the space of the
        // hidden button and divider.
        if (isUpdateforce) {
            btnLaterImageView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            btnUpdateImageView.setBackgroundResource(R.drawable.main_btn_bg2);
        }

        alertDialog.show();
    }

    /**
     * Wi-Fi goes straight to the download; any other connection first asks for confirmation,
     * quoting the size string.
     */
    private void downloadOrConfirm(Context context, String version, String size, String url, String md5){
        if (ZghlUtil.isWifiConnected()) {
            showDownloadDialog(context, version, size, url, md5);
        } else {
            showNotWifiDialog(context, version, size, url, md5);
        }
    }

    private void showNotWifiDialog(Context context, String version, String size, String url, String md5) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_not_wifi, null);

        AlertDialog alertDialog = builder.setView(view).create();
        alertDialog.setCanceledOnTouchOutside(false);
        // 修改样式
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // A new LayoutParams object replaces the window's attributes, with only the vertical
        // offset set on it.
        wlp.y = -240; // 距离底部距离
        window.setAttributes(wlp);

        TextView infoTextView = view.findViewById(R.id.text_msg2);
        TextView btnCancelTextView = view.findViewById(R.id.text_cancel);
        TextView btnContinueTextView = view.findViewById(R.id.text_continue);

        // With a size of "15MB", the text reads as the download_need string, then "15MB", then the
        // download_flow string.
        infoTextView.setText(context.getResources().getString(R.string.download_need) +
                size + context.getResources().getString(R.string.download_flow));   // 本次更新将产生流量xxMB,是否继续
        // Continue opens the download dialog, then closes this warning; cancel just closes it and
        // nothing is downloaded.
        btnContinueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownloadDialog(context, version, size, url, md5);
                if (null != alertDialog) {
                    alertDialog.dismiss();
                }
            }
        });
        btnCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != alertDialog) {
                    alertDialog.dismiss();
                }
            }
        });

        alertDialog.show();
    }

    private void downloadApk(final Context context, final String version, final String size,
                             final String url, final String md5) {
        // verifyAndInstall 中如果本地有这个文件(且md5相等)则直接安装
        if (verifyAndInstall(context, filePrefix, downloadDir, md5.toUpperCase())) {
            // Marks the dialog complete, so the action button installs again if the user comes
            // back from the installer.
            updateProgress(context, 100);
            actionButtonText.setText(context.getResources().getString(R.string.update_now)); //立即更新
        } else {
            // The context is also the tag that the dialog's cancel button uses to stop this
            // download.
            OkHttpUtil.getInstance().download(context, url, downloadDir, filePrefix, new HttpFileCallBack() {
                @Override
                public void onSuccess(Object tag, int responseHttpCode, File file) {
                    LogUtil.e("download", "onSuccess");

                    // 校验md5
                    String fileMd5 = EncryptUtil.encryptMD5File2String(file);
                    LogUtil.e("md5", "net md5:" + md5.toLowerCase() + "  fileMd5:" + fileMd5);
                    // On a first mismatch the download starts again with the same arguments; a
                    // second mismatch reports failure.
                    if (TextUtils.equals(md5.toUpperCase(), fileMd5)) {
                        // Besides the MD5, this checks the package name and signing certificates
                        // before opening the installer; if they differ, the file is deleted.
                        verifyAndInstall(context, filePrefix, downloadDir, md5.toUpperCase());
                    } else if (!md5Retried) {   // 重新下载apk
                        md5Retried = true;
                        downloadApk(context, version, size, url, md5);
                    } else {
                        setDownloadTitle(context.getResources().getString(R.string.download_fail));  // 下载失败
                    }
                }

                @Override
                public void onFail(Object tag, int responseHttpCode, String errorMsg) {
                    LogUtil.e("download", "onFail");
                    // 下载失败
                    setDownloadTitle(context.getResources().getString(R.string.download_fail));  // 下载失败
                }

                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);
                    // 只刷新有变化的值
                    if (progress == 0.0F || progress - downloadProgress > 0.01 || progress == 1.0) {
                        downloadProgress = progress;
                        Log.e("download progress", total + "    " + progress);
                        updateProgress(context, (int) (progress * 100));
                    }
                }
            });
        }
    }

    // 下载apk dialog
    private void showDownloadDialog(final Context context, final String version, final String size,
                                    final String url, final String md5) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_download, null);

        // Kept in fields so updateProgress, setDownloadTitle and the download callbacks can reach
        // this dialog after this method returns.
        dialog = builder.setView(view).create();
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.y = -240; // 距离底部距离
        window.setAttributes(wlp);

        TextView textSize = view.findViewById(R.id.text_size);
        progressBar = view.findViewById(R.id.progress);  // 进度条
        actionButtonText = view.findViewById(R.id.text_btn);   // 取消 or 完成按钮
        titleText = view.findViewById(R.id.text_title);

        textSize.setText(size);

        actionButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 100 the download has reported completion, so the button re-runs verification
                // and opens the installer. Below 100 it acts as cancel: it stops the request
                // tagged with this context and closes the dialog.
                if (progressBar.getProgress() == 100) {
                    verifyAndInstall(context, filePrefix, downloadDir, md5.toUpperCase());
                } else {
                    OkHttpUtil.getInstance().cancelTag(context);
                    dialog.dismiss();
                }
            }
        });

        // The dialog is shown and md5Retried reset before downloadApk runs, because a cached file
        // can jump straight to 100 percent and each retry must start from a cleared flag.
        dialog.show();
        md5Retried = false;
        downloadApk(context, version, size, url, md5);
    }

    private void updateProgress(Context context, int progress) {
        // At 100 the button label switches from cancel to install, matching the click handler in
        // showDownloadDialog.
        if (progress == 100 && null != dialog && actionButtonText != null) {
            actionButtonText.setText(context.getResources().getString(R.string.update_now)); //立即更新
        }
        // Progress that arrives after the dialog is dismissed is dropped.
        if (dialog != null && dialog.isShowing()) {
            progressBar.setProgress(progress);
        }
    }

    private void setDownloadTitle(String str) {
        if (dialog != null && dialog.isShowing() && titleText!= null) {
            titleText.setText(str);
        }
    }

    /**
     * @param fileName 文件名
     * @param dir      dir + fileName 为文件完整路径
     * @param md5      期望的md5
     * @return md5及签名校验通过并已启动安装时返回true
     */
    public boolean verifyAndInstall(Context context, String fileName, String dir, String md5) {
        // dir is joined directly to fileName, so it must end with a separator, as downloadDir
        // does.
        String filePath = dir + fileName;
        String fileMd5 = EncryptUtil.encryptMD5File2String(filePath);   // 待测文件md5
        // An empty hash is taken to mean there is no readable file; returning false makes
        // downloadApk fetch one.
        if (TextUtils.isEmpty(fileMd5)) return false;    // 本地没有可校验的文件

        File apkfile = new File(filePath);

        boolean isOk;

        // 校验md5及签名
        if (TextUtils.equals(md5, fileMd5) && hasSameSigner(context, filePath)) {
            // 安装apk
            isOk = true;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {     // android 7.0以上 需申请FileProvider 设置Intent的Flag
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(context, "com.xc.gxymj.fileprovider", apkfile);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
            }
            // Returning true only means the installer was opened, not that the user finished
            // installing.
            context.startActivity(intent);
        } else {
            isOk = false;
            // 删除，重新下载apk
            if (apkfile.exists()) apkfile.delete();   // 下载校验错误，删除文件
        }
        return isOk;
    }

    // 安装包须与当前应用包名一致且签名相同
    private boolean hasSameSigner(Context context, String filePath) {
        PackageManager pm = context.getPackageManager();
        // Reads the package name and signatures from the APK without installing it; a null result
        // means the file could not be parsed.
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !TextUtils.equals(context.getPackageName(), archiveInfo.packageName)) {
            return false;
        }
        // If the app cannot look up its own package, the result counts as a mismatch.
        try {
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            // The certificates are compared as sets, so order and repeats do not matter, but an
            // extra or different certificate fails the check.
            return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
