/*
 * Backs a list of goods rows, each showing name, autocode, price, sales count and an image fetched
 * through Volley's ImageLoader on the shared MyApplication.mQueue. Tapping a row's add-to-cart
 * area first animates toward the host activity's cart icon. It then updates the cart in one of two
 * ways: a logged-in user's request goes through ConnUtil.setCart, with the reply handled by
 * MessageHandler on the main looper; otherwise the local ShoppingCartSupport store is written,
 * capped at 999 items. The type field decides which activity class the context is cast to, so the
 * context passed in must be an instance of that class. shopcatcount tracks the latest cart total
 * from either path.
 */
package com.ralrarix.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.ralrarix.app.CattlePenActivity;
import com.ralrarix.app.CattlePenListActivity;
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

public class CattlePenAdapter extends BaseAdapter {
	private Context context;

	// 将xml文件转换成view节点
	private LayoutInflater mInflater;
	/**
	 * The constructor replaces this empty list with the caller's list reference itself, not a
	 * copy, so the caller's later edits show here once the adapter is notified.
	 */
	private ArrayList<Goods> list_gd = new ArrayList<Goods>();
	private int shopcatcount;
	private ShoppingCartSupport cartsupport;
	/**
	 * 0 means the context is a CattlePenActivity; any other value means a CattlePenListActivity. A
	 * mismatch throws ClassCastException on the first click.
	 */
	private int type = 0;
	private ImageLoader imageLoader;
	private MessageHandler messageHandler;

	public CattlePenAdapter(Context context, ArrayList<Goods> list_gd, int type) {
		this.context = context;
		this.list_gd = list_gd;
		this.type = type;
		mInflater = LayoutInflater.from(this.context);
		// Lazily creates the app-wide Volley queue on first use. Each adapter then builds its own
		// ImageLoader with a fresh UrlBitmapCache on top of that shared queue.
		if (MyApplication.mQueue == null) {
			MyApplication.mQueue = Volley.newRequestQueue(context);
		}
		imageLoader = new ImageLoader(MyApplication.mQueue,
				new UrlBitmapCache());
		// Bound to the main looper, so handleMessage can show Toasts and update the activity's
		// badge from the UI thread.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		cartsupport = new ShoppingCartSupport(context);
		// Starting value is the local cart total at construction. It is overwritten after each
		// local add or server reply.
		shopcatcount = cartsupport.getAllShoppingCartCount();
	}

	public int getCount() {
		// A null list counts as zero rows, and getItem then returns null. A position outside the
		// list still throws from get.
		return list_gd != null ? list_gd.size() : 0;
	}

	public Object getItem(int position) {
		return list_gd == null ? null : list_gd.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// New rows inflate the layout and cache their views in a ViewHolder via setTag. Recycled
		// rows reuse that holder, so every view is rebound on each call.
		if (convertView == null) {
			holder = new ViewHolder();
			// 获得convertView，设置使用哪一行用什么布局显示
			convertView = mInflater.inflate(R.layout.cattlemarketlistlayout,
					null);
			holder.goods_image = (NetworkImageView) convertView
					.findViewById(R.id.goods_image);// 店家商品图片
			holder.goods_name = (TextView) convertView
					.findViewById(R.id.goods_name);
			holder.goods_describe = (TextView) convertView
					.findViewById(R.id.goods_describe);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.salesvolume = (TextView) convertView
					.findViewById(R.id.salesvolume);
			holder.add_shopping_layout = (LinearLayout) convertView
					.findViewById(R.id.add_shopping_layout);// 加入购物车
			// 设置一个ViewHolder对象来存取控件，使用setTag()保存在converView中
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only non-null entries are bound.
		if (list_gd.get(position) != null) {
			holder.goods_name.setText(list_gd.get(position).getName());// 产品名称
			holder.goods_describe.setText(list_gd.get(position).getAutocode());// 产品规格
			// For a price of "12.5" the label reads "牛栏价 ￥12.5".
			holder.price.setText("牛栏价" + " ￥" + list_gd.get(position).getPrice());
			holder.salesvolume.setText("销量：" + list_gd.get(position).getNum());
			// 默认图片
			holder.goods_image
					.setDefaultImageResId(R.drawable.goods_default_icon);
			holder.goods_image
					.setErrorImageResId(R.drawable.goods_default_icon);
			holder.goods_image.setScaleType(ImageView.ScaleType.FIT_XY);
			// If setImageUrl throws, the row falls back to an empty URL, which leaves the
			// placeholder icon set above.
			try {
				holder.goods_image.setImageUrl(list_gd.get(position).getPic(),
						imageLoader);
			} catch (Exception e) {
				holder.goods_image.setImageUrl("", imageLoader);
			}

			// The listener is reattached on every bind so a recycled row acts on the captured
			// position of its current item.
			holder.add_shopping_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					MobclickAgent.onEvent(context, "oxer_to_cart");
					int[] myStartLocation = new int[2];
					view.getLocationInWindow(myStartLocation);// 获取点击商品图片的位置
					// For the CattlePenActivity host, the start point's y is lifted by 55 pixels
					// before the fly-to-cart animation toward that activity's shopcar view.
					if (type == 0) {
						myStartLocation[1] = myStartLocation[1] - 55;
						StringUtil
								.setAnim(
										myStartLocation,
										((CattlePenActivity) context).shopcar,
										((CattlePenActivity) context)
												.getWindow(), context);
					} else {
						StringUtil
								.setAnim(
										myStartLocation,
										((CattlePenListActivity) context).shopcar,
										((CattlePenListActivity) context)
												.getWindow(), context);
					}

					// Logged-in users go to the server cart. The trailing 100 is the tag that
					// handleMessage checks in msg.arg2, and the reply there sets the new total.
					if (UserInfoManager.getInstance(context).getbLogin()) {
						String price = list_gd.get(position).getPrice();
						// 100：加入购物车请求的消息标识
						ConnUtil
								.setCart(
										UserInfoManager
												.getInstance(context)
												.getUserid(),
										MainManager.getInstance(context)
												.getPushindex(),
										UserInfoManager
												.getInstance(context)
												.getUserCode(),
										list_gd.get(position).getId(),
										"1",
										1,
										price,
										"",
										0,
										messageHandler,
										100);
					} else {
						int shopw = 1;// 购物车中增加的数量

						// Caps the local cart at 999. With 998 items the sum is 999, not over, so
						// one is added. With 999, shopw becomes 0 and nothing is added. A count
						// already above 999 gives a negative shopw, also skipped.
						if ((cartsupport.getAllShoppingCartCount() + 1) > 999) {// 最多只能999件
							shopw = 999 - cartsupport.getAllShoppingCartCount();
						}

						if (shopw > 0) {
							MobclickAgent.onEvent(context, "add_tocart");// 加入购物车次数
							cartsupport.addShoppingCart(list_gd.get(position)
									.getId(), shopw, 0,
									list_gd.get(position).getPrice(), 0);
							// Re-reads the stored total rather than adding shopw, then has the
							// host activity refresh its cart count display.
							shopcatcount = cartsupport.getAllShoppingCartCount();
							if (type == 0) {
								((CattlePenActivity) context)
										.setShoppingCount();
							} else {
								((CattlePenListActivity) context)
										.setShoppingCount();
							}
						}
					}

				}
			});
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {
		NetworkImageView goods_image;
		TextView goods_name;
		TextView goods_describe;
		TextView price;
		TextView salesvolume;
		LinearLayout add_shopping_layout;
	}

	/**
	 * Inner, non-static class so it can read and write the adapter's context, type and
	 * shopcatcount.
	 */
	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@SuppressLint("SetJavaScriptEnabled")
		public void handleMessage(Message msg) {
			// arg2 carries the request tag and arg1 == 1 marks a successful response whose obj is
			// the JSON text. Every other arg1 shows the network error toast.
			if (100 == msg.arg2) {
				if (msg.arg1 == 1) {
					try {
						JSONObject mJSONObject = new JSONObject(msg.obj
								.toString());
						// optInt yields 0 for a missing key, so an absent status is treated as
						// failure. getJSONObject, by contrast, throws if data is missing, which
						// lands in the catch below.
						int status = mJSONObject.optInt("status");
						Log.e("", "status:" + status);
						if (status == 1) {
							JSONObject data = mJSONObject.getJSONObject("data");
							int stat = data.optInt("status");
							Log.e("", "data:" + data);
							if (stat == 1) {// 返回码，0：添加失败,1:添加成功
								// num is taken as the new server cart total, stored in
								// MainManager, and at 999 or more also triggers the cart-full
								// toast before the badge refresh.
								shopcatcount = data.optInt("num");
								MainManager.getInstance(context).setCartnum(
										shopcatcount);
								if (shopcatcount >= 999) {
									Toast.makeText(context, "购物车已满",
											Toast.LENGTH_LONG).show();
								}
								if (type == 0) {
									((CattlePenActivity) context)
											.setShoppingCount();
								} else {
									((CattlePenListActivity) context)
											.setShoppingCount();
								}
							} else {
								Toast.makeText(context, R.string.network_err,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(context, R.string.network_err,
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, R.string.network_err,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, R.string.network_err,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
