/*
 * Base screen for the app's activities: it links each screen to the music playback service and
 * relays the service's callbacks to listeners that subclasses register. On create and on every
 * resume it takes the binder held by MainApplication, passes the service to the
 * setIServiceDataTrans hook, and installs this screen's callback object on the binder. Playback
 * events then go from the service through that object to the main-screen, detail-screen and
 * player-status listeners, any of which may be unset. It also colors the navigation bar and offers
 * a permission check that asks for the permission when it is missing.
 */
package com.obnenia.autofm.activity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obnenia.autofm.R;
import com.obnenia.autofm.app.MainApplication;
import com.obnenia.autofm.bean.MusicBean;
import com.obnenia.autofm.interfaces.IBaseActivityToFMDetailActivity;
import com.obnenia.autofm.interfaces.IBaseActivityToMainActivity;
import com.obnenia.autofm.interfaces.IPlayerStatusChangeListener;
import com.obnenia.autofm.interfaces.IServiceDataToActivity;
import com.obnenia.autofm.interfaces.IServiceDataTrans;
import com.obnenia.autofm.service.PlayMusicService;
import com.obnenia.autofm.tools.NavigationBarUtil;

public class BaseActivity extends AppCompatActivity {

    /**
     * Request code for the record-audio permission; CommentActivity matches it in
     * onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQ_ID_RECORD_AUDIO = 0;
    private static String TAG = "BaseActivity";
    private BaseActivity mContext;
    /**
     * Static, so it is shared by every screen; this class only ever sets it to true, when the
     * service reports that a track finished.
     */
    public static boolean mShouldChangePlayingBg;
    protected boolean isBound = false;

    private IServiceDataTrans mServiceDataTrans;
    private IBaseActivityToMainActivity mIBaseActivityToMainActivity;
    private IBaseActivityToFMDetailActivity mIBaseActivityToFMDetailActivity;
    private IPlayerStatusChangeListener mIPlayerStatusChangeListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // setNavigationBarColor exists only from Lollipop on, so the version check guards the call
        // on older devices.
        if (NavigationBarUtil.hasNavigationBar(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 修改底部Navigation背景颜色
            getWindow().setNavigationBarColor(getResources().getColor(R.color.main_base_bg));
        }

        super.onCreate(savedInstanceState);
        mContext = this;
        // Runs on every screen creation and again on every resume; if the application holds no
        // binder yet, this screen gets no service link and no callbacks until it resumes with one.
        startPlayMusicService();
    }

    /**
     * Does nothing when MainApplication holds no binder, so the service handle and the callbacks
     * keep whatever values they had.
     */
    public void startPlayMusicService() {
        PlayMusicService.MyBinder myBinder = MainApplication.getMyBinder();
        if (myBinder != null) {
            mServiceDataTrans = myBinder.getService();
            setIServiceDataTrans(mServiceDataTrans);
            // The binder holds one callback target, so the most recently resumed screen, the one
            // in view, replaces the previous one.
            myBinder.setIServiceDataToActivity(mServiceDataToActivity);
        }
    }

    /**
     * Empty hook that subclasses override to keep the service handle; it runs each time the link
     * is made, on create and on every resume, so it may get the same service more than once.
     */
    protected  void setIServiceDataTrans(IServiceDataTrans mServiceDataTrans) {

    }

    public void setIBaseActivityToFMDetailActivityListener(IBaseActivityToFMDetailActivity listener) {
        mIBaseActivityToFMDetailActivity = listener;
    }

    public void setIBaseActivityToMainActivityListener(IBaseActivityToMainActivity listener) {
        mIBaseActivityToMainActivity = listener;
    }


    /**
     * Returns true at once when the permission is already granted. Otherwise it starts the system
     * request and returns false; the user's answer comes later in onRequestPermissionsResult with
     * the same requestCode.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPlayMusicService();
    }



    /**
     * Single callback object this screen installs on the binder; it passes each service event to
     * whichever listeners are set and skips the null ones, so a screen may register the main
     * listener, the detail listener, both or neither.
     */
    private IServiceDataToActivity mServiceDataToActivity = new IServiceDataToActivity() {
        @Override
        public void sendCurrPlayingPosition(int currPosition) {

            if (mIBaseActivityToMainActivity != null) {
                mIBaseActivityToMainActivity.changeMusicPosition(currPosition);
            }
            if (mIBaseActivityToFMDetailActivity != null) {
                mIBaseActivityToFMDetailActivity.changeMusicPosition(currPosition);
            }
        }

        @Override
        public void sendCompleteMsgToRefreshPop(int currPosition) {
            // Only the flag is raised; the finished position is not used here.
            mShouldChangePlayingBg = true;
        }

        @Override
        public void newPlayingMusic(MusicBean currentPlayingMusic) {
            if (mIPlayerStatusChangeListener != null) {
                mIPlayerStatusChangeListener.onMusicStart(currentPlayingMusic);
            }
        }

        @Override
        public void refreshPlayPauseAnimation(boolean isPause) {
            // The subclass hook runs first, for both play and pause.
            refreshPlayPauseView(isPause);
            // The pause-position hooks fire only on pause.
            if (mIBaseActivityToMainActivity != null && isPause) {
                mIBaseActivityToMainActivity.changeMusicPausePosition();
            }
            if (mIBaseActivityToFMDetailActivity != null && isPause){
                mIBaseActivityToFMDetailActivity.changeMusicPausePosition();
            }
        }

        // Buffering progress is ignored at this level.
        @Override
        public void bufferingUpdate(int percent) {

        }
    };

    public void setmIPlayerStatusChangeListener(IPlayerStatusChangeListener listener) {
        this.mIPlayerStatusChangeListener = listener;
    }

    /**
     * Empty hook that subclasses override to redraw their play/pause control; the service callback
     * calls it with isPause true when playback has paused.
     */
    public void refreshPlayPauseView(boolean isPause) {

    }

}
