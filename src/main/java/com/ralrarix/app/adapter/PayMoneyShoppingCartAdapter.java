/*
 * Shows the cart items at checkout and keeps the footer in step with them. Checkboxes write into
 * the shared isselect map keyed by item id, the plus and minus buttons change ShoppingCart counts
 * in place, and both paths call totalNumPrice. That method sums price times count over selected
 * items whose type is not 1 and writes the total to total_text. It also enables clearing only when
 * something is selected and sets the select-all checkbox to match. Row redraws after a quantity
 * change are posted with a short delay.
 */
package com.ralrarix.app.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.PayMoneyShoppingCartActivity;
import com.ralrarix.app.R;
import com.ralrarix.app.bean.ShoppingCart;
import com.ralrarix.app.dao.manage.ShoppingCartSupport;
import com.ralrarix.app.util.BitmapManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class PayMoneyShoppingCartAdapter extends BaseAdapter{

	private PayMoneyShoppingCartActivity context;
	private ArrayList<ShoppingCart> list;
	private HashMap<String, Boolean> isselect;
	private TextView total_text;
	private TextView clearing;
	/**
	 * Running piece count passed in by the caller; plus clicks refuse to raise it past 999 and
	 * minus clicks lower it.
	 */
	private int shoppingcart_num;
	private CheckBox checkbox;
	private LinearLayout shoppingcat_layout;

	private LayoutInflater mInflater;
	private BitmapManager bmpManager;
	/**
	 * Last computed total as a two-decimal string, or "0" while no selected item has been added.
	 */
	String price = "0";

	class ViewHolder{
		LinearLayout update_layout;
		CheckBox checkbox;
		ImageView goods_image;
		TextView goods_name;
		TextView price;
		TextView add;
		TextView minus;
		TextView num;
		TextView describe;
		TextView price_count;
		TextView autosnum;
		LinearLayout layout_id_1;//整个商品项布局
	}

	public PayMoneyShoppingCartAdapter(PayMoneyShoppingCartActivity context, ArrayList<ShoppingCart> list, HashMap<String, Boolean> isselect, ShoppingCartSupport cartsupport, TextView total_text, int shoppingcart_num, TextView clearing, CheckBox checkbox,LinearLayout shoppingcat_layout){
		this.context = context;
		this.list = list;
		this.isselect = isselect;
		this.total_text = total_text;
		this.shoppingcart_num = shoppingcart_num;
		this.checkbox = checkbox;
		this.shoppingcat_layout = shoppingcat_layout;
		this.mInflater = LayoutInflater.from(this.context);
		this.clearing = clearing;
		bmpManager = new BitmapManager(R.drawable.load_default_img);
	}

	@Override
	public int getCount() {
		return list!=null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list==null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.pay_money_shoppingcart_item, null);
			holder.update_layout = (LinearLayout) convertView.findViewById(R.id.update_layout);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.goods_image = (ImageView) convertView.findViewById(R.id.goods_image);
			holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.add = (TextView) convertView.findViewById(R.id.add);
			holder.minus = (TextView) convertView.findViewById(R.id.minus);
			holder.num=(TextView) convertView.findViewById(R.id.num);
			holder.describe=(TextView) convertView.findViewById(R.id.describe);
			holder.price_count = (TextView) convertView.findViewById(R.id.price_count);
			holder.autosnum = (TextView) convertView.findViewById(R.id.autosnum);
			holder.layout_id_1 = (LinearLayout) convertView.findViewById(R.id.layout_id_1);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(list.get(position)!=null){

			holder.goods_name.setText(list.get(position).getName());
			// The image string is looked up as a drawable name in this package, and loadBitmap
			// below is then also given the same string for the same view.
			int goodsImagId = context.getResources().getIdentifier(list.get(position).getImageurl(), "drawable", context.getPackageName());
			holder.goods_image.setImageResource(goodsImagId);

			// Type 1 hides the quantity controls and disables the checkbox. Only type 2 shows the
			// controls, types 3 and 4 show a note, and any other type shows the stock note once
			// count reaches stockNum.
			if(list.get(position).getType() == 1){//下架
				holder.update_layout.setVisibility(View.GONE);
				holder.checkbox.setEnabled(false);
				holder.autosnum.setText("(商品已下架)");
			}
			else if(list.get(position).getType() == 2){
				holder.checkbox.setEnabled(true);
				holder.update_layout.setVisibility(View.VISIBLE);
				if(list.get(position).getCount()>=list.get(position).getStockNum()){
					holder.autosnum.setText("当前最多买"+list.get(position).getStockNum()+"件");
				}else {
					holder.autosnum.setText("");
				}
			}
			else if(list.get(position).getType() == 3){//调价
				holder.checkbox.setEnabled(true);
				holder.update_layout.setVisibility(View.GONE);
				holder.autosnum.setText("(商品有调价)");
			}
			else if(list.get(position).getType() == 4){//过期
				holder.checkbox.setEnabled(true);
				holder.update_layout.setVisibility(View.GONE);
				holder.autosnum.setText("(活动已结束,购买将以原价计价)");
			}
			else {
				holder.checkbox.setEnabled(true);
				holder.update_layout.setVisibility(View.GONE);
				if(list.get(position).getCount()>=list.get(position).getStockNum()){
					holder.autosnum.setText("当前最多买"+list.get(position).getStockNum()+"件");
				}else {
					holder.autosnum.setText("");
				}
			}

			// isselect needs an entry for every item id, since a missing key returns null and
			// unboxing it throws; type 1 items show unchecked even when selected.
			if(isselect.get(list.get(position).getId()) && list.get(position).getType() !=1){
				holder.checkbox.setChecked(true);
			}else{
				holder.checkbox.setChecked(false);
			}

			holder.goods_name.setText(list.get(position).getName());

			holder.num.setText(list.get(position).getCount()+"");
			holder.checkbox.setOnClickListener(new OnCheckedListener(position));
			holder.price.setText("￥"+list.get(position).getPrice());
			holder.describe.setText(list.get(position).getDescribe());

			// The listeners are rebuilt on every bind with the current ShoppingCart, so a recycled
			// row never acts on its previous item.
			holder.add.setOnClickListener(new OnAllClickListener(0,list.get(position)));
			holder.minus.setOnClickListener(new OnAllClickListener(1,list.get(position)));

			bmpManager.loadBitmap(list.get(position).getImageurl(), holder.goods_image);
			holder.price_count.setText("X"+list.get(position).getCount());
		}
		return convertView;
	}

	class OnAllClickListener implements View.OnClickListener{

		int pos;
		ShoppingCart cart;

		OnAllClickListener(int pos,ShoppingCart cart){
			this.pos = pos;
			this.cart = cart;
		}
		@Override
		public void onClick(View v) {
			// Plus works only below the item's stockNum and the 999 cart limit: at the stock limit
			// the click does nothing, and at 999 a toast explains. Minus never goes below 1.
			if(pos == 0){
				if(cart.getCount() < cart.getStockNum()){
					if(shoppingcart_num < 999){
						shoppingcart_num ++;
						cart.setCount(cart.getCount()+1);
						totalNumPrice();
						// The row redraw comes 200 ms later (500 ms for minus) on the clicking
						// thread's looper; the footer is already updated by totalNumPrice.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								notifyDataSetChanged();
							}
						}, 200);
					}else{
						Toast.makeText(context, "购物车只能装999个商品！", Toast.LENGTH_LONG).show();
					}
				}

			}else{
				if(cart.getCount() > 1){
					shoppingcart_num --;
					cart.setCount(cart.getCount()-1);
					totalNumPrice();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					}, 500);
				}
			}

		}

	}

	class OnCheckedListener implements View.OnClickListener{

		int pos;

		OnCheckedListener(int pos){
			this.pos = pos;
		}
		@Override
		public void onClick(View v) {
			CheckBox cb = (CheckBox) v;
			// The checkbox state after the click is stored under the item id, then the footer is
			// recomputed.
			isselect.put(list.get(pos).getId(), cb.isChecked());
			totalNumPrice();
		}
	}

	public void totalNumPrice(){  
		price = "0";
		int isu = 0; //选中商品的总件数
		int ischeck = 0;
		// Example: selected items at 12.50 × 2 and 3.30 × 1 give 0 + 25.00 = "25.00", then 25.00 +
		// 3.30 = "28.30", each step rounded half-up to two places. Selected type 1 items add
		// nothing and still count as selected for select-all.
		for(int i = 0; i < list.size(); i++){
			if(isselect.get(list.get(i).getId())){
				if(list.get(i).getType() != 1){
					isu += list.get(i).getCount(); 
					BigDecimal setprice = new BigDecimal(price);
					BigDecimal bdprice = new BigDecimal(list.get(i).getPrice()); 
					BigDecimal bdcount = new BigDecimal(list.get(i).getCount());
					BigDecimal total = new BigDecimal(bdprice.multiply(bdcount).toString());
					price = setprice.add(total).setScale(2,BigDecimal.ROUND_HALF_UP).toString();
				}
			}else{
				ischeck = 1;
			}
		}

		if(isu==0) {
			clearing.setEnabled(false);	
		}else{
			clearing.setEnabled(true);
		}

		// For an empty list, price stays "0", clearing is disabled, the layout is hidden and
		// select-all ends up checked, because no item is unselected.
		if(list.size() == 0){
			shoppingcat_layout.setVisibility(View.GONE);
		}
		//是否选中全选按钮
		if(ischeck == 1){
			checkbox.setChecked(false);
		}else{
			checkbox.setChecked(true);
		}
		total_text.setText("合计：￥"+price);
	}
}
