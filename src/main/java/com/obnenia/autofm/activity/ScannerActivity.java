/*
 * Runs a full-screen camera scanner: once camera permission is granted, the barcode view decodes
 * continuously, and the first result pauses it, beeps, vibrates and posts the decoded text to the
 * parse endpoint. A reply with code 1 and a "data" object is routed by doResult to a web sheet or
 * an in-app page, and the scanner stays paused. Any other outcome shows a toast where there is a
 * message and resumes scanning. The loading dialog, the torch state and the pinch zoom factor live
 * in fields shared by the callbacks. A scan line animates over the preview for as long as the
 * activity is shown.
 */
package com.obnenia.autofm.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.obnenia.autofm.R;
import com.obnenia.autofm.tools.BarUtils;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.HttpUtils;
import com.obnenia.autofm.tools.JumpPageTools;
import com.obnenia.autofm.tools.NavigationBarUtil;
import com.obnenia.autofm.view.LoadingDialog;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ScannerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to requestPermissions in onCreate and matched again in onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 100;
    private BarcodeView barcodeScannerView;
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Tracks the torch state so that toggleFlash knows which way to switch and which icon to show.
     */
    private boolean isFlashOn = false;
    /**
     * Accumulated pinch zoom, applied as the view's scale. After each gesture step ScaleListener
     * keeps it between 1 and 5.
     */
    private float scaleFactor = 1f;
    private LoadingDialog loadingDialog;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // An empty result array, as when the request is cancelled, is handled like a denial: a
            // toast is shown and the scanner closes.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initScanner();
            } else {
                Toast.makeText(this, "需要摄像头权限", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The navigation and status bar colours are set before super.onCreate and setContentView.
        if (NavigationBarUtil.hasNavigationBar(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.setNavigationBarColor(getResources().getColor(R.color.main_base_bg));
            }
        }
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        // 检查权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // The scanner is not set up here; onRequestPermissionsResult calls initScanner once
            // the user grants access, or closes the activity.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST_CODE);
        } else {
            initScanner();
        }
        loadingDialog = new LoadingDialog(this);
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.btn_flash).setOnClickListener(v -> toggleFlash());
        // The animation starts whether or not permission is granted yet, because it only uses the
        // scan line view.
        startScanAnimation();
    }

    private void initScanner() {
        // Until this assignment barcodeScannerView is null, so onResume, onPause and
        // resumeScanning all check for null first.
        barcodeScannerView = findViewById(R.id.barcode_scanner);
        // 初始化扫描
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());
        // resume opens the camera preview. Decoding keeps delivering results until the view is
        // paused again.
        barcodeScannerView.resume();
        // 开始扫描
        barcodeScannerView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                try {
                    // handleScanResult only starts the request, so the pause right after it stops
                    // more results from arriving while the request is in flight. If
                    // handleScanResult throws, the pause is skipped and only the message is
                    // logged.
                    handleScanResult(result.getText());
                    barcodeScannerView.pause();
                }catch (Exception e){
                    Log.e("#######", e.getMessage());
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // scaleGestureDetector is created in initScanner together with the barcode view.
        scaleGestureDetector.onTouchEvent(event);
        // Returning true consumes every touch that reaches the activity, so the detector sees the
        // whole gesture.
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each gesture step multiplies into the running factor. For example, 2 × 3 = 6 is
            // clamped to 5.
            scaleFactor *= detector.getScaleFactor();
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
            Log.e("#######", scaleFactor+"");
            // A value below 1 is reset to 1 without rescaling the view, so pinching in never
            // shrinks the preview. For example, 1 × 0.5 = 0.5 passes the 0.1 floor and then
            // becomes 1.
            if (scaleFactor >= 1) {
                barcodeScannerView.setScaleX(scaleFactor);
                barcodeScannerView.setScaleY(scaleFactor);
            }else {
                scaleFactor = 1;
            }
            return true;
        }
    }

    private void toggleFlash() {
        if (isFlashOn) {
            barcodeScannerView.setTorch(false);
            ImageView imageView = findViewById(R.id.btn_flash);
            imageView.setImageResource(R.mipmap.iv_scan_light_off);
        } else {
            barcodeScannerView.setTorch(true);
            ImageView imageView = findViewById(R.id.btn_flash);
            imageView.setImageResource(R.mipmap.iv_scan_light_on);
        }
        // The flag is flipped after the torch and the icon are switched, so it always describes
        // the state just applied.
        isFlashOn = !isFlashOn;
    }

    // 处理扫描结果
    private void handleScanResult(String result) {
        // The beep and the vibration happen for every decode, including an empty one.
        playBeepSound(); // 播放提示音
        // 震动反馈
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 200 ms.
        vibrator.vibrate(200);

        // Only non-empty text is sent as the "code" parameter.
        if (result != null && !result.isEmpty()){
            try {
                loadingDialog.show();
            }catch (Exception e){
                Log.e("#######", e.getMessage());
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("code", result);
            HttpUtils.getInstance(this).post("https://api.fm-service.example//api/scan/parse", map, new HttpUtils.MyCallback() {
                @Override
                public void success(final Response response) throws IOException {
                    // UI work in these callbacks is posted with runOnUiThread, so the callback
                    // does not have to run on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.hide();
                        }
                    });
                    // A status other than 200 shows the response message and resumes scanning.
                    if (response.code() == 200) {
                        final String res = response.body().string();
                        // A blank body resumes scanning without a toast.
                        if (BaseTool.isEmpty(res)) {
                            ScannerActivity.this.runOnUiThread(() -> resumeScanning());
                            return;
                        }
                        try {
                            final JSONObject jsonObject = new JSONObject(res);
                            // Code 1 means success. If "data" is present it is handed to doResult,
                            // and nothing resumes the scanner afterwards. Without "data", scanning
                            // resumes.
                            if (jsonObject.optInt("code") == 1) {
                                // 请求成功
                                ScannerActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("@@@@", jsonObject.toString());
                                        if (jsonObject.has("data")) {
                                            JSONObject data = jsonObject.optJSONObject("data");
                                            doResult(data);
                                        } else {
                                            resumeScanning();
                                        }
                                    }
                                });
                            } else {
                                // 请求成功 数据错误
                                String msg = "识别失败";
                                // The server's "msg" replaces the default failure text when it is
                                // present.
                                if (jsonObject.has("msg")) {
                                    msg = jsonObject.optString("msg");
                                }
                                BaseTool.runOnUiToast(ScannerActivity.this, msg);
                                ScannerActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        resumeScanning();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // An unparsable body shows the exception message and resumes scanning.
                            e.printStackTrace();
                            // 解析失败
                            BaseTool.runOnUiToast(ScannerActivity.this, e.getMessage());
                            ScannerActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resumeScanning();
                                }
                            });
                        }
                    } else {
                        // 请求失败
                        BaseTool.runOnUiToast(ScannerActivity.this, response.message());
                        ScannerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resumeScanning();
                            }
                        });
                    }
                }

                @Override
                public void failed(IOException e) {
                    // On a transport failure the dialog is hidden, the error message is shown and
                    // scanning resumes.
                    ScannerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.hide();
                        }
                    });
                    BaseTool.runOnUiToast(ScannerActivity.this, e.getMessage());
                    ScannerActivity.this.runOnUiThread(() -> resumeScanning());
                }
            });
        }else {
            // An empty decode skips the request and resumes in a post, so after the callback's
            // pause.
            barcodeScannerView.post(() -> resumeScanning());
            BaseTool.toast("识别失败");
        }
    }

    /**
     * "web" opens result.url in the web view sheet over the scanner, which closes the scanner when
     * it is dismissed. "page" jumps to result.link_url. Any other type does nothing. result is
     * assumed to be present for both handled types.
     */
    private void doResult(JSONObject data) {
        // optJSONObject returns null when "data" is missing or is not an object, and then nothing
        // happens.
        if (data==null) {
            return;
        }
        String type = data.optString("type");
        JSONObject result = data.optJSONObject("result");
        if ("web".equals(type)){
            BaseTool.startWebviewNoTitle(this, result.optString("url"));
        }else if ("page".equals(type)){
            JumpPageTools tools = new JumpPageTools();
            tools.goPageUrl(this, result.optString("link_url"));
        }
    }

    // 播放声音
    private void playBeepSound() {
        // A new player is created per scan, at 10% volume on both channels, and released once
        // the beep has played.
        MediaPlayer player = MediaPlayer.create(this, R.raw.scanner);
        player.setOnCompletionListener(MediaPlayer::release);
        player.setVolume(0.1f, 0.1f);
        player.start();
    }

    // 重新恢复扫描
    private void resumeScanning() {
        // The view is null when permission has not been granted yet, and then this does nothing.
        if (barcodeScannerView!=null){
            barcodeScannerView.resume();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scanner is paused and resumed together with the activity once it has been set up.
        if (barcodeScannerView != null) {
            barcodeScannerView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (barcodeScannerView != null) {
            barcodeScannerView.pause();
        }
    }

    private void startScanAnimation() {
        ImageView scanLine = findViewById(R.id.scan_line);
        // 以父View的高度作为基准进行动画
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.95f); // 0.95f 表示父View高度的95%
        // The line moves from the top to 95% of the parent's height in 2 seconds. It then jumps
        // back to the top and repeats forever at constant speed.
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(new LinearInterpolator());
        scanLine.startAnimation(animation);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_back){
            // The back button closes the scanner through BaseTool.closeSence.
            BaseTool.closeSence(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here so that it does not outlive the activity's window.
        if (loadingDialog!=null){
            loadingDialog.dismiss();
        }
    }
}
