/*
 * Shows one item's details in a bottom sheet that fills the screen: a name, a description, a logo
 * and a subscribe button, all read from the JSONObject passed to the constructor. onStart
 * stretches the sheet and its window to full size. It then posts a runnable that, once the sheet
 * view has a parent, takes its BottomSheetBehavior, sets the peek height to the screen height and
 * installs a callback that snaps drags back. onViewCreated fills the views and wires the close and
 * subscribe taps. The subscribe tap itself is handed to the listener set through setListener.
 */
package com.obnenia.autofm.view.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obnenia.autofm.R;
import com.obnenia.autofm.tools.NavigationBarUtil;

import org.json.JSONObject;

public class FMDetailDialog extends BottomSheetDialogFragment {

    @BindView(R.id.tv_fm_detail_dialog_subscribe)
    TextView tv_fm_detail_dialog_subscribe;

    @BindView(R.id.iv_fm_detail_dialog_close)
    ImageView iv_fm_detail_dialog_close;
    /**
     * Source of every displayed value. It is null when the no-argument constructor is used, and
     * then onViewCreated leaves the layout's default texts and image in place.
     */
    JSONObject jsonObjectData;
    @BindView(R.id.iv_fm_detail_dialog_logo)
    ImageView iv_fm_detail_dialog_logo;
    @BindView(R.id.tv_fm_detail_dialog_name)
    TextView tv_fm_detail_dialog_name;
    @BindView(R.id.tv_fm_detail_dialog_des)
    TextView tv_fm_detail_dialog_des;
    /**
     * Becomes true in onViewCreated only when the data's is_focus field equals "1".
     */
    boolean is_focus = false;
    public FMDetailDialog(){
        // The framework needs a no-argument constructor to recreate the fragment. An instance
        // built this way has no data.
        this(null);
    }
    public FMDetailDialog(JSONObject jsonObject){
        jsonObjectData = jsonObject;
    }
    /**
     * Assigned only inside the runnable posted from onStart, and the callback is registered right
     * after that assignment. The drag callback therefore always finds it set.
     */
    BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Receives subscribe taps. While it is null, tapping the subscribe button does nothing.
     */
    private ISetSubscribeOnClickListener listener;
    @Override public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = null;
        if (dialog != null) {
            window = dialog.getWindow();
            // design_bottom_sheet is the Material container that holds the inflated view. Making
            // its height MATCH_PARENT lets the sheet cover the whole window instead of wrapping
            // its content.
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        if (window != null) {
            // Gravity BOTTOM with both dimensions set to MATCH_PARENT makes the dialog window span
            // the screen, so the full-height sheet has room.
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(wlp);
            // A fully transparent background, so the rounded or clear parts of the layout show
            // the screen behind them.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //设置底部导航栏颜色
            if(NavigationBarUtil.hasNavigationBar(getActivity())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setNavigationBarColor(getResources().getColor(R.color.main_base_bg));
                }
            }
        }
        // The behavior is read from the parent's CoordinatorLayout params inside a posted
        // runnable, which runs once the view is attached. The casts require that parent to be the
        // sheet inside a CoordinatorLayout.
        final View view = getView();
        view.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) view.getParent();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
                CoordinatorLayout.Behavior behavior = params.getBehavior();
                mBottomSheetBehavior = (BottomSheetBehavior) behavior;
                mBottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
                int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
                // With the peek height equal to the screen height, the collapsed state already
                // shows the whole sheet. For example, on a 1920-pixel-high display the sheet peeks
                // 1920 pixels, so it opens fully without an expanded step.
                mBottomSheetBehavior.setPeekHeight(screenHeight);
                // The sheet container draws its own background. Clearing it keeps the transparent
                // window from being hidden behind it.
                parent.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }
    /**
     * Any drag is answered at once with a request for STATE_COLLAPSED, which at full peek height
     * keeps the sheet in place. The user therefore cannot pull it down, and the close button is
     * the visible way out.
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
    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.popup_window_info_fm,container);
        // Fills the @BindView fields from the inflated view. They stay null until this runs, so
        // nothing may touch them before onCreateView.
        ButterKnife.bind(this,view);
        return view;
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        iv_fm_detail_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The listener receives the button view itself rather than the fragment.
        tv_fm_detail_dialog_subscribe.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(listener!=null){
                    listener.SubscribeOnClick(tv_fm_detail_dialog_subscribe);
                }
            }
        });
        if(jsonObjectData!=null){
            // optString gives an empty string for a missing key. Only an explicit "1" switches the
            // button to its unsubscribe label; "0" or an absent field keeps the layout's text.
            String isf = jsonObjectData.optString("is_focus");
            if(isf!=null&&isf.equals("1")){
                is_focus = true;
                tv_fm_detail_dialog_subscribe.setText("取消订阅");
            }
            tv_fm_detail_dialog_name.setText(jsonObjectData.optString("name"));
            tv_fm_detail_dialog_des.setText(jsonObjectData.optString("desc"));
            // The same bundled icon is shown while loading, after a failed load and when the model
            // is null. dontAnimate shows the result without a cross-fade.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.icon_pre_fm)
                    .error(R.mipmap.icon_pre_fm)
                    .fallback(R.mipmap.icon_pre_fm)
                    .encodeQuality(90)
                    .dontAnimate();
            Glide.with(getContext())
                    .load(jsonObjectData.optString("image"))
                    .apply(options)
                    .into(iv_fm_detail_dialog_logo);
        }
    }
    /**
     * Can be called before or after the sheet is shown, because the click handler reads the field
     * at tap time.
     */
    public void setListener(ISetSubscribeOnClickListener listener){
        this.listener = listener;
    }
    /**
     * Callback for the subscribe button. The View argument is that button.
     */
    public interface ISetSubscribeOnClickListener{
        public void SubscribeOnClick(View v);
    }

}
