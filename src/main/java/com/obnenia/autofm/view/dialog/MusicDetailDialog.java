/*
 * Shows one track's details in a full-height bottom sheet (name, length, update time, play count,
 * album picture and a like icon) and lets the user toggle the like state over the network. The
 * three-argument constructor supplies the host activity, the MusicBean and the list position.
 * onStart sizes the sheet and, through a posted runnable, holds it at full peek height;
 * onViewCreated fills the views from the bean. A like tap calls like(), which posts to one of two
 * endpoints. After a success reply, like() updates the bean, the icon and the listener registered
 * with setLoveListener, all on the UI thread.
 */
package com.obnenia.autofm.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obnenia.autofm.R;
import com.obnenia.autofm.bean.MusicBean;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.HttpUtils;
import com.obnenia.autofm.tools.NavigationBarUtil;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicDetailDialog extends BottomSheetDialogFragment {
    @BindView(R.id.iv_music_dialog_close)
    ImageView iv_music_dialog_close;
    @BindView(R.id.iv_music_dialog_share)
    ImageView iv_music_dialog_share;
    @BindView(R.id.iv_music_dialog_like)
    ImageView iv_music_dialog_like;
    @BindView(R.id.iv_music_dialog_logo)
    ImageView iv_music_dialog_logo;
    @BindView(R.id.tv_music_dialog_name)
    TextView tv_music_dialog_name;
    @BindView(R.id.tv_music_dialog_play_times)
    TextView tv_music_dialog_play_times;
    @BindView(R.id.tv_music_dialog_length)
    TextView tv_music_dialog_length;
    @BindView(R.id.tv_music_dialog_update_time)
    TextView tv_music_dialog_update_time;
    /**
     * The bean passed in, not a copy. like() calls setLove on it, so any other holder of the same
     * object sees the change.
     */
    MusicBean mMusicBean;
    /**
     * Used by Glide to load the album picture. It is null when the no-argument constructor is
     * used.
     */
    Activity mActivity;
    private IOnLoveStatusChange iOnLoveStatusChange;
    BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Passed back unchanged to the love-status listener with every change.
     */
    int position;

    /**
     * The framework needs this constructor to recreate the fragment. Such an instance has no bean,
     * so the views keep their layout defaults and a like tap only shows a wait message.
     */
    public MusicDetailDialog() {

    }

    public MusicDetailDialog(Activity mActivity, MusicBean mMusicBean, int currPosition) {
        super();
        this.mActivity = mActivity;
        this.mMusicBean = mMusicBean;
        position = currPosition;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = null;
        if (dialog != null) {
            window = dialog.getWindow();
            // The Material sheet container is stretched to MATCH_PARENT so the sheet covers the
            // whole window.
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(wlp);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //设置底部导航栏颜色
            if(NavigationBarUtil.hasNavigationBar(getActivity())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setNavigationBarColor(getResources().getColor(R.color.main_base_bg));
                }
            }
        }
        // Posted so that the parent sheet, with its CoordinatorLayout params and
        // BottomSheetBehavior, is attached before it is read.
        final View view = getView();
        view.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) view.getParent();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
                mBottomSheetBehavior = (BottomSheetBehavior) params.getBehavior();
                mBottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
                int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
                // A peek height equal to the screen height makes the collapsed state the fully
                // open one. For example, a 2340-pixel display gives a 2340-pixel peek.
                mBottomSheetBehavior.setPeekHeight(screenHeight);
                parent.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    /**
     * Snaps every drag back to collapsed, which at full peek height keeps the sheet where it is.
     * The close icon is the visible way to leave.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.popup_window_info_music, container);
        // Fills the @BindView fields. They are null before this call, so setUiLove must not run
        // before onCreateView.
        ButterKnife.bind(this, view);
        return view;
    }
    /**
     * Only swaps the like icon and leaves the bean unchanged. It is called from onViewCreated and
     * after a successful like reply.
     */
    public void setUiLove(boolean is_love){
        if(is_love){
            iv_music_dialog_like.setImageResource(R.mipmap.iv_music_like_check);
        }else{
            iv_music_dialog_like.setImageResource(R.mipmap.iv_music_like_unchecked);
        }
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        iv_music_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The null check covers an instance built without data, where there is no track to like.
        iv_music_dialog_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMusicBean == null) {
                    BaseTool.toast("等待数据加载完成");
                    return;
                }
                like();
            }
        });
        if (mMusicBean != null) {
            tv_music_dialog_name.setText(mMusicBean.getMusicName());
            tv_music_dialog_length.setText("时长 " + mMusicBean.getMusicTimeStr());
            tv_music_dialog_update_time.setText("更新时间 " + mMusicBean.getUpdateTime());
            tv_music_dialog_play_times.setText("播放量 " + mMusicBean.getMusicPlayTimes() + "次");
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.icon_pre_music)
                    .error(R.mipmap.icon_pre_music)
                    .fallback(R.mipmap.icon_pre_music)
                    .encodeQuality(90)
                    .dontAnimate();
            Glide.with(mActivity)
                    .load(mMusicBean.getMusicAlbumPicUrl())
                    .apply(options)
                    .into(iv_music_dialog_logo);
            // Sets the starting icon from the bean's stored state.
            if (mMusicBean.isLove()) {
                setUiLove(true);
            } else {
                setUiLove(false);
            }
        }
    }

    /**
     * Sends quitFavorite when the track is already liked, otherwise toFavorite; the local state
     * takes the asked one only when the reply has code 1.
     */
    private void like() {
        HttpUtils httpUtils = HttpUtils.getInstance(getActivity());
        HashMap<String, String> params = new HashMap<>();
        // The id is sent as a decimal string; concatenating it with an empty string does the
        // conversion.
        params.put("item_id", mMusicBean.getpId() + "");
        String url = "";
        // The state this request asks for; a second tap before the reply asks for the same one.
        final boolean love = !mMusicBean.isLove();
        if (mMusicBean.isLove()) {
            url = "https://api.radio-host.example//api/v1.my/quitFavorite";
        } else {
            url = "https://api.radio-host.example//api/v1.my/toFavorite";
        }
        // Nothing changes locally before the reply arrives, so the icon keeps its old state while
        // the request is in flight.
        httpUtils.post(url, params, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // Only HTTP 200 bodies are read. Any other status is shown as a toast with the
                // response message.
                if (response.code() == 200) {
                    String data = response.body().string();
                    // An empty body ends the call silently and leaves the state unchanged.
                    if (BaseTool.isEmpty(data)) return;
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // A missing code reads as -1. Any code other than 1 is ignored without a
                        // message.
                        int code = jsonObject.optInt("code", -1);
                        if (code == 1) {
                            try {
                                FragmentActivity fragmentActivity = getActivity();
                                // The reply may arrive after the fragment has lost its activity.
                                // With no live activity the update is dropped, so the bean and the
                                // icon stay as they were.
                                if (fragmentActivity==null||fragmentActivity.isDestroyed()) return;
                                // View changes and the listener call run on the activity's UI
                                // thread.
                                fragmentActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // status ends up as the love state the request asked for:
                                        // true if the track was liked, false if it was unliked.
                                        boolean status = false;
                                        if (!love) {
                                            mMusicBean.setLove(false);
                                        } else {
                                            status = true;
                                            mMusicBean.setLove(true);
                                        }
                                        // The listener receives the stored position, the bean and
                                        // the new state. For example, after a like on an entry
                                        // opened at position 3, the call is (3, bean, true).
                                        setUiLove(status);
                                        if (iOnLoveStatusChange != null) {
                                            iOnLoveStatusChange.LoveStatusChange(position, mMusicBean, status);
                                        }
                                    }
                                });
                            }catch (NullPointerException e){
                                Log.e("musicDialog##",Build.MODEL+":"+e.getMessage());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        BaseTool.runOnUiToast(getActivity(), e.getMessage());
                    }
                } else {
                    BaseTool.runOnUiToast(getActivity(), response.message());
                }
            }

            @Override
            public void failed(IOException e) {
                BaseTool.runOnUiToast(getActivity(), e.getMessage());
            }
        });
    }

    /**
     * Replaces any previous listener. With none set, a successful reply still updates the bean and
     * the icon.
     */
    public void setLoveListener(IOnLoveStatusChange iOnLoveStatusChange) {
        this.iOnLoveStatusChange = iOnLoveStatusChange;
    }

    public interface IOnLoveStatusChange {
        public void LoveStatusChange(int position, MusicBean mMusicBean, boolean isLove);
    }

    private void setUIButtonText(String text) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
