/*
 * Runs a QR-code camera scanner and turns a scanned device code into the next step. Camera
 * permission is checked in initData and again on each onStart through EasyPermissions. Once the
 * permission is held, the preview and spotting start, and onStop and onDestroy stop and release
 * the scanner. onScanQRCodeSuccess reads the query parameters after "?". Flag 1 or 2 returns Wi-Fi
 * credentials, the ip and the device name to the caller with result code 3. Otherwise, when
 * Bluetooth LE is supported and on, it opens BleConnectWifiActivity with the device name.
 * Brightness callbacks add or remove a flash hint in the scan box text.
 */
package com.ex.paicast.screenassistant.activity;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.clj.fastble.BleManager;
import com.ex.paicast.screenassistant.R;
import com.ex.paicast.screenassistant.utils.AppUtil;
import com.ex.paicast.screenassistant.utils.Base64Utils;
import com.ex.paicast.screenassistant.utils.StringUtil;
import com.ex.paicast.screenassistant.widget.ProgressDialog;

import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ScanActivity extends BaseActivity implements QRCodeView.Delegate,
        EasyPermissions.PermissionCallbacks {
    @BindView(R.id.zxingview)
    ZXingView mZXingView;

    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;
    private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 1;
    private ProgressDialog progressDialog;

    @Override
    public void initView() {
        // With the delegate set, scan results, camera errors and brightness changes all come to
        // this activity.
        mZXingView.setDelegate(this);
    }

    @Override
    public int setContentViewResId() {
        return R.layout.activity_scan;
    }

    @Override
    public void initData() {
        // checkPermission gives back the permissions that are still denied, so an empty array
        // means the camera can start at once.
        String[] deniedPermissions = AppUtil.checkPermission(this, AppUtil.CAMERAPERMISSIONS);
        if (deniedPermissions.length == 0) {
            mZXingView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
            mZXingView.startSpotAndShowRect();
        } else {
            // The result of this request also goes through onRequestPermissionsResult. Because
            // onPermissionsGranted does not check the request code, a grant here starts the camera
            // too.
            ActivityCompat.requestPermissions(this, deniedPermissions,
                    100);// Activity,String数组,requestCode
        }
    }

    @Override
    public void initEvent() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asks again on every start, so a camera permission denied earlier is requested once more
        // when the screen returns; with it granted, the camera starts again.
        requestCodeQRCodePermissions();
    }

    @Override
    protected void onStop() {
        // The preview stops before the activity is hidden, and onStart starts it again.
        mZXingView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The scanner is destroyed before the activity's own teardown.
        mZXingView.onDestroy(); // 销毁二维码扫描控件
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // The vibration lasts 200 milliseconds.
        vibrator.vibrate(200);
    }

    /**
     * @param result 扫描到的内容，查询参数中带有设备信息
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "result:" + result);
        // The phone vibrates on every decoded code, even one that is then passed over.
        vibrate();

        // A device code has "?" with the parameters after it; any other code is passed over and
        // scanning goes on.
        String[] split = result.split("\\?");
        if (split.length < 2) {
            mZXingView.startSpotAndShowRect();
            return;
        }
        // Only the text between the first and second "?" is read. For example, "a?b?c" gives
        // parameters from "b".
        String paramstr = split[1];
        Map<String, String> params = StringUtil.getQueryParams(paramstr);
        // Flag 1 or 2 needs no Bluetooth. The ssid, psw and device values are decoded from Base64
        // and sent back to the calling activity.
        if ("1".equals(params.get("flag"))||"2".equals(params.get("flag"))){
            String ssid = Base64Utils.decodeBase64(params.get("ssid"));
            String pwd = Base64Utils.decodeBase64(params.get("psw"));
            Intent intent = new Intent();
            intent.putExtra("connecting_device_ssid",ssid);
            intent.putExtra("connecting_device_pwd",pwd);
            intent.putExtra("ip",params.get("ip").split(":")[0]);
            intent.putExtra("device", Base64Utils.decodeBase64(params.get("device")));
            setResult(3,intent);
            finish();
            return;
        }
        // Any other flag goes on to Bluetooth LE setup. If LE is not supported or not switched on,
        // a toast is shown and the scanner closes without scanning again.
        if (!BleManager.getInstance().isSupportBle()) {
            Toast.makeText(this, R.string.ble_not_supports, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        if (!BleManager.getInstance().isBlueEnable()) {
            Toast.makeText(this, R.string.ble_disabled_tips, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Only the decoded device name is passed on, and the Wi-Fi parameters are not used on this
        // path.
        String device = Base64Utils.decodeBase64(params.get("device"));
        Log.i(TAG, "device:" + device);
        Intent intent = new Intent(this, BleConnectWifiActivity.class);
        intent.putExtra("connecting_device_name",device);
        startActivity(intent);
        // The scanner finishes, so going back from the Bluetooth screen skips it.
        finish();
    }

    /**
     * 识别相机预览环境的光线亮度
     *
     * @param isDark 是否是黑暗
     */
    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // The flash hint is added to the end of the current tip text, and it is added only once.
        String tipText = mZXingView.getScanBoxView().getTipText();
        String ambientBrightnessTip = getString(R.string.turn_on_the_flash);
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                mZXingView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                // When it is bright again, the text is cut from where the hint starts. For
                // example, "Align code" plus the hint goes back to "Align code", and any text
                // after the hint is lost as well.
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                mZXingView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // A camera that fails to open is only logged, and the screen stays open.
        Log.e(TAG, getString(R.string.error_opening_camera));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * EasyPermissions sorts the results into onPermissionsGranted or onPermissionsDenied, and
     * after a full grant it also runs the annotated method for that request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        //  把结果交给easypermission(运算码，对应的权限，权限得到的结果(数组中的每个位置对应的数据有可能
        //有不同的值，在enum类中存储)，传入)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // The request code is not checked, so a grant from either request starts the preview.
        mZXingView.startCamera();
        mZXingView.startSpotAndShowRect();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        for (String permission : list) {
            Log.i(TAG, permission + "");
        }
        // A denial only shows a toast, and the camera stays off until the permissions are granted.
        Toast.makeText(this, getString(R.string.denied_camera_permission_tips), Toast.LENGTH_LONG).show();
    }


    @AfterPermissionGranted(REQUEST_CODE_QRCODE_PERMISSIONS)
    private void requestCodeQRCodePermissions() {
        // Camera and external-storage read are asked for together, and the preview starts only
        // when both are held.
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.scanning_qrcode_permission),
                    REQUEST_CODE_QRCODE_PERMISSIONS, perms);
        } else {
            // With the permissions held, the preview stopped in onStop starts again.
            mZXingView.startCamera();
            mZXingView.startSpotAndShowRect();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
