/*
 * Builds a centered confirmation dialog with an optional message and up to two buttons; its
 * content slides in when created and slides out before closing. Callers chain the setters, which
 * only store values, and then call show. onCreate reads those values once to set up the window and
 * calls initViews, so setter calls after the first show do not change the views already shown. A
 * button tap runs the caller's listener, if any, and then dismissWithAnimation, which dismisses
 * only when the slide-down animation ends.
 */
package com.obnenia.autofm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.obnenia.autofm.R;

/**
 * 仿iOS风格的Dialog
 * 带有滑入动画效果，通过回调函数来执行相应操作
 */
public class IOSStyleDialog extends Dialog {
    /**
     * Used to load the enter and exit animations.
     */
    private Context context;
    private String title;
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;
    /**
     * Kept in a field so onCreate can apply it both to back-press cancelling and to touches
     * outside the dialog.
     */
    private boolean cancelable = true;
    private boolean showDivider = true;
    private View.OnClickListener positiveClickListener;
    private View.OnClickListener negativeClickListener;

    public IOSStyleDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ios_style);

        Window window = getWindow();
        if (window != null) {
            // 设置背景为透明，以便我们可以看到底层的界面
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window spans the screen with a transparent background, so both the visible card
            // and the space around it come from the layout.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
        }

        // 设置是否可以点击外部和取消
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);

        // Runs after setContentView so that findViewById can find the views.
        initViews();
    }

    private void initViews() {
        TextView tvMessage = findViewById(R.id.tv_message);
        Button btnPositive = findViewById(R.id.btn_positive);
        Button btnNegative = findViewById(R.id.btn_negative);
        View divider = findViewById(R.id.divider);

        // 设置消息
        if (message != null && !message.isEmpty()) {
            // A null or empty message hides the text view completely instead of leaving a blank
            // area.
            tvMessage.setText(message);
            tvMessage.setVisibility(View.VISIBLE);
        } else {
            tvMessage.setVisibility(View.GONE);
        }

        // 设置正面按钮
        if (positiveButtonText != null && !positiveButtonText.isEmpty()) {
            btnPositive.setText(positiveButtonText);
            btnPositive.setVisibility(View.VISIBLE);
            if (positiveClickListener != null) {
                // The caller's listener runs before the exit animation starts. The dialog stays
                // open until that animation ends.
                btnPositive.setOnClickListener(v -> {
                    positiveClickListener.onClick(v);
                    dismissWithAnimation();
                });
            } else {
                // Without a listener, the button still closes the dialog.
                btnPositive.setOnClickListener(v -> dismissWithAnimation());
            }
        } else {
            btnPositive.setVisibility(View.GONE);
        }

        // 设置负面按钮
        if (negativeButtonText != null && !negativeButtonText.isEmpty()) {
            btnNegative.setText(negativeButtonText);
            btnNegative.setVisibility(View.VISIBLE);
            if (negativeClickListener != null) {
                btnNegative.setOnClickListener(v -> {
                    negativeClickListener.onClick(v);
                    dismissWithAnimation();
                });
            } else {
                btnNegative.setOnClickListener(v -> dismissWithAnimation());
            }
        } else {
            btnNegative.setVisibility(View.GONE);
        }

        // 设置分割线显示
        if (showDivider && btnPositive.getVisibility() == View.VISIBLE && btnNegative.getVisibility() == View.VISIBLE) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }

        // 播放进入动画
        View dialogContainer = findViewById(R.id.dialog_container);
        Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        dialogContainer.startAnimation(slideUp);
    }

    /**
     * Only the button handlers call this. Cancelling with the back key or an outside touch closes
     * the dialog without the slide-down.
     */
    private void dismissWithAnimation() {
        View dialogContainer = findViewById(R.id.dialog_container);
        Animation slideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // dismiss waits for the animation to end so the container stays visible while it
                // slides out.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        dialogContainer.startAnimation(slideDown);
    }

    /**
     * 设置标题（方法保留但不使用）
     */
    public IOSStyleDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * 设置消息内容
     */
    public IOSStyleDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * 设置正面按钮文本和回调函数
     */
    public IOSStyleDialog setPositiveButton(String text, View.OnClickListener listener) {
        this.positiveButtonText = text;
        this.positiveClickListener = listener;
        return this;
    }

    /**
     * 设置负面按钮文本和回调函数
     */
    public IOSStyleDialog setNegativeButton(String text, View.OnClickListener listener) {
        this.negativeButtonText = text;
        this.negativeClickListener = listener;
        return this;
    }

    /**
     * 重写父类setCancelable方法，保存cancelable状态
     */
    @Override
    public void setCancelable(boolean flag) {
        this.cancelable = flag;
        super.setCancelable(flag);
    }

    /**
     * 设置是否可以点击外部和取消
     */
    public IOSStyleDialog withCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    /**
     * 设置是否显示分割线
     */
    public IOSStyleDialog setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        return this;
    }

    @Override
    public void show() {
        // A dim amount of 0.2 darkens the screen behind only lightly. It is set before super.show,
        // so the dialog appears already using it.
        if (getWindow() != null) {
            // 设置背景变暗程度
            getWindow().setDimAmount(0.2f);
        }
        super.show();
    }
}
