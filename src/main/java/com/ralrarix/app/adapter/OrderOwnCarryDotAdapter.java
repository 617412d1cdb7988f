/*
 * Binds OrderOwnCarryDot entries to rows of address, name and phone, reusing recycled rows through
 * a ViewHolder tag. Entries whose defaults value is 1 get their address from setSelectName, which
 * puts a [默认] prefix in front and colours the prefix and the address differently.
 */
package com.ralrarix.app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrarix.app.R;
import com.ralrarix.app.bean.OrderOwnCarryDot;

import java.util.ArrayList;

public class OrderOwnCarryDotAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<OrderOwnCarryDot> ailist;
	private LayoutInflater mInflater;
	
	private static class ViewHolder{
		TextView address;
		TextView name;
		TextView phone;
	}

	public OrderOwnCarryDotAdapter(Context context, ArrayList<OrderOwnCarryDot> ailist){
		this.context = context;
		this.ailist = ailist;
		mInflater = LayoutInflater.from(this.context);
	}
	@Override
	public int getCount() {
		return ailist!=null ? ailist.size() : 0;
	}
	@Override
	public Object getItem(int position) {
		return ailist==null ? null : ailist.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.order_own_carry_dot_item, null);
			holder.address = (TextView)convertView.findViewById(R.id.address);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.phone = (TextView)convertView.findViewById(R.id.phone);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry writes nothing, so a recycled row keeps the texts it showed before.
		if(ailist.get(position)!=null){
			if(ailist.get(position).getDefaults()==1){
				SpannableStringBuilder spannableString = setSelectName(ailist.get(position).getAddress());
				holder.address.setText(spannableString);
			}else{
				holder.address.setText(ailist.get(position).getAddress());
			}
			holder.name.setText(ailist.get(position).getName());
			holder.phone.setText(ailist.get(position).getPhone());
		}
		return convertView;
	}
	
	/**
	 * The prefix [默认] is four characters long, so the first span covers [0,4) and the second the
	 * address after it; a 10-character address gives 14 characters with spans [0,4) and [4,14). If
	 * either colour lookup throws, both spans are skipped and the plain text is returned.
	 */
	public SpannableStringBuilder setSelectName(String texts) {
		String rabatText = "[默认]"+texts;
		SpannableStringBuilder builders = new SpannableStringBuilder(rabatText);
		try {
			ForegroundColorSpan whiteSpans = new ForegroundColorSpan(context.getResources().getColor(2131230729));
			ForegroundColorSpan red_2 = new ForegroundColorSpan(context.getResources().getColor(2131230744));
			builders.setSpan(red_2, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builders.setSpan(whiteSpans,4,rabatText.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return builders;
	}

}
