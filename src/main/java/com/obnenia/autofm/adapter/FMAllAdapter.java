/*
 * Shows FM channels, each with a cover image, title, description and programme count, and opens
 * FMDetailActivity for the tapped channel. When the list is empty it reports one row and gives it
 * a placeholder layout. Binding leaves that row alone because its holder is not the inner
 * ViewHolder. The context also serves as the activity that starts the detail screen.
 */
package com.obnenia.autofm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class FMAllAdapter extends RecyclerView.Adapter {

    public List<FMBean> mList;//数据源

    /**
     * Has to be a BaseActivity, because the row click casts it to start the detail screen.
     */
    private Context mContext;

    public static final int VIEW_TYPE_EMPTY = 0;

    public static final int VIEW_TYPE_ITEM = 1;

    public FMAllAdapter(List<FMBean> list, Context mContext) {

        this.mList = list;
        this.mContext = mContext;

    }

    @Override
    public int getItemCount() {
        // Size 0 yields one placeholder row; otherwise there is one row per channel.
        if (mList.size() == 0) {
            return 1;
        }
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (this.mList.size() == 0) {
            return VIEW_TYPE_EMPTY;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_EMPTY) {
            View holder = LayoutInflater.from(parent.getContext()).inflate(R.layout.null_view, parent, false);
            return new RecyclerView.ViewHolder(holder) {
            };
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fm_all_list, null);
            return new ViewHolder(itemView);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rejects positions at or past the end as well as a null or empty list, so the placeholder
        // row never reaches get.
        if (mList == null || mList.size() < 1 || mList.size() <= position) return;
        if (holder instanceof ViewHolder) {
            ViewHolder vo = (ViewHolder) holder;
            final FMBean fmBean = mList.get(position);

            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.icon_pre_fm)
                    .error(R.mipmap.icon_pre_fm)
                    .fallback(R.mipmap.icon_pre_fm)
                    .encodeQuality(90)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(mContext)
                    .load(fmBean.getPic())
                    .apply(options)
                    .into(vo.bg);
            vo.name.setText(fmBean.getTitle());
            vo.desc.setText(fmBean.getDesc());
            // Builds the count label; getItemCount 12 gives 共12个节目.
            vo.num.setText("共" + fmBean.getItemCount() +"个节目");

            vo.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(mContext, FMDetailActivity.class);
                // Both extras go as strings: the + "" turns the id into text, and a null title
                // into the text null.
                intent.putExtra("fmid", fmBean.getId() + "");
                intent.putExtra("fmName", fmBean.getTitle() + "");
                // The cast fails if mContext is not a BaseActivity.
                BaseTool.openSence((BaseActivity) mContext, intent);
            });
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView bg;
        private TextView name;
        private TextView desc;
        private TextView num;

        public ViewHolder(View view) {
            super(view);
            bg = view.findViewById(R.id.iv_item_bg);
            name = view.findViewById(R.id.tv_item_name);
            desc = view.findViewById(R.id.tv_item_desc);
            num = view.findViewById(R.id.tv_item_num);
        }
    }

}
