/*
 * Lists six runtime permissions with their current grant state in a RecyclerView and lets the user
 * request each one from its row. The same PermissionInfo list backs the adapter and is refilled in
 * place by loadPermissions on setup and on every resume. A row's request code is its list
 * position, and onRequestPermissionsResult uses that code to update the matching entry. Each row's
 * info icon opens a popup showing the hint text at the same position.
 */
package com.brimetix.littlesnail.uimine;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlanor.core.utils.IntentUtils;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.init.TitleBarActivity;
import com.brimetix.littlesnail.uimine.beans.PermissionInfo;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends TitleBarActivity {
    private RecyclerView recyclerView;
    /**
     * Entries are replaced rather than the list object, so the adapter built over this list sees
     * each reload after notifyDataSetChanged.
     */
    private List<PermissionInfo> permissionInfos;
    /**
     * Reused buffer for a single request: it is cleared and refilled with one permission before
     * each requestPermissions call.
     */
    private List<String> permissionNames;
    private CommonAdapter<PermissionInfo> permissionAdapter;
    private Button settingButton;
    /**
     * Indexed by row position in the popup handler, so it needs one entry per row; six are added
     * in initListener to match the six rows from loadPermissions.
     */
    private List<String> hintTexts = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_permission);
        setTitleText(getStringRes(R.string.system_permission));

    }

    @Override
    public void initData() {
        recyclerView = (RecyclerView) findViewById(R.id.recy_permission);
        settingButton = (Button) findViewById(R.id.btn);
        permissionNames = new ArrayList<>();
        permissionInfos = new ArrayList<>();

        // 跳转到设置页面，手动设置权限
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app's permission settings with request code 100.
                IntentUtils.gotoPermissionSetting(PermissionActivity.this, 100);
            }
        });

        // The button starts hidden, so its click handler runs only if the button is later made
        // visible.
        settingButton.setVisibility(View.GONE);
    }

    @Override
    public void initListener() {

        // 加载权限
        loadPermissions();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        // permissionInfos is filled just above, before the adapter is created over it, so the list
        // shows rows as soon as it is attached.
        permissionAdapter = new CommonAdapter<PermissionInfo>(this, R.layout.item_permission, permissionInfos) {

            @Override
            protected void convert(ViewHolder holder, PermissionInfo info, int position) {
                bindItem(holder, info, position);
            }


            protected void bindItem(ViewHolder holder, final PermissionInfo info, final int position) {
                holder.setText(R.id.text_name, info.getName());

                holder.setOnClickListener(R.id.img_hint, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured when the row is bound, so the hint shown is
                        // hintTexts at that row index; row 2, for example, shows the third hint.
                        showHintPopup(v, hintTexts.get(position));
                    }
                });

                // Granted rows show the text_get label and hide the open button; any other state
                // shows the button that triggers a request.
                if (info.getPermissionState() == PackageManager.PERMISSION_GRANTED) {
                    holder.setVisible(R.id.text_get, true);
                    holder.setVisible(R.id.img_open, false);
                } else {
                    holder.setVisible(R.id.text_get, false);
                    holder.setVisible(R.id.img_open, true);
                    holder.setOnClickListener(R.id.img_open, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            permissionNames.clear();
                            permissionNames.add(info.getPermission());
                            // The row position is the request code. Tapping row 4 (RECORD_AUDIO)
                            // requests with code 4, and the result callback then updates
                            // permissionInfos.get(4).
                            android.support.v4.app.ActivityCompat.requestPermissions(PermissionActivity.this, permissionNames.toArray(new String[permissionNames.size()]), position);
                        }
                    });
                }
            }
        };

        recyclerView.setAdapter(permissionAdapter);

        // Filled after the adapter is set, but before any popup can be opened, because the list is
        // read only inside the click handler.
        hintTexts.add(getStringRes(R.string.permission_hint_call));
        hintTexts.add(getStringRes(R.string.permission_hint_share_pwd));
        hintTexts.add(getStringRes(R.string.permission_hint_phont_type));
        hintTexts.add(getStringRes(R.string.permission_hint_get_notice));
        hintTexts.add(getStringRes(R.string.permission_hint_video_call));
        hintTexts.add(getStringRes(R.string.permission_hint_scan));

    }

    private void loadPermissions() {
        // Clearing first keeps repeated calls from appending duplicate rows.
        permissionInfos.clear();
        // Each entry holds a display name, an empty second field, the permission string, and the
        // checkSelfPermission result (PERMISSION_GRANTED or PERMISSION_DENIED).
        permissionInfos.add(new PermissionInfo(getStringRes(R.string.permission_storage), "", "android.permission.WRITE_EXTERNAL_STORAGE", ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        permissionInfos.add(new PermissionInfo(getStringRes(R.string.permission_sms), "", "android.permission.SEND_SMS", ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS)));
        permissionInfos.add(new PermissionInfo(getStringRes(R.string.permission_account), "", "android.permission.GET_ACCOUNTS", ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)));
        permissionInfos.add(new PermissionInfo(getStringRes(R.string.permission_phont_states), "", "android.permission.READ_PHONE_STATE", ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)));
        permissionInfos.add(new PermissionInfo(getStringRes(R.string.permission_record), "", "android.permission.RECORD_AUDIO", ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)));
        permissionInfos.add(new PermissionInfo(getStringRes(R.string.permission_camera), "", "android.permission.CAMERA", ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // States are re-read on each resume so that changes made in system settings show when the
        // user returns.
        loadPermissions();

        // The null check covers a resume that happens before initListener has created the adapter.
        if (permissionAdapter != null) {
            permissionAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        // An empty result array, which a cancelled request produces, leaves every row unchanged.
        if (grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // requestCode is the row position that was passed to requestPermissions, so it
                    // indexes the entry to mark as granted.
                    permissionInfos.get(requestCode).setPermissionState(PackageManager.PERMISSION_GRANTED);
                    permissionAdapter.notifyDataSetChanged();
                } else {
                    // A denial that allows no rationale sends the user to settings with a hint. A
                    // denial that still allows one does nothing, so the row keeps its open button.
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        showToast(getStringRes(R.string.permission_needed_hint));
                        IntentUtils.gotoPermissionSetting(this, 100);
                    }
                }
            }
        }
    }

    private void showHintPopup(View v, String hint) {
        // The popup layout is inflated without a parent, so its WRAP_CONTENT size comes from the
        // popup window.
        View inflate = getLayoutInflater().inflate(R.layout.pop_mine_permission, null);
        TextView textHint = (TextView) inflate.findViewById(R.id.text);
        ImageView imgHint = (ImageView) inflate.findViewById(R.id.img);
         textHint.setText(hint);


        PopupWindow pop = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with focusable and outside-touchable so that a
        // touch outside the popup dismisses it.
        pop.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));

        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.update();

        // A negative x offset shifts the popup 190 pixels to the left of the anchor's left edge,
        // and it drops directly below the anchor.
        int xoffInPixels = -190;
        int yoffInPixels = 0;
        pop.showAsDropDown(v, xoffInPixels, yoffInPixels);
    }

}
