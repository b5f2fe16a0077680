// Replacement for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): a FrameLayout
// around the content (and an optional InternalAbstract header child) that calls onRefresh on a pull down
// when the content is at the top, and onLoadMore on a pull up at its end or when the list scrolls to its end.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int NONE = 0, REFRESHING = 1, LOADING = 2;
    private OnRefreshLoadMoreListener listener;
    private boolean enableRefresh = true, enableLoadMore = true;
    private int state = NONE;
    private View content;
    private InternalAbstract header;
    private final int touchSlop, releaseDistance;
    private float downY;
    // 1 while pulling down at the top, -1 while pulling up at the end
    private int pull;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** Starts a refresh as a pull down does: calls onRefresh now. False when disabled or busy. */
    public boolean autoRefresh() {
        if (state != NONE || !enableRefresh) {
            return false;
        }
        state = REFRESHING;
        if (listener != null) {
            listener.onRefresh(this);
        }
        return true;
    }

    /** Starts loading more as reaching the end does: calls onLoadMore now. False when disabled or busy. */
    public boolean autoLoadMore() {
        if (state != NONE || !enableLoadMore) {
            return false;
        }
        state = LOADING;
        if (listener != null) {
            listener.onLoadMore(this);
        }
        return true;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        if (state == REFRESHING) {
            state = NONE;
            if (header != null) {
                // The milliseconds that onFinish returns are ignored here and nothing is animated;
                // the library waits that long before it closes the header.
                header.onFinish(this, success);
            }
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        if (state == LOADING) {
            state = NONE;
        }
        return this;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof InternalAbstract) {
            // The header stays an ordinary FrameLayout child drawn over the top of the content;
            // the library lays it out above the content and shows it only while pulling or
            // refreshing.
            header = (InternalAbstract) child;
            return;
        }
        if (content != null) {
            return;
        }
        content = child;
        RecyclerView list = findList(child);
        if (list != null) {
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        autoLoadMore();
                    }
                }
            });
        }
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    // Follows one gesture; a pull further than releaseDistance starts a refresh or load-more on release.
    private boolean track(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pull == 0 && state == NONE && content != null) {
                    if (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)) {
                        pull = 1;
                    } else if (dy < -touchSlop && enableLoadMore && !content.canScrollVertically(1)) {
                        pull = -1;
                    }
                }
                if (pull != 0) {
                    // Only the content moves, by half the finger distance; the library drags the
                    // header or footer into view with its own damping.
                    content.setTranslationY(dy / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pull != 0) {
                    content.setTranslationY(0);
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && pull * dy > releaseDistance) {
                        if (pull > 0) {
                            autoRefresh();
                        } else {
                            autoLoadMore();
                        }
                    }
                }
                pull = 0;
                break;
        }
        return pull != 0;
    }
}
