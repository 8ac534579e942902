/*
 * Requests runtime permissions through ZGPermissionUtil and reacts to the outcome for storage,
 * camera, contacts, SMS, phone and location features. Each request method pairs one permission or
 * group with an action on grant, which is a caller callback, opening QRCodeActivity, inserting
 * contacts, or nothing. On denial, a permission the user has permanently refused leads to a
 * PermissionDialog whose confirm button opens the system settings page, while an ordinary refusal
 * only shows a toast. The phone, call, microphone and camera request instead shows the
 * PermissionDialog2 checklist from showLinphonePermissionDialog on any denial.
 */
package com.brimetix.littlesnail.others;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.yanzhenjie.permission.Permission;
import com.fenlanor.core.utils.ContactsUtil;
import com.fenlanor.core.utils.IntentUtils;
import com.fenlanor.core.utils.LogUtil;
import com.fenlanor.core.utils.ToastUtils;
import com.fenlanor.core.utils.ZGPermissionUtil;
import com.brimetix.littlesnail.R;
import com.brimetix.littlesnail.dialog.PermissionDialog;
import com.brimetix.littlesnail.dialog.PermissionDialog2;
import com.brimetix.littlesnail.main.beans.LocalPhoneItem;
import com.brimetix.littlesnail.uikeys.QRCodeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限请求及dialog
 */
public class PermissionHelper {

  /**
   * Created lazily by getInstance; the helper keeps no other state, so every activity shares this
   * one object.
   */
  private static PermissionHelper instance;

  /**
   * Called only on a grant. Denials are handled inside the helper and never reach the caller, so
   * callers must not wait for a reply on refusal.
   */
  public interface PermissionCallback {
    void onGranted(List<String> permissions);
  }

  /**
   * synchronized so that concurrent first calls share one instance.
   */
  public static final synchronized PermissionHelper getInstance() {
    if (instance == null) {
      instance = new PermissionHelper();
    }
    return instance;
  }

  // 存储
  public void requestStorageWithCallback(Activity activity, PermissionCallback callback) {
    // The callback is invoked without a null check, so callers must pass one; AppUpdater uses it
    // to start the APK download.
    ZGPermissionUtil.requestPermission(activity, new ZGPermissionUtil.OnPermissionCallback() {
      @Override
      public void onGranted(List<String> permissions) {
        // 已获取权限
        LogUtil.e("onGranted", permissions.toString());
        callback.onGranted(permissions);
      }

      @Override
      public void onDenied(List<String> permissions) {   // 权限被拒绝
        // Only a permanently refused storage group gets the settings dialog; a refusal the system
        // may ask about again gets a toast.
        if (ZGPermissionUtil.hasAlwaysDeniedPermission(activity, Permission.Group.STORAGE)) {
          // 弹出一个Dialog让用户去设置里手动开启权限
          showStorageDeniedDialog(activity);
        } else {
          ToastUtils.show(activity.getString(R.string.permission_ondenied_cant_do_next));
        }
      }
    }, Permission.Group.STORAGE);   // Write Data
  }

  private void showStorageDeniedDialog(Activity activity) {
    PermissionDialog dialog = new PermissionDialog(activity,
        PermissionDialog.PermissionType.STORAGE);
    dialog.setListener(new PermissionDialog.PermissionListener() {
      @Override
      public void onConfirm() {
        // Each dialog passes its own number to gotoPermissionSetting, except that the two camera
        // dialogs share 101 and the contacts and Linphone dialogs share 102.
        IntentUtils.gotoPermissionSetting(activity, 106);
      }

      @Override
      public void onCancel() {
      }
    });
    dialog.showPermission();
  }

  // 请求相机权限
  public void requestCameraPermission(Activity activity) {
    ZGPermissionUtil.requestPermission(activity, new ZGPermissionUtil.OnPermissionCallback() {
      @Override
      public void onGranted(List<String> permissions) {
        LogUtil.e("onGranted", permissions.toString());
        // A camera grant leads straight into the QR scanner; callers that need a different action
        // use requestCameraPhotoPermission.
        activity.startActivity(new Intent(activity, QRCodeActivity.class));
      }

      @Override
      public void onDenied(List<String> permissions) {   // 权限被拒绝
        if (ZGPermissionUtil.hasAlwaysDeniedPermission(activity, Permission.Group.CAMERA)) {
          // 弹出一个Dialog让用户去设置里手动开启权限
          showCameraDeniedDialog(activity);
        } else {
          ToastUtils.show(activity.getString(R.string.permission_ondenied_cant_do_next));
        }
      }
    }, Permission.Group.CAMERA);
  }

  private void showCameraDeniedDialog(Activity activity) {
    PermissionDialog dialog = new PermissionDialog(activity,
        PermissionDialog.PermissionType.CAMERA);
    dialog.setListener(new PermissionDialog.PermissionListener() {
      @Override
      public void onConfirm() {
        IntentUtils.gotoPermissionSetting(activity, 101);
      }

      @Override
      public void onCancel() {
      }
    });
    dialog.showPermission();
  }

  // 请求相机权限，结果回调给调用者
  public void requestCameraPhotoPermission(Activity activity, PermissionCallback callback) {
    // Requests the same camera group as requestCameraPermission, but hands the grant to the
    // callback and uses the CAMERA_PHOTO dialog text.
    ZGPermissionUtil.requestPermission(activity, new ZGPermissionUtil.OnPermissionCallback() {
      @Override
      public void onGranted(List<String> permissions) {
        // 已获取权限
        LogUtil.e("onGranted", permissions.toString());
        callback.onGranted(permissions);
      }

      @Override
      public void onDenied(List<String> permissions) {   // 权限被拒绝
        if (ZGPermissionUtil.hasAlwaysDeniedPermission(activity, Permission.Group.CAMERA)) {
          // 弹出一个Dialog让用户去设置里手动开启权限
          showCameraPhotoDeniedDialog(activity);
        } else {
          ToastUtils.show(activity.getString(R.string.permission_ondenied_cant_do_next));
        }
      }
    }, Permission.Group.CAMERA);
  }

  private void showCameraPhotoDeniedDialog(Activity activity) {
    PermissionDialog dialog = new PermissionDialog(activity,
        PermissionDialog.PermissionType.CAMERA_PHOTO);
    dialog.setListener(new PermissionDialog.PermissionListener() {
      @Override
      public void onConfirm() {
        IntentUtils.gotoPermissionSetting(activity, 101);
      }

      @Override
      public void onCancel() {}
    });
    dialog.showPermission();
  }

  // 请求联系人读和写权限
  public void insertLocalContacts(Activity activity, List<LocalPhoneItem> localPhones) {
    ZGPermissionUtil.requestPermission(activity, new ZGPermissionUtil.OnPermissionCallback() {
      @Override
      public void onGranted(List<String> permissions) {
        // 已获取权限
        LogUtil.e("onGranted", permissions.toString());
        // Entries are written in list order through insertOrAddContact; an empty list writes
        // nothing but still shows the success toast.
        for (int i = 0; i < localPhones.size(); i++) {
          ContactsUtil.insertOrAddContact(activity, localPhones.get(i).getName(),
              localPhones.get(i).getPhone());
        }
        ToastUtils.show(activity.getString(R.string.localphone_update_ok));
      }

      @Override
      public void onDenied(List<String> permissions) {   // 权限被拒绝
        // Checks the whole CONTACTS group, the same group requested below.
        if (ZGPermissionUtil.hasAlwaysDeniedPermission(activity, Permission.Group.CONTACTS)) {
          // 弹出一个Dialog让用户去设置里手动开启权限
          showContactsDeniedDialog(activity);
        } else {
          ToastUtils.show(activity.getString(R.string.permission_ondenied_cant_do_next));
        }
      }
    }, Permission.Group.CONTACTS);   // Write Data
  }

  private void showContactsDeniedDialog(Activity activity) {
    PermissionDialog dialog = new PermissionDialog(activity,
        PermissionDialog.PermissionType.CONTACTS);
    dialog.setListener(new PermissionDialog.PermissionListener() {
      @Override
      public void onConfirm() {
        IntentUtils.gotoPermissionSetting(activity, 102);
      }

      @Override
      public void onCancel() {
      }
    });
    dialog.showPermission();
  }

  // 请求联系人权限
  public void requestContactsWithCallback(Activity activity, PermissionCallback callback) {
    // Unlike insertLocalContacts, a permanent refusal here opens the CONTACTS_SMS dialog, and an
    // ordinary refusal shows the read-contacts denial text.
    ZGPermissionUtil.requestPermission(activity, new ZGPermissionUtil.OnPermissionCallback() {
      @Override
      public void onGranted(List<String> permissions) {
        // 已获取权限
        callback.onGranted(permissions);
      }

      @Override
      public void onDenied(List<String> permissions) {   // 权限被拒绝
        if (ZGPermissionUtil.hasAlwaysDeniedPermission(activity, Permission.Group.CONTACTS)) {
          // 弹出一个Dialog让用户去设置里手动开启权限
          showContactsSmsDeniedDialog(activity);
        } else {
          ToastUtils.show(activity.getString(R.string.read_contacts_permissions_denial));
        }
      }
    }, Permission.Group.CONTACTS);   // Read Data
  }

  private void showContactsSmsDeniedDialog(Activity activity) {
    PermissionDialog dialog = new PermissionDialog(activity,
        PermissionDialog.PermissionType.CONTACTS_SMS);
    dialog.setListener(new PermissionDialog.PermissionListener() {
      @Override
      public void onConfirm() {
        IntentUtils.gotoPermissionSetting(activity, 103);
      }

      @Override
      public void onCancel() {
      }
    });
    dialog.showPermission();
  }

  // 短信
  public void requestSmsWithCallback(Activity activity, PermissionCallback callback) {
    ZGPermissionUtil.requestPermission(activity, new ZGPermissionUtil.OnPermissionCallback() {
      @Override
      public void onGranted(List<String> permissions) {
        // 已获取权限
        callback.onGranted(permissions);
      }

      @Override
      public void onDenied(List<String> permissions) {   // 权限被拒绝
        // Requests and checks the single SEND_SMS permission rather than a group; the
        // ordinary-refusal toast reuses the read-contacts denial string.
        if (ZGPermissionUtil.hasAlwaysDeniedPermission(activity, Manifest.permission.SEND_SMS)) {
          // 弹出一个Dialog让用户去设置里手动开启权限
          showSmsDeniedDialog(activity);
        } else {
          ToastUtils.show(activity.getString(R.string.read_contacts_permissions_denial));
        }
      }
    }, Manifest.permission.SEND_SMS);   // 短信权限
  }

  private void showSmsDeniedDialog(Activity activity) {
    PermissionDialog dialog = new PermissionDialog(activity,
        PermissionDialog.PermissionType.SMS);
    dialog.setListener(new PermissionDialog.PermissionListener() {
      @Override
      public void onConfirm() {
        IntentUtils.gotoPermissionSetting(activity, 104);
      }

      @Override
      public void onCancel() {
      }
    });
    dialog.showPermission();
  }

  // 请求电话、录音和相机权限
  public void requestPhoneAndCallPermissions(Activity activity) {
    // The two phone permissions are sent as one array and the microphone and camera groups as
    // further arguments, all in a single request.
    String[] params = new String[2];
    params[0] = Manifest.permission.READ_PHONE_STATE;
    params[1] = Manifest.permission.CALL_PHONE;

    ZGPermissionUtil.requestPermission(activity,
        new ZGPermissionUtil.OnPermissionCallback() {
          @Override
          public void onGranted(List<String> permissions) {   // 已获取权限
            LogUtil.e("onGranted", permissions.toString());
          }

          @Override
          public void onDenied(List<String> permissions) {   // 权限被拒绝
            // 弹出一个Dialog让用户去设置里手动开启权限
            showLinphonePermissionDialog(activity);
          }
        }, params, Permission.Group.MICROPHONE, Permission.Group.CAMERA);
  }

  // Linphone 相关权限dialog
  public void showLinphonePermissionDialog(Activity activity) {
    // Each row pairs a title and hint with whether its group is granted now, so the dialog can
    // mark which of the three still needs enabling; rows go in the order phone, record, camera.
    List<PermissionItem> permissionsItems = new ArrayList<>();
    permissionsItems.add(new PermissionItem(activity.getString(R.string.permission_phone),
        activity.getString(R.string.permission_linphone_hint),
        ZGPermissionUtil.hasPermissions(activity, Permission.Group.PHONE)));  // 通话
    permissionsItems.add(new PermissionItem(activity.getString(R.string.permission_record),
        activity.getString(R.string.permission_linphone_hint),
        ZGPermissionUtil.hasPermissions(activity, Permission.Group.MICROPHONE)));  // 录音
    permissionsItems.add(new PermissionItem(activity.getString(R.string.permission_camera),
        activity.getString(R.string.permission_linphone_hint),
        ZGPermissionUtil.hasPermissions(activity, Permission.Group.CAMERA)));  // 拍摄视频

    PermissionDialog2 dialog = new PermissionDialog2(activity,
        PermissionDialog2.PermissionType.LINPHONE);
    dialog.setCallback(new PermissionDialog2.PermissionCallback() {
      @Override
      public void onConfirm() {
        // 去设置页
        IntentUtils.gotoPermissionSetting(activity, 102);
      }

      // Cancelling closes the calling activity, so that screen cannot stay open without these
      // permissions.
      @Override
      public void onCancel() {
        activity.finish();  // 关闭页面
      }
    });
    dialog.setPermissions(permissionsItems);
  }


  // 定位权限
  public void requestLocationPermission(Activity activity) {
    // A grant has no further effect here beyond the request itself; denial checks
    // ACCESS_COARSE_LOCATION alone.
    ZGPermissionUtil.requestPermission(activity, new ZGPermissionUtil.OnPermissionCallback() {
      @Override
      public void onGranted(List<String> permissions) {   // 已获取权限
      }

      @Override
      public void onDenied(List<String> permissions) {   // 权限被拒绝
        if (ZGPermissionUtil.hasAlwaysDeniedPermission(activity,
            Manifest.permission.ACCESS_COARSE_LOCATION)) {
          // 弹出一个Dialog让用户去设置里手动开启权限
          showLocationDeniedDialog(activity);
        } else {
          ToastUtils.show(activity.getString(R.string.permission_ondenied_cant_do_next));
        }
      }
    }, Manifest.permission.ACCESS_COARSE_LOCATION);   // 定位权限
  }

  private void showLocationDeniedDialog(Activity activity) {
    PermissionDialog dialog = new PermissionDialog(activity,
        PermissionDialog.PermissionType.LOCAL);
    dialog.setListener(new PermissionDialog.PermissionListener() {
      @Override
      public void onConfirm() {
        IntentUtils.gotoPermissionSetting(activity, 107);
      }

      @Override
      public void onCancel() {
      }
    });
    dialog.showPermission();
  }

  public void requestReadContactsPermission(Activity activity) {
    // Follows the same pattern for READ_CONTACTS only: nothing happens on grant, and a permanent
    // refusal reuses the CONTACTS_SMS dialog type with the number 108.
    ZGPermissionUtil.requestPermission(activity, new ZGPermissionUtil.OnPermissionCallback() {
      @Override
      public void onGranted(List<String> permissions) {   // 已获取权限
      }

      @Override
      public void onDenied(List<String> permissions) {   // 权限被拒绝
        if (ZGPermissionUtil.hasAlwaysDeniedPermission(activity,
            Manifest.permission.READ_CONTACTS)) {
          // 弹出一个Dialog让用户去设置里手动开启权限
          showReadContactsDeniedDialog(activity);
        } else {
          ToastUtils.show(activity.getString(R.string.permission_ondenied_cant_do_next));
        }
      }
    }, android.Manifest.permission.READ_CONTACTS);
  }

  private void showReadContactsDeniedDialog(Activity activity) {
    PermissionDialog dialog = new PermissionDialog(activity,
        PermissionDialog.PermissionType.CONTACTS_SMS);
    dialog.setListener(new PermissionDialog.PermissionListener() {
      @Override
      public void onConfirm() {
        IntentUtils.gotoPermissionSetting(activity, 108);
      }

      @Override
      public void onCancel() {
      }
    });
    dialog.showPermission();
  }
}
