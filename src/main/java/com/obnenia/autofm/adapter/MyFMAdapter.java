/*
 * Lists FM channels in a RecyclerView, using the same empty-row scheme as HomeItemAdapter: an
 * empty list gives one VIEW_TYPE_EMPTY row from null_view. Each item row shows cover, title,
 * description and program count. Tapping the row opens FMDetailActivity with the channel id and
 * title through BaseTool.openSence. Tapping the unlike area reports the position to an optional
 * IDelListener. The context is used for Glide and, when a row is tapped, is cast to BaseActivity,
 * so it must be one.
 */
package com.obnenia.autofm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obnenia.autofm.R;
import com.obnenia.autofm.activity.BaseActivity;
import com.obnenia.autofm.activity.FMDetailActivity;
import com.obnenia.autofm.bean.FMBean;
import com.obnenia.autofm.tools.BaseTool;

import java.util.List;

public class MyFMAdapter extends RecyclerView.Adapter {
    public static final int VIEW_TYPE_EMPTY = 0; // 空消息提示框
    public static final int VIEW_TYPE_ITEM = 1; // 正常的列表项

    public List<FMBean> mList;
    private Context mContext;

    public MyFMAdapter(List<FMBean> list, Context context) {
        mList = list;
        mContext = context;
    }

    /**
     * Example: size 0 gives 1 placeholder row, size 4 gives 4 rows.
     */
    @Override
    public int getItemCount() {
        // 如果列表为空，返回 1，用于显示空消息提示框
        if (mList.size() == 0) {
            return 1;
        }
        return mList.size();
    }

    /**
     * The type depends only on list size, so the placeholder and item rows never mix.
     */
    @Override
    public int getItemViewType(int position) {
        // 如果列表为空，则返回 VIEW_TYPE_EMPTY
        if (mList.size() == 0) {
            return VIEW_TYPE_EMPTY;
        }
        // 否则，返回默认的 VIEW_TYPE_ITEM
        return VIEW_TYPE_ITEM;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 当列表项显示在屏幕上时，创建对应的 ViewHolder 实例
        // 根据 viewType 加载不同的布局文件，如果 viewType 是 VIEW_TYPE_EMPTY，加载空消息提示框布局文件
        if (viewType == VIEW_TYPE_EMPTY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.null_view, parent, false);

            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the
            // placeholder binds nothing.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fm_all_list, null);
        return new MyFMAdapter.ViewHolder(view);
    }

    /**
     * Null until set; unlike taps then do nothing.
     */
    private IDelListener iDelListener;

    public void setDelListener(IDelListener iDelListener) {
        this.iDelListener = iDelListener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // 不是空布局，则设置数据
        if (mList != null && mList.size() > position) {

            if (holder instanceof ViewHolder) {
                ViewHolder viewHolder = (ViewHolder) holder;
                FMBean fmBean = mList.get(position);

                // The same icon is used while loading, on error and for a null source.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.mipmap.icon_pre_fm)
                        .error(R.mipmap.icon_pre_fm)
                        .fallback(R.mipmap.icon_pre_fm)
                        .encodeQuality(90)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(mContext).load(fmBean.getPic()).apply(options).into(viewHolder.bg);
                viewHolder.name.setText(fmBean.getTitle());
                viewHolder.desc.setText(fmBean.getDesc());
                // Example: an item count of 12 shows "共12个节目".
                viewHolder.num.setText("共" + fmBean.getItemCount() + "个节目");

                viewHolder.itemView.setOnClickListener(view -> {
                    Intent intent = new Intent(mContext, FMDetailActivity.class);
                    // Adding "" makes both extras Strings whatever the getter types are; a null
                    // title arrives as "null".
                    intent.putExtra("fmid", "" + fmBean.getId());
                    intent.putExtra("fmName", "" + fmBean.getTitle());
                    BaseTool.openSence((BaseActivity) mContext, intent);
                });

                // Captures this bind's position and only reports it; the adapter itself neither
                // removes the item nor refreshes.
                viewHolder.rl_item_unlike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (iDelListener != null) {
                            iDelListener.setDelPosition(position);
                        }
                    }
                });
            }
        }
    }

    /**
     * Finds the child views of item_fm_all_list once per holder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView bg;
        private TextView name;
        private TextView desc;
        private TextView num;

        RelativeLayout rl_item_unlike;

        public ViewHolder(View itemView) {
            super(itemView);
            bg = itemView.findViewById(R.id.iv_item_bg);
            name = itemView.findViewById(R.id.tv_item_name);
            desc = itemView.findViewById(R.id.tv_item_desc);
            num = itemView.findViewById(R.id.tv_item_num);
            rl_item_unlike = itemView.findViewById(R.id.rl_item_unlike);
        }
    }

    /**
     * Receives the position of the row whose unlike area was tapped.
     */
    public interface IDelListener {
        void setDelPosition(int delPosition);
    }
}
