/*
 * Tests the QR scanner screen without a real camera or decoder. Setup grants the camera
 * permission, registers a back camera and lets media players prepare. scan hands decoded text
 * straight to the callback the activity set on its BarcodeView. A recognised page code starts the
 * matching screen and finishes the scanner. A web URL opens in a WebviewDialog, and the scanner
 * finishes only when that dialog is dismissed. An unknown code or a failed request shows a toast,
 * stops the camera and restarts it in a later post. The denied permission, the torch toggle and
 * the back button are checked directly.
 */
package com.obnenia.autofm.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;
import com.obnenia.autofm.view.dialog.WebviewDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {

    @Before
    public void setUp() {
        TestEnv.server();
        // The camera permission is granted up front so that setup goes on to the camera; the
        // denied test revokes it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Android's part: a back camera, and a media player that can play the beep.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as facing back, so there is a back camera for the scanner to
        // open.
        ShadowCamera.addCameraInfo(0, back);
        // Every data source gets an empty MediaInfo, so the media player for the beep can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @Test
    public void pageCodeOpensThePageAndClosesTheScanner() throws Exception {
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        scan(scanner, "autofm://open?page=album_info&id=1");
        // The screen starts only after the request for the page, so the test polls for the intent
        // before taking it.
        TestEnv.waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), next.getComponent().getClassName());
        // The id from the code's query reaches the album screen as a string extra.
        assertEquals("1", next.getStringExtra("id"));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void webCodeOpensTheUrlInTheWebViewWhichClosesTheScanner() throws Exception {
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        // The query is part of the scanned text, and the last loaded URL must equal that text
        // exactly.
        String url = TestEnv.server().url() + "/web/activity?from=scan";
        scan(scanner, url);
        TestEnv.waitFor(() -> webView(scanner) != null);
        assertEquals(url, shadowOf(webView(scanner)).getLastLoadedUrl());
        assertFalse(scanner.isFinishing());
        // Every fragment is cast to WebviewDialog, which holds only while that dialog is the only
        // fragment added.
        for (Fragment f : scanner.getSupportFragmentManager().getFragments()) {
            ((WebviewDialog) f).dismiss();
        }
        TestEnv.idle();
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void unrecognisedCodeToastsAndScanningGoesOn() throws Exception {
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        BarcodeView view = scanner.findViewById(R.id.barcode_scanner);
        scan(scanner, "hello");
        // Right after the unrecognised code the camera is closed, so the instance is null until
        // the later post reopens it.
        assertNull(view.getCameraInstance());
        TestEnv.waitFor(() -> view.getCameraInstance() != null); // resumed in a post after the toast
        assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void failedRequestToastsAndScanningGoesOn() throws Exception {
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        BarcodeView view = scanner.findViewById(R.id.barcode_scanner);
        // The API address moves to port 1 only after setup, so only the scan's request fails.
        System.setProperty("autofm.api", "http://127.0.0.1:1");
        scan(scanner, "autofm://open?page=album_info&id=1");
        assertNull(view.getCameraInstance());
        TestEnv.waitFor(() -> view.getCameraInstance() != null); // resumed in a post after the toast
        // Exactly one toast is shown, so the failure is reported once.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void deniedCameraToastsAndCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        // The callback is called directly with request code 100 and a denied result, as the system
        // would deliver it.
        scanner.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要摄像头权限", ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void torchTogglesAndBackCloses() {
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        ImageView torch = scanner.findViewById(R.id.btn_flash);
        torch.performClick();
        // The drawable's source resource shows the state: light on after the first tap, light off
        // after the second.
        assertEquals(R.mipmap.iv_scan_light_on, shadowOf(torch.getDrawable()).getCreatedFromResId());
        torch.performClick();
        assertEquals(R.mipmap.iv_scan_light_off, shadowOf(torch.getDrawable()).getCreatedFromResId());
        scanner.findViewById(R.id.ll_back).performClick();
        assertTrue(scanner.isFinishing());
    }

    /** Hands a decoded code to the callback the activity gave its BarcodeView, as the decoder does. */
    private static void scan(ScannerActivity scanner, String text) throws Exception {
        // The callback field is private to BarcodeView, so it is read by reflection from the view
        // in the layout. The Result carries only the text and the QR format, with no raw bytes,
        // points or source data.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(scanner.findViewById(R.id.barcode_scanner)))
                .barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    private static WebView webView(ScannerActivity scanner) {
        for (Fragment f : scanner.getSupportFragmentManager().getFragments()) {
            // A dialog fragment whose dialog is not created yet is skipped, so null means no
            // WebviewDialog has shown.
            if (f instanceof WebviewDialog && ((WebviewDialog) f).getDialog() != null) {
                return ((WebviewDialog) f).getDialog().findViewById(R.id.webview_dialog);
            }
        }
        return null;
    }
}
