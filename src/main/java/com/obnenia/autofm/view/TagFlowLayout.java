/*
 * Lays out text tags in rows that wrap like words in a paragraph. setTextList copies the strings,
 * and setUpChildren inflates one tag view for each string. onMeasure sorts the visible children
 * into rows, which it keeps in the lines field, and onLayout places each child from those rows.
 * Every row gets the height of the first child. Rows and tags are spaced by the vertical and
 * horizontal margins read from the FlowLayout attributes.
 */
package com.obnenia.autofm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnenia.autofm.R;
import com.obnenia.autofm.app.MainApplication;
import com.obnenia.autofm.tools.BaseTool;

import java.util.ArrayList;
import java.util.List;

public class TagFlowLayout extends ViewGroup {


    private static final String TAG = "FlowLayout";
    /**
     * These defaults are converted from dp with BaseTool.dipTopx once, when the class loads, so
     * they depend on MainApplication.getmContext() at that moment.
     */
    public static final int DEFAULT_BORDER_RADIUS = BaseTool.dipTopx(MainApplication.getmContext(), 5);
    /**
     * 默认最大行数，为-1表示无最大行数
     */
    private static final int DEFAULT_MAX_LINE = -1;
    private static final int DEFAULT_HORIZONTAL_MARGIN = BaseTool.dipTopx(MainApplication.getmContext(), 10);
    private static final int DEFAULT_VERTICAL_MARGIN = BaseTool.dipTopx(MainApplication.getmContext(), 10);
    public static final int DEFAULT_TEXT_MAX_LENGTH = 5;

    private List<String> mData = new ArrayList<>();
    /**
     * Holds the rows that onMeasure builds and onLayout reads. It is cleared and rebuilt on every
     * measure.
     */
    private List<List<View>> lines = new ArrayList<>();
    private float mHorizontalMargin;
    private float mVerticalMargin;
    private int mTextMaxLength;
    private int mMaxLine;
    private final int mTextColor;
    private int mBorderColor;
    private float mBorderRadius;
    private OnItemClickListener onItemClickListener;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);

        mHorizontalMargin = ta.getDimension(R.styleable.FlowLayout_horizontal_margin, DEFAULT_HORIZONTAL_MARGIN);
        mVerticalMargin = ta.getDimension(R.styleable.FlowLayout_vertical_margin, DEFAULT_VERTICAL_MARGIN);

        mTextMaxLength = ta.getInt(R.styleable.FlowLayout_text_max_length, DEFAULT_TEXT_MAX_LENGTH);
        // The length limit reuses the -1 sentinel of the max-line default, so -1 passes this check
        // as no limit while zero and other negatives throw.
        if (mTextMaxLength != DEFAULT_MAX_LINE && mTextMaxLength <= 0) {
            throw new IllegalArgumentException("max length must not less than 0");
        }

        mMaxLine = ta.getInt(R.styleable.FlowLayout_max_line, DEFAULT_MAX_LINE);
        // The default of -1 means no row limit. Zero and other negatives are rejected when the
        // view is inflated.
        if (mMaxLine != DEFAULT_MAX_LINE && mMaxLine <= 0) {
            throw new IllegalArgumentException("max line must not less than 0");
        }

        mTextColor = ta.getColor(R.styleable.FlowLayout_text_color, getResources().getColor(R.color._30));
        mBorderColor = ta.getColor(R.styleable.FlowLayout_border_color, getResources().getColor(R.color._30));
        mBorderRadius = ta.getDimension(R.styleable.FlowLayout_border_radius, DEFAULT_BORDER_RADIUS);

        Log.d(TAG, "FlowLayout: mHorizontalMargin" + mHorizontalMargin + "\n"
                + "mVerticalMargin=" + mVerticalMargin + "\n"
                + "mTextMaxLength=" + mTextMaxLength + "\n"
                + "mTextColor=" + mTextColor + "\n"
                + "mBorderColor=" + mBorderColor + "\n"
                + "mBorderRadius=" + mBorderRadius);

        // The array is recycled only after every attribute has been read, because a recycled
        // TypedArray must not be used again.
        ta.recycle();
    }

    /**
     * Replaces the current tags with a copy of the given list and rebuilds every child view. A
     * null list throws at addAll after mData has already been cleared.
     */
    public void setTextList(List<String> text) {
        mData.clear();
        mData.addAll(text);
        setUpChildren();
    }

    /**
     * Clears both the strings and the views, so the next onMeasure reports zero height.
     */
    public void deleteAllList() {
        mData.clear();
        this.removeAllViews();
        invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }


    /**
     * Each tag is cut to mTextMaxLength characters by the LengthFilter, so text longer than that
     * shows only its first characters; -1 sets no filter.
     */
    private void setUpChildren() {
        removeAllViews();
        for (final String datum : mData) {
            // The item is inflated with this as parent but not attached, so it gets layout params
            // from this layout before addView adds it.
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_search_tag, this, false);
            TextView textView = item.findViewById(R.id.tv_text);
            if (mTextMaxLength != DEFAULT_MAX_LINE) {
                textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mTextMaxLength)});
            }
            Log.d(TAG, "mDatum.length()---------------->" + datum.length());
            textView.setText(datum);

            // The listener field is read at click time, so a listener set after setTextList still
            // receives clicks.
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null)
                        onItemClickListener.OnItemClick(view, datum);
                }
            });
            addView(item);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d(TAG, " in onMeasure");
        int childCount = getChildCount();
        Log.d(TAG, " childCount ========>" + childCount);
        // With no children the rows are cleared too, so onLayout finds no rows and returns without
        // placing anything.
        if (childCount == 0) {
            lines.clear();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
            return;
        }

        lines.clear();
        List<View> viewList = new ArrayList<>();
        lines.add(viewList);

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Each child may be at most as wide and tall as this layout, so a single tag can take a
        // whole row but no more.
        int childMaxWidthSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST);
        int childMaxHeightSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST);
        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            // Children that are not VISIBLE are neither measured nor put in any row, so onLayout
            // never positions them.
            if (child.getVisibility() == View.VISIBLE) {
                measureChild(child, childMaxWidthSpec, childMaxHeightSpec);
                if (mMaxLine != DEFAULT_MAX_LINE) {
                    // This check runs before the child is placed, so measuring stops once there
                    // are more rows than mMaxLine. The row just started is dropped, and the size
                    // below counts the mMaxLine rows only; later tags are not laid out.
                    if (lines.size() > mMaxLine) {
                        lines.remove(mMaxLine);
                        break;
                    }
                }

                // The first child of a row is always taken, even if it is wider than the row. This
                // is why the retry after i-- below cannot loop forever.
                if (viewList.size() == 0) {
                    viewList.add(child);
                } else {

                    boolean canBeAdd = checkChildCanBeAdd(viewList, child, parentWidth);
                    Log.d(TAG, "onMeasure: canBeAdd-------------》" + canBeAdd);
                    if (canBeAdd) {
                        viewList.add(child);
                    } else {
                        // start a new line and retry this child there
                        viewList = new ArrayList<>();
                        lines.add(viewList);
                        i--;
                    }
                }
            }
        }

        // Every row is given the height of child 0 rather than the height of its own tallest tag.
        int everyChildHeightMax = getChildAt(0).getMeasuredHeight();

        Log.d(TAG, "onMeasure:lines.size()--------> " + lines.size());
        // Height is rows times (row height plus vertical margin). For example, 3 rows of 40px tags
        // with a 10px margin give 3 * 40 + 3 * 10 = 150. Width is the full size from the parent
        // spec, whatever its mode.
        setMeasuredDimension(parentWidth, everyChildHeightMax * (lines.size()) + (int) mVerticalMargin * (lines.size()));

    }

    /**
     * Sums paddingLeft, the new child's width, each child already in the row plus one horizontal
     * margin apiece, and paddingRight. For example, no padding, two 100px tags, a margin of 10 and
     * a new 80px tag give 80 + 110 + 110 = 300, which fits a 300px row but not a 299px one.
     */
    private boolean checkChildCanBeAdd(List<View> viewList, View child, int parentWidth) {
        int lineWidth = getPaddingLeft() + child.getMeasuredWidth();
        for (View view : viewList) {
            lineWidth += view.getMeasuredWidth() + (int) mHorizontalMargin;
        }
        lineWidth += getPaddingRight();
        return lineWidth <= parentWidth;

    }

    /**
     * Places children row by row from the rows stored by onMeasure. The l, t, r, b bounds are not
     * used, because child positions are relative to this layout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.d(TAG, "in onLayout-------------->");

        if (lines.size() == 0) {
            return;
        }
        //获取第一个child(获取第一个限制单个高度)
        View firstChild = this.getChildAt(0);
        int childMaxHeight = 0;
        if (firstChild != null) {
            //获取布局控件的高度
            childMaxHeight = firstChild.getMeasuredHeight();
        }

        int left = 0;
        int child_left = 0;

        int top = getPaddingTop();
        //默认top
        int begin_top = 0;

        //一共多少行
        for (int i = 0; i < lines.size(); i++) {

            //每行的view集合
            List<View> viewList = lines.get(i);
            child_left = left + getPaddingLeft(); //加上左内间距
            // Row i starts i full steps down. With paddingTop 8, row height 40 and margin 10, row
            // 2 begins at 8 + 2 * 50 = 108.
            begin_top = i * (childMaxHeight + (int) mVerticalMargin) + top;
            //一行的所有view
            for (View view : viewList) {
                view.layout(child_left, begin_top, child_left + view.getMeasuredWidth(), begin_top + view.getMeasuredHeight());
                // The next tag starts after this tag's width plus one horizontal margin. This
                // matches the widths summed in checkChildCanBeAdd, so a row that fit when measured
                // also fits when placed.
                child_left = child_left + (int) mHorizontalMargin + view.getMeasuredWidth();
            }
        }
    }

    /**
     * Receives the clicked TextView and the original string, not the length-filtered text shown.
     */
    public interface OnItemClickListener {
        void OnItemClick(View view, String text);
    }

}
