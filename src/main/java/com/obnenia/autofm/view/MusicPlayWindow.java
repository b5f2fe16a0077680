/*
 * Shows a full-screen bottom-sheet player for the item that the shared IServiceDataTrans bridge
 * reports as currently playing. onCreateView finds the views, wires the listeners, fills text,
 * cover art and button icons from the service, and starts a handler that polls the service once a
 * second to move the seek bar and redraw the screen. While the user drags the seek bar, that
 * polling stops moving the bar; on release the new position is sent to the service. Every tap goes
 * through one onClick, which calls the service, posts a favorite toggle over HTTP, or opens the
 * song-list, detail, comment or sleep screens. The song list reports a picked track back through
 * setPlayMusicPosition.
 */
package com.obnenia.autofm.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obnenia.autofm.R;
import com.obnenia.autofm.activity.BaseActivity;
import com.obnenia.autofm.activity.CommentActivity;
import com.obnenia.autofm.activity.ScannerActivity;
import com.obnenia.autofm.app.MainApplication;
import com.obnenia.autofm.bean.MusicBean;
import com.obnenia.autofm.interfaces.IMusicSongPopToPlayPop;
import com.obnenia.autofm.interfaces.IServiceDataTrans;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.Config;
import com.obnenia.autofm.tools.HttpUtils;
import com.obnenia.autofm.tools.NavigationBarUtil;
import com.obnenia.autofm.tools.SPUtils;
import com.obnenia.autofm.view.dialog.MusicDetailDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.BlurTransformation;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicPlayWindow extends BottomSheetDialogFragment implements View.OnClickListener, IMusicSongPopToPlayPop {

    /**
     * Log tag shared by the seek-bar callbacks.
     */
    private static String TAG = "playmusic";

    /**
     * True while a finger is on the seek bar, so the one-second refresh does not move the thumb or
     * overwrite the time label the drag is showing.
     */
    private boolean shouldPauseChangeProgress = false;
    /**
     * Mirrors the last icon state set by updatePlayingUI.
     */
    private boolean isPlaying = false;
    private boolean isSliding = false;

    private SeekBar musicSeekBar;
    private TextView
            tvCurrentTime
            , tv_comment_num
            , tvTotalTime
            , tvMusicName
            , tv_music_window_name
            , tv_music_window_name2
            , tv_music_window_dec
            , tv_music_window_dec2;

    private LinearLayout ll_fm_detail1, ll_fm_detail2, ll_fm_detail3,

    ll_play_like;


    private ImageView iv_music_info,
            iv_back,
            iv_play_type,
            iv_play_type_random,
            iv_play_like,
            ivPlayList,
            iv_blur,
            mBackDiscImg; //专辑图片文字背景

    private RelativeLayout ivNext, rl_btn_commnet,rl_btn_sleep_set,
            ivLast;
    ImageView iv_btn_sleep_set;
    private ImageView ivPlayOrPause;

    private View mRootView;
    private MyHandler myHandler;
    private MusicBean mMusicData;
    private RelativeLayout rootLayout;
    BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Can be set from outside through setmContext; initTextInfo and onClick fall back to
     * getActivity() when it is still null. Several paths cast it to Activity, FragmentActivity or
     * BaseActivity.
     */
    private Context mContext = getmContext();
    /**
     * When set, onDismiss finishes the hosting ScannerActivity once and then clears the flag.
     */
    private boolean needCloseActivity = false;
    BottomSleepSetView bottomSleepSetView;
    MusicDetailDialog musicDetailDialog;

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    // 音乐数据接口
    IServiceDataTrans mServiceDataTrans = MainApplication.getmServiceDataTrans();


    /**
     * Created lazily on the first playlist tap and reused for later taps.
     */
    private MusicSongListDialogFragment mMusicSongListDialogFragment;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setNeedCloseActivity(boolean need) {
        needCloseActivity = need;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.e("onDismiss#######", "onDismiss" + (mContext instanceof ScannerActivity ? "true" : "false"));
        // Finishing happens only when the flag was set and the context is a ScannerActivity. The
        // flag is reset first, so a second dismiss does not finish the activity again.
        if (needCloseActivity && mContext instanceof ScannerActivity) {
            needCloseActivity = false;
            ((BaseActivity)mContext).finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // 根高度设置为屏幕高度
        Window window = null;
        // The design_bottom_sheet container is stretched to MATCH_PARENT so the sheet can cover
        // the whole screen. If there is no dialog, window stays null and the window setup below is
        // skipped.
        if (dialog != null) {
            window = dialog.getWindow();
            View view = dialog.findViewById(R.id.design_bottom_sheet);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        }

        // 配置window属性
        if (window != null) {
            // Anchors the dialog window to the bottom at full width and height. A transparent
            // background lets the layout's own background show through.
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Recolors the navigation bar only when one exists and the API level allows
            // setNavigationBarColor.
            if (NavigationBarUtil.hasNavigationBar(getActivity())  && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setNavigationBarColor(getResources().getColor(R.color.main_base_bg));
            }

        }

        // 以下代码用于设置bottom_sheet展开各状态的高度
        final View view = getView();

        // Posted so it runs after layout, when the view has a parent inside the CoordinatorLayout
        // whose behavior is the BottomSheetBehavior.
        view.post(new Runnable() {

            @Override
            public void run() {
                View parent = (View) view.getParent();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
                mBottomSheetBehavior = (BottomSheetBehavior) params.getBehavior();
                Activity activity = MusicPlayWindow.this.getActivity();

                if (activity != null) {
                    // The peek height equals the display height. For example, on a 2340 px tall
                    // display the sheet peeks 2340 px, so it opens fully expanded instead of half
                    // way.
                    int peekHeight = activity.getWindowManager().getDefaultDisplay().getHeight();

                    mBottomSheetBehavior.setPeekHeight(peekHeight);

                    parent.setBackgroundColor(Color.TRANSPARENT);
                }

            }

        });

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        // initView, setListener and initUi must run in this order. Listeners and UI setup use the
        // fields that initView fills from this root.
        mRootView =    inflater.inflate(R.layout.activity_play, container);

        initView();

        setListener();

        initUi(false);

        // The handler is created and started only once per view, so the loop runs until
        // onDestroyView removes it and a later show starts a new one.
        if (myHandler == null) {
            myHandler = new MyHandler(this);
            myHandler.sendEmptyMessage(1);
        }

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending refresh message so the loop stops with the view. Nulling the field
        // lets the next onCreateView create and start a fresh handler.
        myHandler.removeCallbacksAndMessages(null);
        myHandler = null;
    }


    /**
     * Binds every view field from mRootView. It must run before setListener, initUi or the refresh
     * handler touch them.
     */
    private void initView() {

        tv_comment_num = mRootView.findViewById(R.id.tv_comment_num);
        tvMusicName = mRootView.findViewById(R.id.tv_music_name);



        ll_fm_detail1 = mRootView.findViewById(R.id.ll_fm_detail1);
        ll_fm_detail2 = mRootView.findViewById(R.id.ll_fm_detail2);
        ll_fm_detail3 = mRootView.findViewById(R.id.ll_fm_detail3);
        tvCurrentTime = mRootView.findViewById(R.id.tvCurrentTime);
        tvTotalTime = mRootView.findViewById(R.id.tvTotalTime);
        musicSeekBar = mRootView.findViewById(R.id.musicSeekBar);
        iv_play_type = mRootView.findViewById(R.id.iv_play_type);
        iv_play_type_random = mRootView.findViewById(R.id.iv_play_type_random);
        ivLast = mRootView.findViewById(R.id.ivLast);
        ivPlayOrPause = mRootView.findViewById(R.id.ivPlayOrPause);
        ivNext = mRootView.findViewById(R.id.ivNext);
        ivPlayList = mRootView.findViewById(R.id.iv_play_list);

        rootLayout = mRootView.findViewById(R.id.rootLayout);
        mBackDiscImg = mRootView.findViewById(R.id.iv_background);

        iv_back = mRootView.findViewById(R.id.iv_back);
        iv_music_info = mRootView.findViewById(R.id.iv_music_info);



        iv_blur = mRootView.findViewById(R.id.iv_blur);

        tv_music_window_name = mRootView.findViewById(R.id.tv_music_window_name);
        tv_music_window_dec = mRootView.findViewById(R.id.tv_music_window_dec);

        tv_music_window_name2 = mRootView.findViewById(R.id.tv_music_window_name2);
        tv_music_window_dec2 = mRootView.findViewById(R.id.tv_music_window_dec2);

        iv_play_like = mRootView.findViewById(R.id.iv_play_like);
        ll_play_like = mRootView.findViewById(R.id.ll_play_like);
        rl_btn_sleep_set  = mRootView.findViewById(R.id.rl_btn_sleep_set);
        iv_btn_sleep_set  = mRootView.findViewById(R.id.iv_btn_sleep_set);
        rl_btn_commnet = mRootView.findViewById(R.id.rl_btn_commnet);


        // 长屏幕上简介多显示几行
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // The description gets extra lines on tall screens.
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        // Integer division of height by width. For example, 2340/1080 gives 2, so the description
        // gets 4 lines; 1920/1080 gives 1 and the layout's own limit stays.
        int titleNum = (screenHeight/screenWidth);
        if(titleNum >= 2){
            tv_music_window_dec.setMaxLines(4);
        }


    }

    /**
     * Sends every button tap to onClick. It also installs the seek-bar callbacks that convert
     * between bar progress (0 to 100) and milliseconds.
     */
    private void setListener() {

        rl_btn_commnet.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_music_info.setOnClickListener(this);
        ivLast.setOnClickListener(this);
        iv_play_type.setOnClickListener(this);
        iv_play_type_random.setOnClickListener(this);
        ll_play_like.setOnClickListener(this);
        ivPlayOrPause.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        ivPlayList.setOnClickListener(this);
        ll_fm_detail1.setOnClickListener(this);
        ll_fm_detail2.setOnClickListener(this);
        ll_fm_detail3.setOnClickListener(this);
        rl_btn_sleep_set.setOnClickListener(this);


        musicSeekBar.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {

            }

            @Override
            public void onViewDetachedFromWindow(View view) {

            }
        });

        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                Log.i(TAG, "onProgressChanged: " + progress);


                try {

                    if (mMusicData != null) {

                        // Fires for both user drags and programmatic setProgress calls, so the
                        // label always matches the thumb. It divides first, then multiplies: with
                        // a track of 185000 ms and progress 50, (185000/100)*50 = 92500 ms, shown
                        // as "01:32".
                        int millisecond = (mMusicData.getMusicTime() / 100) * seekBar.getProgress();

                        changeBarProgressText(millisecond);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the handler's once-a-second updates from moving the bar under the finger.
                shouldPauseChangeProgress = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e(TAG, "onProgressChanged: " + seekBar.getProgress());


                try {
                    // Cleared first, so the next refresh tick resumes normal updates even if the
                    // code below throws.
                    shouldPauseChangeProgress = false;

                    Log.i(TAG, "onProgressChanged22: " + seekBar.getProgress());

                    if (mMusicData != null) {

                        int millisecond = (mMusicData.getMusicTime() / 100) * seekBar.getProgress();
                        checkServiceTrans();
                        // Seeks the player to the dropped position. The label is then set, and the
                        // bar is set again from the same milliseconds; with the example above,
                        // 92500*100/185000 gives 50 back.
                        mServiceDataTrans.changePlayingTime(millisecond);
                        changeBarProgressText(millisecond);

                        changeBarProgress(millisecond, mMusicData.getMusicTime());

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Writes a millisecond position to the current-time label in mm:ss form.
     */
    private void changeBarProgressText(int currPlayTime) {
        tvCurrentTime.setText(getTextFromTime(currPlayTime));
    }

    /**
     * Converts a position to a whole percent with int math, e.g. 30000*100/185000 = 16. A zero
     * total is skipped, so there is no division by zero and the bar keeps its value.
     */
    private void changeBarProgress(int nowTime, int totalTime) {

        if (musicSeekBar != null && totalTime != 0) {
            musicSeekBar.setProgress(nowTime * 100 / totalTime);
        }

    }



    /**
     * Shows the pause icon while playing and the play icon while paused, and records the state in
     * isPlaying.
     */
    private void updatePlayingUI(boolean playing) {


        if (playing) {
            ivPlayOrPause.setImageResource(R.mipmap.iv_icon_player_pause);
        } else {
            ivPlayOrPause.setImageResource(R.mipmap.iv_icon_player_play);
        }

        isPlaying = playing;
    }


    /**
     * 点赞
     */
    private void like() {

        // Sends one favorite toggle for mMusicData. The caller in onClick returns early when that
        // field is null.
        HttpUtils httpUtils = HttpUtils.getInstance(mContext);

        HashMap<String, String> attrs = new HashMap<>();
        // The item id comes from getpId(), sent as a string form field.
        attrs.put("item_id", mMusicData.getpId() + "");

        // Defaults to the un-favorite endpoint. The next lines switch to the favorite endpoint
        // when the item is not yet liked, so the request always asks for the opposite of the
        // current state.
        String url = "https://api.radio-service.example//api/v1.my/quitFavorite";
        // The state this request asks for; a second tap before the reply asks for the same one.
        final boolean love = !mMusicData.isLove();
        if (!mMusicData.isLove()) {
            url = "https://api.radio-service.example//api/v1.my/toFavorite";
        }

        // The callback may run off the main thread, which is why the UI change is posted to the
        // Activity's UI thread.
        httpUtils.post(url, attrs, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // Only an HTTP 200 with a non-empty body and a JSON "code" of 1 changes the liked
                // state. Any other code leaves the state unchanged without a message. A non-200
                // status or a parse error shows a toast.
                if (response.code() == 200) {
                    final String backJson = response.body().string();

                    if (BaseTool.isEmpty(backJson)) {
                        return;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(backJson);

                        if (jsonObject.optInt("code") == 1) {

                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Uses the value captured before the request, not the field's
                                    // current value, to decide the new state and icon.
                                    if (!love) {
                                        mMusicData.setLove(false);
                                        iv_play_like.setImageResource(R.mipmap.iv_icon_un_like);
                                    } else {
                                        mMusicData.setLove(true);
                                        iv_play_like.setImageResource(R.mipmap.iv_icon_like_checked);
                                    }
                                }
                            });


                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        BaseTool.runOnUiToast((Activity) mContext, e.getMessage());
                    }

                } else {
                    BaseTool.runOnUiToast((Activity) mContext, response.message());
                }
            }

            @Override
            public void failed(IOException e) {
                // Network failures are only reported by toast. The liked state and icon stay as
                // they were.
                BaseTool.runOnUiToast((Activity) mContext, e.getMessage());
            }
        });


    }



    /**
     * Reloads mMusicData from the service. It leaves the field untouched when no service bridge is
     * available yet.
     */
    private void initData() {

        checkServiceTrans();

        if (mServiceDataTrans == null) {
            return;
        }

        mMusicData = mServiceDataTrans.getCurrPlayingMusic();
    }

    /**
     * forcePlaying shows the pause icon at once without asking the service. It is used right after
     * a track is picked, when the service may not yet report playing. Otherwise the icons come
     * from initBtnUI.
     */
    private void initUi(boolean forcePlaying) {
        initTextInfo();

        if (forcePlaying) {
            updatePlayingUI(true);
        } else {
            initBtnUI();
        }

    }

    /**
     * Refreshes titles, comment count, cover images, total time and the like icon from the
     * service's current item. The handler calls it on every tick, so the screen follows track
     * changes made elsewhere.
     */
    private void initTextInfo() {


        checkServiceTrans();

        // Called right after checkServiceTrans with no null check on the bridge.
        mMusicData = mServiceDataTrans.getCurrPlayingMusic();

        if (mContext == null) {
            mContext = getActivity();
        }

        // Nothing is drawn when there is no current item, no context, or a destroyed activity.
        // This keeps Glide and the view setters away from a dead screen.
        if (mMusicData == null || mContext == null || ((Activity) mContext).isDestroyed()) {
            return;
        }

        tvMusicName.setText(mMusicData.getFMName());
        String comment_num = mMusicData.getComments_num();
        comment_num = BaseTool.getCommentsNum(comment_num);
        tv_comment_num.setText(comment_num);
        RequestOptions coverRequestOptions = new RequestOptions()
                .placeholder(R.mipmap.icon_pre_music)
                .error(R.mipmap.icon_pre_music)
                .fallback(R.mipmap.icon_pre_music)
                .encodeQuality(90)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        if (mContext != null) {
            // The same album URL loads twice: a center-cropped, blurred copy (radius 25, sampling
            // 8) fills the backdrop, and the plain cover below uses the placeholder, error and
            // fallback image and full disk caching.
            MultiTransformation multiTransformation = new MultiTransformation(new CenterCrop(), new BlurTransformation(25, 8));
            Glide
                    .with(mContext)
                    .load(mMusicData.getMusicAlbumPicUrl())
                    .apply(RequestOptions.bitmapTransform(multiTransformation))
                    .into(iv_blur);

            Glide
                    .with(mContext)
                    .load(mMusicData.getMusicAlbumPicUrl())
                    .apply(coverRequestOptions)
                    .into(mBackDiscImg);
        }


        tv_music_window_name.setText(mMusicData.getMusicName());
        tv_music_window_dec.setText(mMusicData.getDec());
        tv_music_window_name2.setText(mMusicData.getMusicName());
        tv_music_window_dec2.setText(mMusicData.getDec());

        // The total length comes from getMusicTime(), in milliseconds like the play position.
        tvTotalTime.setText(getTextFromTime(mMusicData.getMusicTime()));

        // Sets the like icon from the bean's stored state. It is set again whenever a favorite
        // request succeeds.
        if (mMusicData.isLove()) {
            iv_play_like.setImageResource(R.mipmap.iv_icon_like_checked);
        } else {
            iv_play_like.setImageResource(R.mipmap.iv_icon_un_like);
        }
    }


    /**
     * Formats milliseconds as zero-padded minutes and seconds. Minutes are not wrapped at an hour:
     * 3725000 ms gives 3725 s, so 62 min 5 s, shown as "62:05".
     */
    private String getTextFromTime(int time) {

        // Negative times give an empty string, which leaves the label blank.
        if (time < 0) {
            return "";
        }


        // Leftover milliseconds are dropped, so 92999 ms still shows "01:32".
        int totalSeconds = time / 1000;
        int m = totalSeconds / 60;
        int s = totalSeconds - (m * 60);

        String mStr, sStr;

        if (m < 10) {
            mStr = "0" + m;
        } else {
            mStr = String.valueOf(m);
        }

        if (s < 10) {
            sStr = "0" + s;
        } else {
            sStr = String.valueOf(s);
        }

        return mStr + ":" + sStr;
    }


    /**
     * Syncs the play/pause icon, the play-mode buttons and the sleep icon with the service, the
     * shared config and SPUtils. It runs on every refresh tick as well as from initUi and the mode
     * taps.
     */
    private void initBtnUI() {

        checkServiceTrans();

        if (!mServiceDataTrans.isPlayingMusic()) {
            // 已暂停
            updatePlayingUI(false);
        } else {
            // 播放中
            updatePlayingUI(true);
        }

        // Only one of the two mode buttons is visible at a time. Mode 1008 shows the random button
        // and mode 1006 shows the other. Tapping the visible button switches to the other mode.
        if (Config.SERVICE_PLAY_TYPE_NOW == 1008) {
            iv_play_type.setVisibility(View.GONE);
            iv_play_type_random.setVisibility(View.VISIBLE);
        } else {
            iv_play_type.setVisibility(View.VISIBLE);
            iv_play_type_random.setVisibility(View.GONE);
        }

        // A stored sleep time at or before now counts as no timer. Only a time still in the future
        // shows the active sleep icon.
        if(SPUtils.getSleepTime() <= System.currentTimeMillis()){
            iv_btn_sleep_set.setImageResource(R.mipmap.iv_sleep_set_no);
        }else{
            iv_btn_sleep_set.setImageResource(R.mipmap.iv_sleep_set_ok);
        }

    }

    /**
     * Converts seconds to milliseconds as a long before calling the service, e.g. -15 becomes
     * -15000. If no bridge is available, it shows a loading toast and returns.
     */
    private void changeProgress(long seconds) {
        checkServiceTrans();
        if (mServiceDataTrans == null) {
            BaseTool.toast("加载中");
            return;
        }
        // The second argument is passed as true for both skip buttons.
        mServiceDataTrans.changePlayingTime(seconds * 1000, true);
    }


    @Override
    public void onClick(View v) {
        // The context is filled here because the cases below cast it to Activity or
        // FragmentActivity and read preferences through it.
        if(mContext == null)mContext = getActivity();
        checkServiceTrans();
        switch (v.getId()) {

            case R.id.ivLast: {

                // The "last" button sends -15 seconds and the "next" button sends 30, rather than
                // changing the track.
                changeProgress(-15);
            }
                break;
            case R.id.ivNext: {

                changeProgress(30);
            }
                break;
            case R.id.ivPlayOrPause: {
                try {
                    // The icon flips before the service call, so the button responds at once. Any
                    // exception from the service is printed and swallowed, leaving the flipped
                    // icon.
                    if (mServiceDataTrans.isPlayingMusic()) {
                        updatePlayingUI(false);
                        mServiceDataTrans.pauseList();
                    } else {
                        updatePlayingUI(true);
                        mServiceDataTrans.playList();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
                break;

            // Closing the sheet also goes through onDismiss, which may finish a ScannerActivity
            // host.
            case R.id.iv_back:{
                dismiss();
            }
            break;
            case R.id.iv_music_info: {
                //电台详情页
                if(mServiceDataTrans == null || mMusicData == null)return;
                // The current item is fetched again here, so the detail dialog shows the item
                // playing now rather than the last one cached by this window.
                mMusicData = mServiceDataTrans.getCurrPlayingMusic();
                if(mMusicData == null)return;
                // A new detail dialog is built on each tap, with 0 as its position argument.
                musicDetailDialog = new MusicDetailDialog(getActivity(),mMusicData,0);
                if (!musicDetailDialog.isAdded()) {
                    musicDetailDialog.show(getActivity().getSupportFragmentManager(), null);
                    // When the detail dialog changes the liked state, its bean replaces mMusicData
                    // and is sent back to the service with true.
                    musicDetailDialog.setLoveListener(new MusicDetailDialog.IOnLoveStatusChange() {
                        @Override
                        public void LoveStatusChange(int position, MusicBean musicBean,boolean isLove) {
                            mMusicData = musicBean;
                            mServiceDataTrans.updateMusicItem(mMusicData,true);
                        }
                    });
                } else {
                    Log.e("====musicDetailDialog", "已经存在了");
                }

            }
            break;
            case R.id.iv_play_list:{
                // The song-list dialog is built once and reused. The isAdded check keeps a second
                // tap from showing it twice.
                if(mMusicSongListDialogFragment == null){
                    initMusicSongListPop();
                }

                if (!mMusicSongListDialogFragment.isAdded()) {
                    mMusicSongListDialogFragment.show(((FragmentActivity)mContext).getSupportFragmentManager(), null);
                } else {
                    Log.e("====fragment", "已经存在了");
                }
            }

            break;
            case R.id.iv_play_type:{

                // The mode is written to the shared config, to SPUtils, and to the "notes"
                // preferences.
                Config.SERVICE_PLAY_TYPE_NOW = 1008;
                // The same mode value goes to three places: the shared Config field, SPUtils, and
                // the "notes" preferences under "playType". initBtnUI then swaps the visible
                // button.
                SPUtils.setPlayType(1008);
                SharedPreferences read = mContext.getSharedPreferences("notes", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = read.edit();
                edit.putInt("playType", 1008).apply();
                initBtnUI();
                }
                break;

            case R.id.iv_play_type_random:{
                // This mirrors the branch above and sets mode 1006.
                Config.SERVICE_PLAY_TYPE_NOW = 1006;
                SPUtils.setPlayType(1006);
                SharedPreferences read = mContext.getSharedPreferences("notes", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = read.edit();
                edit.putInt("playType", 1006).apply();
                initBtnUI();

            }
                break;

            // Tapping the first detail block swaps it for the second one.
            case R.id.ll_fm_detail1:
                ll_fm_detail1.setVisibility(View.GONE);
                ll_fm_detail2.setVisibility(View.VISIBLE);
                break;

            // Tapping the second or third block brings back the first and hides the second. The
            // third block's own visibility is not changed here.
            case R.id.ll_fm_detail2:
                ll_fm_detail2.setVisibility(View.GONE);
                ll_fm_detail1.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_fm_detail3:
                ll_fm_detail2.setVisibility(View.GONE);
                ll_fm_detail1.setVisibility(View.VISIBLE);
                break;

            case R.id.ll_play_like:{
                // Without a current item there is nothing to favorite, so the tap is ignored.
                if(mMusicData == null )return;
                like();

            }
            break;
            case R.id.rl_btn_commnet:{
                // Opens the comment screen with the current bean as the "music" extra, even when
                // mMusicData is null.
                Intent intent = new Intent(getContext(), CommentActivity.class);
                intent.putExtra("music",mMusicData);
                BaseTool.openSence((Activity) mContext, intent);
            }
            break;
            case R.id.rl_btn_sleep_set://显示底部睡眠设置
                // The sleep sheet is created once, made cancelable, and shown only when it is not
                // already added.
                if(bottomSleepSetView == null){
                    bottomSleepSetView = new BottomSleepSetView(getActivity());
                    bottomSleepSetView.setCancelable(true);
                }
                if(!bottomSleepSetView.isAdded()){
                    bottomSleepSetView.show(getActivity().getSupportFragmentManager(),null);
                }else{
                    Log.e("====bottomSleepSetView","已经存在了");
                }

            break;
            default:
                break;
        }

    }

    /**
     * Hands the song-list dialog this window's context and service bridge, and registers this
     * window as the listener that receives setPlayMusicPosition.
     */
    private void initMusicSongListPop() {
        mMusicSongListDialogFragment = new MusicSongListDialogFragment(getmContext(),mServiceDataTrans);
        mMusicSongListDialogFragment.setPopupWindowListener(this);

    }

    /**
     * Called by the song list when a track is picked. It tells the service to play that index,
     * reloads the item, and redraws with the pause icon forced on.
     */
    @Override
    public void setPlayMusicPosition(int position) {
        checkServiceTrans();
        mServiceDataTrans.playMusicFromClick(position);
        initData();
        initUi(true);
    }


    /**
     * This repeats a progress refresh once per second. onDestroyView removes its queued message,
     * so a closed window is not kept alive by it.
     */
    private class MyHandler extends Handler {

        /**
         * A weak reference, so a queued message does not by itself keep the window reachable. Each
         * message is ignored once the window has been collected.
         */
        private WeakReference<MusicPlayWindow> popupWindowWeakReference;
        /**
         * Holds the last image passed in a 1005 message.
         */
        private ImageView imageView;

        MyHandler(MusicPlayWindow musicPlayWindow) {
            popupWindowWeakReference = new WeakReference<>(musicPlayWindow);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages arriving after the window has been collected are dropped without touching
            // any views.
            if (popupWindowWeakReference.get() == null) {
                return;
            }

            switch (msg.what) {

                // A what of 0 carries a Bitmap in obj and sets it as the root layout's background.
                case 0:

                    Bitmap mBitmap = (Bitmap) msg.obj;

                    rootLayout.setBackground(new BitmapDrawable(mBitmap));
                    break;
                // A what of 1005 turns the ImageView in obj by 0.3 degrees for each message.
                case 1005: {


                    imageView = (ImageView) msg.obj;
                    if (imageView != null) {
                        imageView.setRotation(imageView.getRotation() + 0.3f);
                    }

                }

                break;
                // A what of 1 is the refresh tick. It reads buffered progress, play position and
                // the current item from the service, then queues itself again.
                case 1: {

                    checkServiceTrans();

                    if (mServiceDataTrans != null) {

                        // Negative buffered-progress values are skipped, so the bar keeps its last
                        // secondary progress.
                        int secondProgress = mServiceDataTrans.getSecondProgress();

                        if (musicSeekBar != null && secondProgress >= 0) {
                            musicSeekBar.setSecondaryProgress(secondProgress);
                        }

                        int currPlayTime = mServiceDataTrans.getMusicPlayTimeStamp();


                        mMusicData = mServiceDataTrans.getCurrPlayingMusic();


                        // The bar, labels and buttons are updated only when no drag is in
                        // progress, the position is non-zero and there is a current item.
                        // Otherwise the tick only reschedules, so a position of 0 leaves the
                        // previous display in place.
                        if (!shouldPauseChangeProgress
                                && currPlayTime != 0
                                && mMusicData != null) {

                            changeBarProgressText(currPlayTime);

                            changeBarProgress(currPlayTime, mMusicData.getMusicTime());

                            initTextInfo();

                            initBtnUI();

                        }


                    }

                    // 每秒刷新一次播放进度
                    myHandler.sendEmptyMessageDelayed(1, 1000);
                }
                break;


            }
        }
    }


    /**
     * Picks up the application's service bridge when the field is still null. Some callers check
     * for null afterwards; others use the field directly.
     */
    private void checkServiceTrans() {
        if (mServiceDataTrans == null) {
            mServiceDataTrans = MainApplication.getmServiceDataTrans();
        }
    }
}
