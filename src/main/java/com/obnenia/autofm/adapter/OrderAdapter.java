/*
 * Lists purchase orders in a RecyclerView, filling one row per OrderBean with pay time, pay
 * method, price, status, months bought and, when both dates are present, the validity period. The
 * adapter keeps the caller's list in the public mList field, and getItemCount reads it on every
 * call. It registers no listeners, and the row click handler has an empty body.
 */
package com.obnenia.autofm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnenia.autofm.R;
import com.obnenia.autofm.bean.OrderBean;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.DateUtil;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter {

    public List<OrderBean> mList;
    private Context mContext;

    public OrderAdapter(List<OrderBean> mList, Context mContext) {
        this.mList = mList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_list, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Binding is skipped for a null or empty list.
        if (mList == null || mList.size() < 1 || mList.size() < position) {
            return;
        }
        OrderBean orderBean = mList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_order_item_pay_time.setText(orderBean.getPayTime());
        viewHolder.tv_order_item_pay_way.setText("支付方式：" + orderBean.getPayWay());
        // Both expiry values are strings read as seconds: each is parsed and multiplied by 1000
        // before formatting as year-month-day, so "86400" becomes 86400000. A non-numeric value
        // makes Long.parseLong throw NumberFormatException. When either value is empty, this bind
        // does not set the validity text.
        if (!BaseTool.isEmpty(orderBean.getExpiryDateStart()) && !BaseTool.isEmpty(orderBean.getExpiryDateEnd())) {
            viewHolder.tv_order_item_time_length.setText("有效期：" + DateUtil.getDateToString(Long.parseLong(orderBean.getExpiryDateStart()) * 1000, "yyyy-MM-dd") + "至" + DateUtil.getDateToString(Long.parseLong(orderBean.getExpiryDateEnd()) * 1000, "yyyy-MM-dd"));
        }
        viewHolder.tv_order_item_price.setText("¥" + orderBean.getMoney());
        viewHolder.tv_order_item_status.setText(orderBean.getStatusText());
        viewHolder.tv_order_item_pay_content.setText("购买时长" + orderBean.getVipNums() + "个月");
        viewHolder.rootVeiw.setOnClickListener(view -> {
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View rootVeiw;
        private TextView tv_order_item_pay_time;
        private TextView tv_order_item_pay_way;
        private TextView tv_order_item_price;
        private TextView tv_order_item_status;
        private TextView tv_order_item_time_length;
        private TextView tv_order_item_pay_content;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rootVeiw = itemView;
            tv_order_item_pay_time = itemView.findViewById(R.id.tv_order_item_pay_time);
            tv_order_item_pay_way = itemView.findViewById(R.id.tv_order_item_pay_way);
            tv_order_item_price = itemView.findViewById(R.id.tv_order_item_price);
            tv_order_item_status = itemView.findViewById(R.id.tv_order_item_status);
            tv_order_item_time_length = itemView.findViewById(R.id.tv_order_item_time_length);
            tv_order_item_pay_content = itemView.findViewById(R.id.tv_order_item_pay_content);
        }
    }
}
