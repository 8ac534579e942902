/*
 * Fetches advertisement lists from an ad server, keeps one popup ad image cached on external
 * storage, and hands that image back while it is inside its play window. requestAds and
 * requestPopupAds both build a GET URL from the project id and user phone stored in LSSpUtil,
 * attach the headers from buildHeaders, unwrap the response envelope and report through an
 * HttpCallBack. getPlayableAdFile reads the cached ad's JSON from the "ad_dialog_file_name" key,
 * checks the matching JPG under saveDir and records its click URL in adUrl. When nothing is
 * playable it starts downloadAd, which saves a new image and rewrites that key, so a fresh ad only
 * shows up on a later call.
 */
package com.brimetix.littlesnail.others;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;
import com.fenlanor.core.http.HttpCallBack;
import com.fenlanor.core.http.OkHttpResult;
import com.fenlanor.core.http.OkHttpUtil;
import com.fenlanor.core.utils.BitmapUtils;
import com.fenlanor.core.utils.HttpDataType;
import com.fenlanor.core.utils.LSSpUtil;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.NetDataFormat;
import com.brimetix.littlesnail.init.Application;
import com.brimetix.littlesnail.main.beans.AdInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AdDialogManager {
    /**
     * Set only by getPlayableAdFile when it finds a playable ad; stays null until then and is not
     * cleared when a later call finds nothing.
     */
    private String adUrl;

    /**
     * Lazily created on the first getInstance call and shared by every caller afterwards.
     */
    private static AdDialogManager instance;

    /**
     * Double-checked creation. The lock is OkHttpUtil's class object, so it shares that monitor
     * with any other code that locks on that class.
     */
    public static AdDialogManager getInstance() {
        //双重检查锁定单例
        if (instance == null) {
            synchronized (OkHttpUtil.class) {
                if (instance == null) {
                    instance = new AdDialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain the manager and its saveDir.
     */
    private AdDialogManager() {
    }

    /**
     * Calls onSuccess only with a non-empty list. A network error, a code other than 200, null
     * data, or any exception while parsing leads to onFail(null, 0, ""). A parsed list that is
     * null or empty triggers neither callback. An exception thrown by the caller's own onSuccess
     * is caught by the inner try and turned into an onFail call.
     */
    public void requestAds(HttpCallBack<List<AdInfo>> httpCallBack) {
        HttpHeaders headers = buildHeaders();
        OkGo.<String>get(buildAdListUrl()).headers(headers).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.d("adutil", response.body());
                try {
                    // If parseObject yields null, the getCode call throws, and the outer catch
                    // reports onFail.
                    OkHttpResult okHttpResult = NetDataFormat.parseObject(response.body(), OkHttpResult.class);
                    if (okHttpResult.getCode() == 200) {
                        if (okHttpResult.getData() != null) {
                            try {
                                // The data object is serialized back to JSON so getDataByT can
                                // reparse it as typed AdInfo objects. The anonymous HttpDataType
                                // subclass carries the List<AdInfo> type argument into that call.
                                String data = NetDataFormat.toJSONString(okHttpResult.getData());
                                List<AdInfo> adInfos = NetDataFormat.getDataByT(new HttpDataType<List<AdInfo>>() {
                                }, data);
                                if (adInfos != null && adInfos.size() > 0) {
                                    httpCallBack.onSuccess(null, 200, adInfos);
                                }
                            } catch (Exception e) {
                                httpCallBack.onFail(null, 0, "");
                            }
                        } else {
                            httpCallBack.onFail(null, 0, "");
                        }

                    } else {
                        httpCallBack.onFail(null, 0, "");
                    }
                } catch (Exception e) {
                    httpCallBack.onFail(null, 0, "");
                }

            }

            @Override
            public void onError(Response<String> response) {
                httpCallBack.onFail(null, 0, "");
            }
        });
    }

    /**
     * Stored values are appended as they are, without URL encoding. When nothing is stored, the
     * query becomes "project_id=&user_phone=".
     */
    private String buildAdListUrl() {
        String baseUrl = getBaseUrl();
        String def_room_project_id = (String) LSSpUtil.get("def_room_project_id", "");
        String userPhone = (String) LSSpUtil.get("user_phone", "");
        String url = baseUrl + "/openapi/v1/appad?project_id=" + def_room_project_id + "&user_phone=" + userPhone;

        return url;
    }


    /**
     * Requests a single popup ad (num=1). downloadAd only ever reads the first element of the
     * result.
     */
    private String buildPopupUrl() {
        String baseUrl = getBaseUrl();
        String def_room_project_id = (String) LSSpUtil.get("def_room_project_id", "");
        String userPhone = (String) LSSpUtil.get("user_phone", "");
        String url = baseUrl + "/openapi/v1/appad/popup?num=1&user_phone=" + userPhone + "&project_id=" + def_room_project_id;
        return url;
    }

    /**
     * Maps each known main API host to its ad host, and falls back to the default ad host when
     * BASE_URL is empty. A non-empty host that matches none of the branches is returned unchanged,
     * so the ad endpoints are then called on the main API host itself.
     */
    private String getBaseUrl() {
        String base = ApiUrls.BASE_URL;
        if (!TextUtils.isEmpty(base)) {
            if (TextUtils.equals("https://api.brand.example", base)) {
                base = "http://adapi.vendor.example";
            } else if (TextUtils.equals("https://api.vendor.example", base)) {
                base = "http://adapi.vendor.example";
            } else if (TextUtils.equals("http://agentapi.partner.example", base)) {
                base = "http://adapi.vendor.example";
            } else if (TextUtils.equals("https://en-phapi.vendor.example", base)) {
                base = "http://adapi.vendor.example";
            } else if (TextUtils.equals("http://phapi.vendor.example", base)) {
                base = "http://r-adapi.vendor.example";
            } else if (TextUtils.equals("http://agentapi.test.vendor-dev.example", base)) {
                base = "http://adapi.test.vendor-dev.example";
            } else if (TextUtils.equals("http://agentapi.dev.vendor-dev.example", base)) {
                base = "http://adapi.dev.vendor-dev.example";
            }
        } else {
            base = "http://adapi.vendor.example";
        }
        return base;
    }

    /**
     * The "Bearer " prefix is added only to a non-empty token; an empty token is still sent as an
     * empty authorization header. Lang-Type is "en" when the stored sp_language is "en". Otherwise
     * it is the device locale's language code, so any other stored language choice has no effect
     * here.
     */
    private HttpHeaders buildHeaders() {
        String token = (String) LSSpUtil.get("ad_token", "");
        if (!TextUtils.isEmpty(token))
            token = "Bearer " + token;
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.put("authorization", token);
        String def = (String) LSSpUtil.get("sp_language", "");
        if (TextUtils.equals(def, "en")) {
            httpHeaders.put("Lang-Type", "en");
        } else {
            String language = Locale.getDefault().getLanguage();
            httpHeaders.put("Lang-Type", language);
        }
        return httpHeaders;
    }

    /**
     * Computed once, when the singleton is constructed. It ends with a separator so file names can
     * be appended directly.
     */
    private String saveDir =
            Application.getInstance().getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath()
                    + File.separator;

    /**
     * Returns the cached image only if the stored JSON parses, the JPG exists inside saveDir, and
     * the current time lies in the play window. Otherwise it returns null and starts an
     * asynchronous download.
     */
    public File getPlayableAdFile() {
        File file = null;
        String adDialogFileName = (String) LSSpUtil.get("ad_dialog_file_name", "");
        LogUtil.e("AdHttpUtil", adDialogFileName);
        if (!TextUtils.isEmpty(adDialogFileName)) {
            AdInfo adInfo = NetDataFormat.parseObject(adDialogFileName, AdInfo.class);
            if (adInfo != null) {
                // Whole seconds since the epoch, so ad_play_stime and ad_play_etime are compared
                // as seconds. Both ends are exclusive: with stime 100 and etime 200, time 150 is
                // playable, while time 200 counts as expired.
                long time = (System.currentTimeMillis()) / 1000;
                String filePath = saveDir + adInfo.getAd_file_name() + ".jpg";
                File adFile = new File(filePath);
                // A file name that resolves outside saveDir, for example one containing "../", is
                // treated as missing, which triggers a redownload.
                file = isInSaveDir(adFile) ? adFile : null;
                if (file != null && file.exists()) {
                    if (adInfo.getAd_play_stime() < time && adInfo.getAd_play_etime() > time) {
                        LogUtil.e("AdHttpUtil", "广告可以播放 " + adInfo.getAd_url());
                        adUrl = adInfo.getAd_url();
                    } else {
                        // Only the image is deleted; the stored JSON stays. The next call finds no
                        // file and downloads again.
                        file.delete();
                        file = null;
                        LogUtil.e("AdHttpUtil", "广告过期，删除");
                    }
                } else {
                    file = null;
                    LogUtil.e("AdHttpUtil", "广告图片不存在");
                }
            }
        }

        // Also reached when no JSON is stored or it fails to parse. The download is asynchronous,
        // so this call still returns null.
        if (file == null) {
            LogUtil.e("AdHttpUtil", "没有广告，需要下载");
            downloadAd();
        }
        return file;
    }

    public String getAdUrl() {
        return adUrl;
    }

    /**
     * Canonical paths resolve ".." segments and links. The trailing separator stops a sibling
     * directory with the same prefix from passing, so ".../DCIM-x/a.jpg" does not match
     * ".../DCIM/". An IOException counts as outside.
     */
    private boolean isInSaveDir(File file) {
        try {
            String base = new File(saveDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Fetches one popup ad, checks that its target path stays inside saveDir before loading
     * anything, then downloads the image with Glide and stores it as JPG.
     */
    private void downloadAd() {
        requestPopupAds(new HttpCallBack<List<AdInfo>>() {

            @Override
            public void onSuccess(Object object, int code, List<AdInfo> response) {
                onAdsLoaded(object, code, response);
            }

            public void onAdsLoaded(Object object, int code, List<AdInfo> response) {
                if (response != null && response.size() > 0) {
                    String filePath = saveDir + response.get(0).getAd_file_name() + ".jpg";
                    LogUtil.e("AdHttpUtil", "广告获取成功");
                    if (!isInSaveDir(new File(filePath))) {
                        LogUtil.e("AdHttpUtil", "广告保存失败");
                        return;
                    }
                    try {
                        // The Integer.MIN_VALUE width and height ask Glide for the image at its
                        // original size.
                        Glide.with(Application.getInstance()).load(response.get(0).getAd_file_url()).asBitmap().into(new SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                                                                                                                        @Override
                                                                                                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                                                                                            saveAdBitmap(resource, glideAnimation);
                                                                                                                        }

                                                                                                                        public void saveAdBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                                                                                            // The ad's JSON is written to "ad_dialog_file_name"
                                                                                                                            // only after the JPG is saved (quality 100), so a
                                                                                                                            // failed write leaves the previous key as it was.
                                                                                                                            if (BitmapUtils.saveJPGE_After(resource, filePath, 100)) {
                                                                                                                                LSSpUtil.put("ad_dialog_file_name", NetDataFormat.toJSONString(response.get(0)));
                                                                                                                                LogUtil.e("AdHttpUtil", "广告保存成功");
                                                                                                                            } else {
                                                                                                                                LogUtil.e("AdHttpUtil", "广告保存失败");
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }

            // A failed request is only logged; the next getPlayableAdFile call that finds no image
            // tries again.
            @Override
            public void onFail(Object object, int code, String msg) {
                LogUtil.e("AdHttpUtil", "广告获取onFail");
            }
        });
    }

    /**
     * Same envelope handling and callback rules as requestAds, but against the popup URL.
     */
    private void requestPopupAds(HttpCallBack<List<AdInfo>> httpCallBack) {
        HttpHeaders headers = buildHeaders();
        OkGo.<String>get(buildPopupUrl()).headers(headers).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.d("adutil", response.body());
                try {
                    OkHttpResult okHttpResult = NetDataFormat.parseObject(response.body(), OkHttpResult.class);
                    if (okHttpResult.getCode() == 200) {
                        if (okHttpResult.getData() != null) {
                            try {
                                String data = NetDataFormat.toJSONString(okHttpResult.getData());
                                List<AdInfo> adInfos = NetDataFormat.getDataByT(new HttpDataType<List<AdInfo>>() {
                                }, data);
                                if (adInfos != null && adInfos.size() > 0) {
                                    httpCallBack.onSuccess(null, 200, adInfos);
                                }
                            } catch (Exception e) {
                                httpCallBack.onFail(null, 0, "");
                            }
                        } else {
                            httpCallBack.onFail(null, 0, "");
                        }

                    } else {
                        httpCallBack.onFail(null, 0, "");
                    }
                } catch (Exception e) {
                    httpCallBack.onFail(null, 0, "");
                }

            }

            @Override
            public void onError(Response<String> response) {
                httpCallBack.onFail(null, 0, "");
            }
        });
    }
}
