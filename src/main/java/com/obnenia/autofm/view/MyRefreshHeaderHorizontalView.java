/*
 * Refresh header for SmartRefreshLayout that inflates a single text label and uses it only to
 * report the outcome of a finished refresh. The label stays hidden until onFinish shows it with
 * the success or failure text. onFinish then returns how long the header lingers.
 */
package com.obnenia.autofm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;
import com.obnenia.autofm.R;

public class MyRefreshHeaderHorizontalView extends InternalAbstract {
    /**
     * Static and non-final, so the texts are shared by all instances; onFinish reads only the
     * finish and failed texts.
     */
    public static String REFRESH_HEADER_PULLING = "下拉可以刷新";
    public static String REFRESH_HEADER_RELEASE = "释放立即刷新";
    public static String REFRESH_HEADER_LOADING = "正在加载...";
    public static String REFRESH_HEADER_FINISH = "刷新成功";
    public static String REFRESH_HEADER_FAILED = "刷新失败";
    private TextView mTitleText;

    public MyRefreshHeaderHorizontalView(Context context) {
        this(context, null);
    }


    public MyRefreshHeaderHorizontalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRefreshHeaderHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches my_refresh_head to the header, so the returned view
        // is this and findViewById searches the inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.my_refresh_head, this);
        mTitleText = view.findViewById(R.id.txt);
        // Hidden on creation; the first finished refresh shows it.
        mTitleText.setVisibility(GONE);
    }


    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        mTitleText.setVisibility(VISIBLE);
        if (success) {
            mTitleText.setText(REFRESH_HEADER_FINISH);
        } else {
            mTitleText.setText(REFRESH_HEADER_FAILED);
        }
        super.onFinish(layout, success);
        // The return value is the delay in milliseconds before the refresh layout closes the
        // header, so the result text stays visible for 500 ms.
        return 500;
    }
}
