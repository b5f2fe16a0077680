/*
 * A focusable popup with copy, report and delete items, sized to its content and shown centred
 * above an anchor view. Item clicks go through this class's onClick, which routes them by view id
 * to the matching listener method. If no listener is set, clicks do nothing and the popup stays
 * open.
 */
package com.obnenia.autofm.view.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obnenia.autofm.R;
import com.obnenia.autofm.bean.CommentBean;

/**
 * Copy / report / delete menu shown above a long-pressed comment. The items only notify the
 * listener; the caller dismisses. Delete shows for every comment: the server decides.
 */
public class PopuCommentContent extends PopupWindow implements View.OnClickListener {

    private OnPopuItemClickListener mItemClickListener;

    public PopuCommentContent(Context context, CommentBean commentBean) {
        super(LayoutInflater.from(context).inflate(R.layout.popu_comment_content, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        // A transparent background is set so that only the layout's own drawing shows around the
        // items.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = getContentView();
        view.findViewById(R.id.tv_popu_copy).setOnClickListener(this);
        view.findViewById(R.id.tv_popu_report).setOnClickListener(this);
        view.findViewById(R.id.tv_popu_delete).setOnClickListener(this);
    }

    /**
     * Centred above the anchor.
     */
    public void show(View anchor) {
        View view = getContentView();
        // The content is measured with UNSPECIFIED because it has not been laid out before it is
        // first shown, and this gives the size needed for centring.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Example: for an anchor of 1000x200 and a popup of 300x100, x is 350 and y is -300.
        // showAsDropDown places the popup below the anchor, so the -300 lifts its bottom edge up
        // to the anchor's top.
        int x = (anchor.getWidth() - view.getMeasuredWidth()) / 2;
        int y = -(anchor.getHeight() + view.getMeasuredHeight());
        showAsDropDown(anchor, x, y);
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener == null) return;
        switch (v.getId()) {
            case R.id.tv_popu_copy:
                mItemClickListener.onCopy();
                break;
            case R.id.tv_popu_report:
                mItemClickListener.onReport();
                break;
            case R.id.tv_popu_delete:
                mItemClickListener.onDelete();
                break;
        }
    }

    public void setmItemClickListener(OnPopuItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public interface OnPopuItemClickListener {
        void onDelete();

        void onCopy();

        void onReport();
    }
}
