/*
 * Binds a list of cart entries into the rows of a goods-confirmation list, showing name,
 * description, price, image, quantity, a goods-type badge and a promotion label. The caller passes
 * the entries and a two-slot array of current totals: slot 0 pairs with flag 5 and slot 1 with
 * flag 6. The caller then sets the four reduce objects through the setters. Each time a row with
 * flag 5 or 6 shows its label, getView calls setTextColor, which reads those objects to build a
 * coloured full-reduction text. Images load through one Volley ImageLoader that sits on the
 * application-wide request queue.
 */
package com.ralrarix.app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.ralrarix.app.MyApplication;
import com.ralrarix.app.R;
import com.ralrarix.app.bean.ShoppingCart;
import com.ralrarix.app.bean.ShoppingCartReduce;
import com.ralrarix.app.view.UrlBitmapCache;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class AffirmGoodsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<ShoppingCart> shopcart;
	/**
	 * Maps an entry's act flag to its promotion label and is filled once by setStateMap from the
	 * constructor; a flag that is not in the map yields a null label from HashMap.get.
	 */
	private HashMap<Integer, String> stateNameMap;

	/**
	 * For each kind, setTextColor adds the remaining-amount text only while the matching total
	 * object here is null.
	 */
	private ShoppingCartReduce suplierReducetotal; // 自营配总减免
	private ShoppingCartReduce sellerReducetotal; // 商家配总减免
	/**
	 * The min and reduce strings from these objects are parsed with BigDecimal when the remaining
	 * amount is computed, so they must be plain decimal text.
	 */
	private ShoppingCartReduce suplierReduceobj; // 自营配满减信息
	private ShoppingCartReduce sellerReduceobj; // 商家配满减信息

	/**
	 * Current totals as decimal strings, indexed directly by setTextColor whenever the matching
	 * total object is null, so it needs two slots if rows carry flag 5 or 6.
	 */
	private String[] reducetotol;

	// 用于计算还差金额的当前总金额 0是自营的，1是商家的

	private ImageLoader imageLoader;

	public AffirmGoodsAdapter(Context context,
			ArrayList<ShoppingCart> shoppcart, String[] reducetotol) {
		super();
		this.context = context;
		this.shopcart = shoppcart;
		this.reducetotol = reducetotol;
		mInflater = LayoutInflater.from(this.context);
		// The shared queue is created lazily, so every adapter built afterwards reuses it instead
		// of making its own.
		if (MyApplication.mQueue == null) {
			MyApplication.mQueue = Volley.newRequestQueue(context);
		}
		imageLoader = new ImageLoader(MyApplication.mQueue,
				new UrlBitmapCache());
		setStateMap();
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return shopcart != null ? shopcart.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return shopcart == null ? null : shopcart.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder mHolder;
		// Child views are looked up only for a freshly inflated row; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.affirm_gridview_item, null);
			mHolder.goodstype_layout = (LinearLayout) convertView
					.findViewById(R.id.goodstype_linear);
			mHolder.circle_image = (ImageView) convertView
					.findViewById(R.id.circle_image);
			mHolder.goodstype_name = (TextView) convertView
					.findViewById(R.id.goodstype_name);
			mHolder.goodsstate_layout = (LinearLayout) convertView
					.findViewById(R.id.goodsstate_linear);
			mHolder.goodsstate_name = (TextView) convertView
					.findViewById(R.id.goodsstate_name);
			mHolder.goods_image = (NetworkImageView) convertView
					.findViewById(R.id.goods_image);
			mHolder.goods_name = (TextView) convertView
					.findViewById(R.id.goods_name);
			mHolder.goods_describe = (TextView) convertView
					.findViewById(R.id.goods_describe);
			mHolder.price = (TextView) convertView.findViewById(R.id.price);
			mHolder.price_count = (TextView) convertView
					.findViewById(R.id.price_count);
			mHolder.space_layout = (LinearLayout) convertView
					.findViewById(R.id.space_layout);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// A null entry leaves the recycled row showing whatever it displayed before.
		if (shopcart.get(position) != null) {
			mHolder.goods_name.setText(shopcart.get(position).getName());
			mHolder.goods_describe.setText(shopcart.get(position).getDescribe());
			mHolder.price.setText("￥" + shopcart.get(position).getPrice());
			
			// The fallback image is set before the URL so that it shows while the image loads and
			// if loading fails; if setting the URL throws, the catch retries with an empty URL.
			mHolder.goods_image
			.setDefaultImageResId(2130837960);
			mHolder.goods_image
			.setErrorImageResId(2130837960);
			mHolder.goods_image.setScaleType(ImageView.ScaleType.FIT_XY);
			try {
				mHolder.goods_image.setImageUrl(shopcart.get(position)
						.getImageurl(), imageLoader);
			} catch (Exception e) {
				mHolder.goods_image.setImageUrl("",
						imageLoader);
				
			}
			// Goods type 1 gets an orange circle and type 2 a blue one; any other type hides the
			// badge.
			if (shopcart.get(position).getGoodstype() == 1
					|| shopcart.get(position).getGoodstype() == 2) {
				mHolder.goodstype_layout.setVisibility(View.VISIBLE);
				if (shopcart.get(position).getGoodstype() == 1) {
					mHolder.goodstype_name.setText("牛汽配自营商品");
					mHolder.circle_image
							.setImageResource(R.drawable.shape_orange_circle);
				} else {
					mHolder.goodstype_name.setText("牛栏商品");
					mHolder.circle_image
							.setImageResource(R.drawable.shape_blue_circle);
				}
			} else {
				mHolder.goodstype_layout.setVisibility(View.GONE);
			}
			// State decides whether the promotion label and the trailing spacer show. State 1
			// shows the label without a spacer. State 2 hides the label and state 3 shows it; both
			// show the spacer except on the last row. Any other value hides both. Every branch
			// sets both visibilities so that recycled rows keep none of their old settings.
			if (shopcart.get(position).getState() == 1) {
				mHolder.goodsstate_layout.setVisibility(View.VISIBLE);
				mHolder.space_layout.setVisibility(View.GONE);
			} else if (shopcart.get(position).getState() == 2) {
				if (shopcart.size() == position + 1) {
					mHolder.space_layout.setVisibility(View.GONE);
				} else {
					mHolder.space_layout.setVisibility(View.VISIBLE);
				}
				mHolder.goodsstate_layout.setVisibility(View.GONE);
			} else if (shopcart.get(position).getState() == 3) {
				mHolder.goodsstate_layout.setVisibility(View.VISIBLE);
				if (shopcart.size() == position + 1) {
					mHolder.space_layout.setVisibility(View.GONE);
				} else {
					mHolder.space_layout.setVisibility(View.VISIBLE);
				}
			} else {
				mHolder.goodsstate_layout.setVisibility(View.GONE);
				mHolder.space_layout.setVisibility(View.GONE);
			}
			// The coloured text is built only for flags 5 and 6, and only when the visibility
			// chosen just above left the label shown; otherwise the plain label from the map is
			// used.
			if (shopcart.get(position).getActFlag() == 5
					&& mHolder.goodsstate_layout.getVisibility() == View.VISIBLE) {

				mHolder.goodsstate_name.setText(setTextColor(
						stateNameMap.get(shopcart.get(position).getActFlag()),
						shopcart.get(position).getActFlag()));
			} else if (shopcart.get(position).getActFlag() == 6
					&& mHolder.goodsstate_layout.getVisibility() == View.VISIBLE) {

				mHolder.goodsstate_name.setText(setTextColor(
						stateNameMap.get(shopcart.get(position).getActFlag()),
						shopcart.get(position).getActFlag()));
			} else {

				mHolder.goodsstate_name.setText(stateNameMap.get(shopcart.get(
						position).getActFlag()));
			}

			mHolder.price_count.setText("X" + shopcart.get(position).getCount());
		}

		return convertView;
	}

	/**
	 * Flags 100 and 99 share one label, and so do 5 and 6, which differ only in which reduce
	 * objects and total slot setTextColor reads.
	 */
	public void setStateMap() {
		stateNameMap = new HashMap<Integer, String>();
		stateNameMap.put(100, "非促销商品");
		stateNameMap.put(99, "非促销商品");
		stateNameMap.put(1, "牛大推荐");
		stateNameMap.put(2, "超值搭配");
		stateNameMap.put(3, "主题馆");
		stateNameMap.put(4, "品牌秀");
		stateNameMap.put(5, "满减");
		stateNameMap.put(6, "满减");

	}

	/**
	 * 满减促销商品列表中满减金额的字体颜色
	 */
	public SpannableStringBuilder setTextColor(String texts, int type) {
		// 满多少减多少
		String Min = "0";
		// Min and Reduce stay 0 when the matching reduce object is null, which gives a suffix such
		// as (满0减0).
		String Reduce = "0";
		String text = "";
		// Type 5 reads the self-operated objects and slot 0, and type 6 reads the seller objects
		// and slot 1; any other type keeps the defaults and adds no remaining text.
		if (type == 5) {

			if (suplierReducetotal == null && reducetotol[0] != null
					&& suplierReduceobj != null) {
				// The remaining amount is min minus the current total, rounded half-up to two
				// places; for example, min 200 and total 150.5 give 49.50.
				text = ",还差"
						+ (new BigDecimal(suplierReduceobj.getMin()))
								.subtract(new BigDecimal(reducetotol[0]))
								.setScale(2, BigDecimal.ROUND_HALF_UP)
								.toString() + "元";
			}

			// 自营配的满减金额
			if (suplierReduceobj != null) {
				Min = suplierReduceobj.getMin();
				Reduce = suplierReduceobj.getReduce();
			}

		} else if (type == 6) {
			if (sellerReducetotal == null && reducetotol[1] != null
					&& sellerReduceobj != null) {

				text = ",还差"
						+ (new BigDecimal(sellerReduceobj.getMin()))
								.subtract(new BigDecimal(reducetotol[1]))
								.setScale(2, BigDecimal.ROUND_HALF_UP)
								.toString() + "元";
			}
			if (sellerReduceobj != null) {
				Min = sellerReduceobj.getMin();
				Reduce = sellerReduceobj.getReduce();
			}
		}
		// With label 满减, min 200, reduce 20 and total 150.5, this gives 满减(满200减20,还差49.50元).
		texts = texts + "(满" + Min + "减" + Reduce + text + ")";
		int one = 0;
		int two = 0;
		int three = 0;
		SpannableStringBuilder builder = new SpannableStringBuilder(texts);
		// ForegroundColorSpan 为文本字符与前景色
		ForegroundColorSpan whiteSpan = new ForegroundColorSpan(context
				.getResources().getColor(R.color.white));
		ForegroundColorSpan purpleSpan = new ForegroundColorSpan(context
				.getResources().getColor(R.color.white));
		// Searching from index 2 skips the leading label, which itself contains 满 and 减 for flags
		// 5 and 6. In the example, one is 3, two is 7 and three is 19.
		one = texts.indexOf("满", 2);
		two = texts.indexOf("减", 2);
		three = texts.indexOf(")");
		int one1 = 0;
		int two2 = 0;
		// The spans colour the min digits (indices 4 to 7 in the example), then the reduce part up
		// to 还差 (8 to 11) and the remaining amount between 还差 and 元 (13 to 18).
		one1 = texts.indexOf("还差");
		two2 = texts.indexOf("元");
		// 满额金额的字体颜色
		builder.setSpan(whiteSpan, one + 1, two,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// 减额金额的字体颜色
		if (one1 != -1 && two2 != -1) {
			// ForegroundColorSpan 为文本字符与前景色
			builder.setSpan(purpleSpan, two + 1, one1,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			// ForegroundColorSpan 为文本字符与前景色
			ForegroundColorSpan whiteSpan1 = new ForegroundColorSpan(context
					.getResources().getColor(R.color.white));
			// 还差金额的字体颜色
			builder.setSpan(whiteSpan1, one1 + 2, two2,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		} else {
			// Without remaining text, the reduce span ends at the closing parenthesis; for
			// 满减(满200减20) it covers 8 to 10, which is 20.
			builder.setSpan(purpleSpan, two + 1, three,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}

		return builder;

	}

	/**
	 * None of these setters refreshes the list, so they must run before the rows are drawn or be
	 * followed by notifyDataSetChanged.
	 */
	public void setSuplierReducetotal(ShoppingCartReduce suplierReducetotal) {
		this.suplierReducetotal = suplierReducetotal;
	}

	public void setSellerReducetotal(ShoppingCartReduce sellerReducetotal) {
		this.sellerReducetotal = sellerReducetotal;
	}

	public void setSuplierReduceobj(ShoppingCartReduce suplierReduceobj) {
		this.suplierReduceobj = suplierReduceobj;
	}

	public void setSellerReduceobj(ShoppingCartReduce sellerReduceobj) {
		this.sellerReduceobj = sellerReduceobj;
	}

	/**
	 * Holds one inflated row's child views so that recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		private LinearLayout goodstype_layout;
		private ImageView circle_image;
		private TextView goodstype_name;
		private LinearLayout goodsstate_layout;
		private TextView goodsstate_name;
		private NetworkImageView goods_image;
		private TextView goods_name;
		private TextView goods_describe;
		private TextView price;
		private TextView price_count;
		private LinearLayout space_layout;
	}

}
