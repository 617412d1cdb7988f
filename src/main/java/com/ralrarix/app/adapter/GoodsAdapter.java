/*
 * Binds goods rows (name, code line, sale or promotional price with a struck-through list price,
 * sales count and a Volley-loaded picture) and handles each row's add-to-cart tap. For a logged-in
 * user the tap sends a cart request through ConnUtil, and MessageHandler reads the JSON reply on
 * the main thread, stores the new count in MainManager and refreshes the badge. For a guest it
 * adds one item to the local ShoppingCartSupport instead, capped at a total of 999. The
 * shopcatcount field is written by both paths and holds whichever count arrived last.
 */
package com.ralrarix.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.ralrarix.app.GoodsListActivity;
import com.ralrarix.app.MyApplication;
import com.ralrarix.app.R;
import com.ralrarix.app.bean.Goods;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.ShoppingCartSupport;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.StringUtil;
import com.ralrarix.app.view.UrlBitmapCache;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid/list adapter for goods rows. In a GoodsListActivity the add-to-cart click also reaches its
 * cart icon, window and badge.
 */
public class GoodsAdapter extends BaseAdapter {
	
    private LayoutInflater mInflater;
	private ArrayList<Goods> list_gd;
	private Context context;
	private ImageLoader imageLoader;
	private MessageHandler messageHandler;// 全局handler
	private ShoppingCartSupport cartsupport;
	private int shopcatcount;
	
	public GoodsAdapter(Context context,ArrayList<Goods> list_gd) {
		this.context=context;
		this.list_gd=list_gd;
		this.mInflater = LayoutInflater.from(this.context);
		// The Volley queue lives on MyApplication and is created only once, so every adapter
		// shares the same request queue.
		if(MyApplication.mQueue==null){
			MyApplication.mQueue = Volley.newRequestQueue(context);
		}
		imageLoader = new ImageLoader(MyApplication.mQueue, new UrlBitmapCache());
		// The handler is tied to the main looper, so handleMessage can show Toasts and touch
		// activity views whatever thread posts the reply.
		messageHandler = new MessageHandler(Looper.getMainLooper()); 
		cartsupport=new ShoppingCartSupport(context);
		// The count starts from the local cart. A later server reply or a guest add overwrites it.
		shopcatcount=cartsupport.getAllShoppingCartCount();
	}

	@Override
	public int getCount() {
		return list_gd!=null?list_gd.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list_gd==null?null:list_gd.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		// Rows are inflated once and their child views are cached in the tag, so a recycled
		// convertView is rebound without further findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.goods_item_fragment, null);
			holder.goods_image = (NetworkImageView) convertView
					.findViewById(R.id.goods_image);
			holder.goods_name = (TextView) convertView
					.findViewById(R.id.goods_name);
			holder.goods_describe = (TextView) convertView
					.findViewById(R.id.goods_describe);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.original_price = (TextView) convertView
					.findViewById(R.id.original_price);
			holder.salesvolume = (TextView) convertView
					.findViewById(R.id.textView1_salesvolume);
			holder.add_shopping_layout = (LinearLayout) convertView
					.findViewById(R.id.add_shopping_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list_gd.get(position) != null) {
			holder.goods_name.setText(list_gd.get(position).getName());

			holder.goods_describe
					.setText(list_gd.get(position).getAutocode());
			// For a promotion the price line joins the sale label and the sale price. For example,
			// salename "特价", sale "9.9" and price "12" give "特价￥9.9" above a struck "￥12".
			if (list_gd.get(position).getPromotion() == 1) {
				holder.original_price.setVisibility(View.VISIBLE);
				holder.price.setText(list_gd.get(position).getSalename()
						+ "￥" + list_gd.get(position).getSale());
				holder.price
						.setTextColor(context.getResources().getColor(R.color.goods_name));
				// 中划线
				holder.original_price.setText("￥"
						+ list_gd.get(position).getPrice());
				// setFlags replaces every paint flag with strike-through and so clears
				// anti-aliasing, which the next line turns back on.
				holder.original_price.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				holder.original_price.getPaint().setAntiAlias(true);
			} else {
				holder.price.setText("￥"
						+ list_gd.get(position).getSale());
				holder.price
						.setTextColor(context.getResources().getColor(R.color.goods_name));
				// Both branches set visibility because rows are recycled, and a promotional row's
				// original price would otherwise stay visible on a normal item.
				holder.original_price.setVisibility(View.GONE);
			}
			// The code line under the name is shown only for goods of type 1.
			if(list_gd.get(position).getType()==1){
				holder.goods_describe.setVisibility(View.VISIBLE);
			}else{
				holder.goods_describe.setVisibility(View.GONE);
			}
			holder.salesvolume.setText("销量：" + list_gd.get(position).getNum());
			holder.goods_image.setDefaultImageResId(R.drawable.imagedefault);
			holder.goods_image.setErrorImageResId(R.drawable.imagedefault);
			holder.goods_image.setScaleType(ImageView.ScaleType.FIT_XY);
			// If binding the picture URL throws, the view is rebound with an empty URL instead of
			// the item's picture.
			try {
				holder.goods_image.setImageUrl(list_gd.get(position)
						.getPic(), imageLoader);
			} catch (Exception e) {
				holder.goods_image.setImageUrl("",imageLoader);
			}

			// 添加到购物车
			holder.add_shopping_layout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(context,"add_tocart");
							int[] startLocation = new int[2];
							// The button's position in the window is the start point of the
							// fly-to-cart animation.
							v.getLocationInWindow(startLocation);
							if (context instanceof GoodsListActivity) // also listed by SalesPromotionActivity, which has no cart icon
							StringUtil.setAnim(startLocation, ((GoodsListActivity) context).shopcar,
									((GoodsListActivity) context).getWindow(),
									context);
							if (UserInfoManager.getInstance(context)
									.getbLogin()) {
								String price="";
								// A negative sale value means the list price is sent. For example,
								// sale "-1" with price "12" sends "12", while sale "9.9" sends
								// "9.9".
								if(Float.parseFloat(list_gd.get(position).getSale())<0){
									price=list_gd.get(position).getPrice();
								}else{
									price=list_gd.get(position).getSale();
								}
								// The final 100 is the same value handleMessage requires in
								// msg.arg2 before it treats a message as the cart reply.
								ConnUtil.setCart(
										UserInfoManager
												.getInstance(context)
												.getUserid(),
										MainManager.getInstance(context).getPushindex(),
										UserInfoManager
												.getInstance(context)
												.getUserCode(),
										list_gd.get(position).getId(),
										"1",
										1,
										price, // 价格
										"",
										0,
										messageHandler, 100);
							} else {
								int goodscount;
								// This check keeps the guest cart at 999 or below. At 998 the sum
								// is 999, which is not over, so goodscount is 1. At 999 goodscount
								// becomes 0 and nothing is added. The quantity actually passed to
								// addShoppingCart is always 1, and goodscount only decides whether
								// the add happens.
								if (cartsupport
										.getAllShoppingCartCount()
										+ 1 > 999) {
									goodscount = 999 - (cartsupport
											.getAllShoppingCartCount());
								} else {
									goodscount = 1;
								}
								if (goodscount > 0) {
									String price="";
									if(Float.parseFloat(list_gd.get(position).getSale())<0){
										price=list_gd.get(position).getPrice();
									}else{
										price=list_gd.get(position).getSale();
									}
									cartsupport
											.addShoppingCart(
													list_gd.get(
															position)
															.getId(),
													1, 0,
													price,
													0);
									// The count is re-read after the add so that the field and the
									// activity badge match the stored cart.
									shopcatcount = cartsupport
											.getAllShoppingCartCount();
									if (context instanceof GoodsListActivity)
									((GoodsListActivity) context)
											.setShoppingcount();
									
								}
							}

						}
					});
		}
		return convertView;
	}
	private static class ViewHolder {
		NetworkImageView goods_image;
		TextView goods_name;
		TextView goods_describe;
		TextView price;
		TextView original_price;
		TextView salesvolume;// 销量
		LinearLayout add_shopping_layout;// 加入购物车按钮
	}
	class MessageHandler extends Handler {  
		public MessageHandler(Looper looper) {  
			super(looper);  
		}  
		@SuppressLint("SetJavaScriptEnabled")
		@Override  
		public void handleMessage(Message msg) {  
			// Only messages tagged 100 are handled. An arg1 other than 1 means the request did not
			// succeed and shows the session toast.
			if (msg.arg2 == 100) {

				if (msg.arg1 == 1) {
					JSONObject mJSONObject;
					try {
						mJSONObject = new JSONObject(msg.obj
								.toString());
						// Both the outer status and data.status must be 1. Then data.num becomes
						// the cart count, MainManager stores it, and a value of 999 or more also
						// shows the cart-full toast.
						int status = mJSONObject.optInt("status");
						if (status == 1) {
							JSONObject data = mJSONObject.getJSONObject("data");
							int stat = data.optInt("status");
							if (stat == 1) {
								shopcatcount = data.optInt("num");
								Log.e("", "shopcatcount:"+shopcatcount);
								MainManager.getInstance(context).setCartnum(shopcatcount);
								if(shopcatcount>=999){
									Toast.makeText(context, "购物车已满",
											Toast.LENGTH_LONG).show();
								}
								if (context instanceof GoodsListActivity)
								((GoodsListActivity)context).setShoppingCount();
							} else {
								Toast.makeText(context, R.string.session_time,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(context, R.string.session_time,
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, R.string.session_time,
								Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(context, R.string.session_time,
							Toast.LENGTH_LONG).show();
				}

			}
		}
	}
}
