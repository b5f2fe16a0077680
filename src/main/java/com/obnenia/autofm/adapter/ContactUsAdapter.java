/*
 * Lists contact entries as title and content rows. Tapping a content line copies it through
 * BaseTool.copy and shows a toast on success. There is no empty-state row, so an empty list shows
 * nothing.
 */
package com.obnenia.autofm.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnenia.autofm.R;
import com.obnenia.autofm.bean.ContactBean;
import com.obnenia.autofm.tools.BaseTool;

import java.util.List;

public class ContactUsAdapter extends RecyclerView.Adapter {

    public List<ContactBean> mList;//数据源

    /**
     * Cast to Activity for the copy call, so it has to be an Activity.
     */
    private Context mContext;

    public ContactUsAdapter(List<ContactBean> list, Context mContext) {

        this.mList = list;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_us, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Returns early for a null or empty list.
        if (mList == null || mList.size() < 1 || mList.size() < position) return;
        if (holder instanceof ViewHolder) {
            final ContactBean contactBean = mList.get(position);
            final ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.tv_title.setText(contactBean.getTitle());
            viewHolder.tv_content.setText(contactBean.getContent());

            // The toast appears only when copy reports true.
            viewHolder.tv_content.setOnClickListener(v -> {
                if (BaseTool.copy((Activity) mContext, contactBean.getContent())) {
                    BaseTool.toast("复制成功");
                }

            });

        }

    }

    @Override
    public int getItemCount() {
        // Counts only real entries; an empty list shows no row at all.
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title, tv_content;

        public ViewHolder(View view) {
            super(view);
            this.tv_title = view.findViewById(R.id.tv_contact_item_title);
            this.tv_content = view.findViewById(R.id.tv_contact_item_content);

        }

    }
   
}
