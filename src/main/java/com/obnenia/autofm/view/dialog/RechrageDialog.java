/*
 * Shows a bottom-anchored dialog with a vertical list of recharge options, where the user picks
 * one and confirms it. setList copies items into one list that the dialog shares with its adapter.
 * A row tap goes through itemClick, which marks a single item as checked, records its index and
 * redraws the list. The OK button passes the recorded index to the listener and leaves the dialog
 * open. Cancel notifies the listener and then dismisses.
 */
package com.obnenia.autofm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnenia.autofm.R;
import com.obnenia.autofm.bean.RechrageItem;

import java.util.ArrayList;
import java.util.List;

public class RechrageDialog extends Dialog implements View.OnClickListener {
	/**
	 * This is the same list instance the adapter holds, so it is changed in place and never
	 * replaced.
	 */
	private List<RechrageItem> options;
	/**
	 * sure receives the index last chosen through itemClick. cancel runs before the dialog
	 * dismisses itself.
	 */
	public interface OnButtonClickListener {
		void sure(int position);
		void cancel();
	}

	private OnButtonClickListener onButtonClickListener;

	public RechrageDialog(Context context) {
		super(context, R.style.selectPhotoDialog);
		setContentView(R.layout.dialog_rechrage);
		Window window = getWindow();
		// Full width, content height and bottom gravity make the dialog a sheet along the bottom
		// edge.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);

		setCanceledOnTouchOutside(true);

		this.mContext = context;
		findViewById(R.id.dialog_rechrage_cancel).setOnClickListener(this);
		findViewById(R.id.dialog_rechrage_ok).setOnClickListener(this);

		rvOptions = findViewById(R.id.ll_options);
		rvOptions.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

		// options must be created before initUI, because the adapter keeps this reference and
		// getItemCount reads its size.
		options = new ArrayList<>();
		initUI();
	}


	/**
	 * Clears and refills the shared list, then refreshes every row. currCheckPosition keeps its
	 * old value, so until a row is tapped, sure reports the earlier index.
	 */
	public void setList(ArrayList<RechrageItem> options) {
		this.options.clear();
		this.options.addAll(options);
		myAdapter.notifyDataSetChanged();
	}

	private void initUI() {
		this.myAdapter = new MyAdapter(this.options, mContext);
		rvOptions.setAdapter(myAdapter);
		myAdapter.notifyDataSetChanged();
	}

	Context mContext;
	RecyclerView rvOptions;
	List<View> views = new ArrayList<>();
	/**
	 * Starts at 0, so confirming without tapping a row reports the first option.
	 */
	int currCheckPosition = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialog_rechrage_ok:
				// With no listener, OK does nothing and the dialog stays open.
				if (onButtonClickListener != null) {
					// 点击充值
					onButtonClickListener.sure(currCheckPosition);
				}
				break;
			case R.id.dialog_rechrage_cancel:
				if (onButtonClickListener != null) {
					onButtonClickListener.cancel();
				}
				// Dismisses whether or not a listener is set.
				this.dismiss();
				break;
		}
	}

	public OnButtonClickListener getOnButtonClickListener() {
		return onButtonClickListener;
	}

	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}


	//选择回调
	public void itemClick(int position) {
		// An empty list, or an index at or past the end, is ignored and the previous choice stays.
		if (options.size() == 0 || position >= options.size()) {
			return;
		}
		currCheckPosition = position;

		// Exactly one item ends up checked: with three items and position 1, the flags become
		// false, true, false.
		for (int i = 0; i < options.size(); i++) {
			if (i == position) {
				options.get(i).check = true;
			} else {
				options.get(i).check = false;
			}
		}
		// A full refresh is needed because the previously checked row must also be redrawn as
		// unchecked.
		myAdapter.notifyDataSetChanged();

	}

	MyAdapter myAdapter;

	public class MyAdapter extends RecyclerView.Adapter {

		private Context mContext;
		public List<RechrageItem> mList;

		public MyAdapter(List<RechrageItem> list, Context context) {
			this.mList = list;
			this.mContext = context;
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_rechrage_item, null);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
			if (mList == null || mList.size() < 1 || mList.size() < position) {
				return;
			}

			final RechrageItem item = mList.get(position);

			ViewHolder viewholder = (ViewHolder) holder;

			// Over 12 months the text is split into years and months: a count of 18 gives "1年6个月"
			// and 24 gives "2年0个月". A count of exactly 12 stays "12个月".
			String duration = item.count + "个月";
			if (item.count > 12) {
				duration = item.count / 12 + "年" + item.count % 12 + "个月";
			}
			viewholder.name.setText(duration);
			viewholder.price.setText(item.price);

			// The listener captures the bind-time position. Every notifyDataSetChanged rebinds the
			// rows, so the index stays current.
			viewholder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClick(position);
				}
			});

			// A null or empty old price hides the view. setFlags replaces the paint's whole flag
			// set with strike-through.
			if (TextUtils.isEmpty(item.oldprice)) {
				viewholder.oldprice.setVisibility(View.GONE);
			} else {
				viewholder.oldprice.setVisibility(View.VISIBLE);
				viewholder.oldprice.setText(item.oldprice);
				viewholder.oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}


			// Both branches set background, text colour and icon, so a recycled row never keeps
			// another row's look.
			if (item.check) {
				//checked
				viewholder.rootView.setBackgroundResource(R.drawable.btn_submit_radius_orange);
				int color = mContext.getResources().getColor(R.color.white);
				viewholder.name.setTextColor(color);
				viewholder.price.setTextColor(color);
				viewholder.iv.setImageResource(R.mipmap.iv_icon_buy_vip_checked);
			} else {
				viewholder.rootView.setBackgroundResource(R.drawable.btn_submit_radius_ed);
				int color = mContext.getResources().getColor(R.color.cb);
				viewholder.name.setTextColor(color);
				viewholder.price.setTextColor(color);
				viewholder.iv.setImageResource(R.mipmap.iv_icon_buy_vip_uncheck);
			}


		}

		@Override
		public int getItemCount() {
			return mList.size();
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			private TextView name, price, oldprice;
			private ImageView iv;
			private View rootView;

			public ViewHolder(View itemView) {
				super(itemView);
				name = itemView.findViewById(R.id.tv_rechrage_dialog_title);
				price = itemView.findViewById(R.id.tv_rechrage_dialog_price);
				oldprice = itemView.findViewById(R.id.tv_rechrage_dialog_price_old);
				iv = itemView.findViewById(R.id.iv_rechrage_dialog_check);
				// Clicks attach to this inner view, not to itemView itself.
				rootView = itemView.findViewById(R.id.rl_click_item);
			}
		}

	}

}
