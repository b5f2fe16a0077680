/*
 * Lets the user set a sleep timer in a bottom sheet of fixed 260 dp height by sliding horizontally
 * across rl_slide_area; the drag distance becomes seconds between 0 and maxTime. The end moment is
 * kept as an absolute wall-clock time in sleepSetTime and saved through SPUtils, and the chosen
 * seconds go into PlayMusicService.lastSleepSet. An inner handler ticks once a second from
 * onCreateView to onDestroy. On each tick it commits a slide that has been idle for more than a
 * second, or else redraws the remaining time from sleepSetTime. onResume reloads the stored end
 * time, so reopening the sheet shows a countdown still in progress, and a drag of the sheet is
 * snapped back unless a touch on rl_bottom_sleep_close has set startDrag first.
 */
package com.obnenia.autofm.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obnenia.autofm.R;
import com.obnenia.autofm.service.PlayMusicService;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.SPUtils;
import com.obnenia.autofm.tools.TipHelper;

import java.lang.ref.WeakReference;

public class BottomSleepSetView extends BottomSheetDialogFragment {
    @BindView(R.id.rl_bottom_sleep_close)
    RelativeLayout rl_bottom_sleep_close;
    @BindView(R.id.sb_sleep_set)
    SeekBar sb_sleep_set;
    @BindView(R.id.pb_slpeep_set)
    ProgressBar pb_slpeep_set;
    @BindView(R.id.tv_set_time)
    TextView tv_set_time;
    @BindView(R.id.iv_bottom_sleep_set)
    ImageView iv_bottom_sleep_set;
    @BindView(R.id.rl_slide_area)
    RelativeLayout rl_slide_area;
    private static String TAG="timeSet";
    private View mRootView;
    private MyHandler myHandler;
    /**
     * Absolute end time in epoch milliseconds, 0 when no timer is set; the handler resets it to 0
     * once that time has passed.
     */
    private long sleepSetTime=0;//当前设置的定时关闭时间
    /**
     * 3600 seconds, used both as the cap on progress and as the value a drag across the full slide
     * width adds.
     */
    private int maxTime=60*60;//最长可以设置的时间
    /**
     * While true, the handler does not overwrite the shown value with the countdown, so a slide in
     * progress is not reset under the finger.
     */
    boolean isSliding=false;//是否正在滑动
    public BottomSleepSetView() {
        if (mContext == null) {
            mContext = getContext();
        }
    }

    Context mContext;

    public BottomSleepSetView(Context context) {
        this.mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the stored end time; the next tick shows what is left of it, or clears it if it
        // has passed.
        sleepSetTime= SPUtils.getSleepTime();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog pop = getDialog();
        if (pop != null) {
            Window window = pop.getWindow();
            // The navigation bar colour setter exists only from API 21, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setNavigationBarColor(getResources().getColor(com.obnenia.autofm.R.color.main_base_bg));
            }
            View bottomSheet = pop.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            // Fixes the height of design_bottom_sheet, the Material dialog's sheet container, at
            // 260 dp.
            bottomSheet.getLayoutParams().height = BaseTool.dipTopx(getActivity(), 260);
        }
        final View view = getView();
        // The behavior is taken from the parent's CoordinatorLayout params inside a posted
        // runnable, which runs after the view is placed in the sheet; the parent must carry those
        // params, or the cast throws.
        view.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) view.getParent();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
                mBottomSheetBehavior = (BottomSheetBehavior) params.getBehavior();
                // 设置BottomSheet的回调事件
                mBottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
                // View方式设置peekHeight
                mBottomSheetBehavior.setPeekHeight(BaseTool.dipTopx(getActivity(), 260));
                // A transparent parent leaves only the inflated layout's own background visible.
                parent.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    BottomSheetBehavior mBottomSheetBehavior;


    /**
     * Keeps the sheet at its peek height: hiding dismisses the fragment, and a drag that startDrag
     * does not allow is set back to collapsed.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {

            switch (newState) {
                case BottomSheetBehavior.STATE_HIDDEN:
                    startDrag = false;
                    // dismiss throws IllegalStateException once the fragment state has been saved;
                    // it is logged here, and the state is still set back to collapsed below.
                    try {
                        dismiss();
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "****IllegalStateException-dismiss");
                    }
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    break;
                case BottomSheetBehavior.STATE_EXPANDED:
                    startDrag = false;
                    break;
                case BottomSheetBehavior.STATE_COLLAPSED:
                    break;
                case BottomSheetBehavior.STATE_DRAGGING:
                    // startDrag is set only by ACTION_DOWN on rl_bottom_sleep_close and is cleared
                    // in the hidden, expanded and settling states.
                    if (!startDrag) {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                    break;
                case BottomSheetBehavior.STATE_SETTLING:
                    startDrag = false;
                    break;
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };
    private boolean startDrag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.bottom_sleep_set, container);
        ButterKnife.bind(this, view);
        this.mRootView = view;
        setListener();
        // Any loop from an earlier view of this fragment is cleared before a new handler starts,
        // so the instance does not run two loops at once.
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }
        myHandler = new MyHandler(this);
        myHandler.sendEmptyMessage(1);
        rl_bottom_sleep_close.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the touch still reaches the sheet; ACTION_DOWN marks that a
                // drag may start, which onStateChanged checks.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startDrag = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float gapX = event.getRawX() - downX;
                        float gapY = event.getRawY() - downY;
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        });
        return view;
    }

    private float downX;
    private float downY;

    int lastX;
    int lastY;
    long slidingTime=0;
    private void setListener()
    {
        rl_slide_area.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action=event.getAction();
                Log.i("@@@@@@","Touch:"+action);
                int dx;
                int dy;
                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                        // Every down and move refreshes slidingTime; the handler treats more than
                        // 1000 ms without one as the end of the slide.
                        slidingTime=System.currentTimeMillis();
                        isSliding=true;
                        TipHelper.Vibrate(getActivity(), 100);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        slidingTime=System.currentTimeMillis();
                        dx= (int) event.getRawX()-lastX;
                        dy= (int) event.getRawY()-lastY;
                        //算出距离
                        if(dx==0)
                        {
                            // A move with no horizontal change returns before lastX and lastY are
                            // updated, so the next offset is measured from the last used point.
                            return false;
                        }
                        // Converts pixels to seconds in proportion to the area width, truncating:
                        // with a width of 720 and dx of 36, 36*3600/720 = 180 s is added to the
                        // current progress, and a negative dx subtracts.
                        int width=rl_slide_area.getWidth();
                        // 按滑动距离占区域宽度的比例换算成秒数
                        int newOffset=dx*maxTime/width;
                        int newProgres=pb_slpeep_set.getProgress()+newOffset;
                        // Clamps the result to the range 0 to maxTime.
                        if(newProgres>maxTime)
                        {
                            newProgres=maxTime;
                        }else if(newProgres<=0)
                        {
                            newProgres=0;
                        }
                        //转成时间，并转化为ms
                        changeProgressText(newProgres);
                        // Moving the reference point to this event keeps each offset relative to
                        // the previous move.
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    // On lift, the chosen seconds are committed and the end time is set to now
                    // plus that many seconds; the int product is at most 3600*1000, so it stays in
                    // range.
                    case MotionEvent.ACTION_UP:
                        isSliding=false;
                       long present= System.currentTimeMillis();
                       //记录当前的进度
                        PlayMusicService.lastSleepSet=pb_slpeep_set.getProgress();
                        setSleepTime(present+pb_slpeep_set.getProgress()*1000);
                        break;
                    // A cancelled gesture commits the same way as a lift, so the value under the
                    // finger is kept.
                    case MotionEvent.ACTION_CANCEL:
                        isSliding=false;
                        long present2= System.currentTimeMillis();
                         //记录当前的进度
                        PlayMusicService.lastSleepSet=pb_slpeep_set.getProgress();
                        setSleepTime(present2+pb_slpeep_set.getProgress()*1000);

                        break;
                }
                return false;
            }
        });
    }
    private void seeBarListion()
    {
        sb_sleep_set.setMax(maxTime);
        sb_sleep_set.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN)
                {
                    //vibrate 震动
                    TipHelper.Vibrate(getActivity(), 100);
                }
                return false;
            }
        });
        sb_sleep_set.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.i(TAG, "onProgressChanged: 2:"+progress);
                if(isSliding)
                {
                    changeBarProgressText(progress*1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.i(TAG, "onProgressChanged: 1");
                isSliding=true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e(TAG, "onProgressChanged: 3:"+seekBar.getProgress());
                long present= System.currentTimeMillis();
                //记录当前的进度
                PlayMusicService.lastSleepSet=seekBar.getProgress();
                setSleepTime(present+seekBar.getProgress()*1000);
                isSliding=false;
            }
        });
    }

    /**
     * 设置结束时间
     * @param time 定时关闭播放的时间
     */
    private void setSleepTime(long time)
    {
        // Stores the absolute end time both in memory and through SPUtils, so onResume can read it
        // back.
        sleepSetTime=time;
        SPUtils.setSleepTime(time);
    }

    /**
     * // 显示距离结束时间
     * @param seconds
     */

    private void changeProgressText(int seconds) {
        // The bar is capped at maxTime while the text uses the uncapped value: 4000 s fills the
        // bar and shows "66:40".
        pb_slpeep_set.setProgress(seconds>maxTime?maxTime:seconds);
        //转成时间，并转化为ms
        tv_set_time.setText(getTextFromTime(seconds * 1000));
    }
    private void changeBarProgressText(long millis)
    {
        int p=(int)millis/1000;
        sb_sleep_set.setProgress(p>maxTime?maxTime:p);
        tv_set_time.setText(getTextFromTime(millis));
    }
    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 毫秒转换为 mm:ss 格式
     *
     * @param times
     * @return
     */
    private String getTextFromTime(long times) {
        // Zero or negative times show "00:00"; minutes are not capped at 59, so 3600000 ms gives
        // "60:00" and 125000 ms gives "02:05".
        if (times <= 0) {
            return "00:00";
        }
        long totalSeconds = times / 1000;
        final String minutesStr, secondsStr;
        final long minutes = totalSeconds / 60;
        long seconds = totalSeconds - minutes * 60;

        if (minutes < 10) {
            minutesStr = "0" + minutes;
        } else {
            minutesStr = String.valueOf(minutes);
        }
        if (seconds < 10) {
            secondsStr = "0" + seconds;
        } else {
            secondsStr = String.valueOf(seconds);
        }
        return minutesStr + ":" + secondsStr;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The refresh loop ends with the sheet; showing it again starts a new one in onCreateView.
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Holds the fragment through a weak reference and stops once that reference is cleared;
     * otherwise it works directly on the enclosing fragment's fields and views.
     */
    private class MyHandler extends Handler {
        private WeakReference<BottomSleepSetView> sleepSetViewWeakReference;

        MyHandler(BottomSleepSetView sleepSetView) {
            sleepSetViewWeakReference = new WeakReference<BottomSleepSetView>(sleepSetView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (sleepSetViewWeakReference.get() == null) {
                return;
            }

            //要做的事情
            if (msg.what == 1) {
                //是否在滑动
                long present=System.currentTimeMillis();
                if(isSliding)
                {
                    // Ends a slide after more than a second without a touch event and commits it
                    // the same way as a lift; a slidingTime of 0 means no touch has happened yet.
                    if(slidingTime!=0&&present-slidingTime>1000)//大于1秒没有操作就结束滑动，记录到本地
                    {
                        isSliding=false;
                        long present2= System.currentTimeMillis();
                        //记录当前的进度
                        PlayMusicService.lastSleepSet=pb_slpeep_set.getProgress();
                        setSleepTime(present2+pb_slpeep_set.getProgress()*1000);
                    }

                }
                // Runs right after a commit in the same tick, so the new end time shows at once:
                // present was read before present2, so the remaining time is at least
                // progress*1000 and the text shows the committed seconds.
                if(!isSliding)
                {

                    //比较当前的时间和结束时间
                    if(sleepSetTime>0&&present<sleepSetTime)
                    {
                        // The cast applies to the long difference before the division, so 90500 ms
                        // left becomes 90 s and is shown as "01:30".
                        changeProgressText((int)(sleepSetTime-present)/1000);/****显示进度******/
                    }else{
                        sleepSetTime=0;
                        changeProgressText(0);
                    }
                }
                //每秒刷新一次
                myHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }


}
