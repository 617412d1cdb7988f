/*
 * Loads one demand record by the agent id passed in the Intent and shows its number, title, price,
 * contact address, remark, goods rows and photo grid. The screen also offers a call to the sales
 * line and, when the "type" extra is 1, a buy button. onCreate wires the views and both adapters
 * first, then loadData sends a request whose reply comes back to MessageHandler tagged 100. The
 * handler fills the shared fields aotusList, urlList, isShowCar and hasVin and then notifies
 * OrderAdapter and PhoteAdapter, which read those fields directly, so both lists stay empty until
 * a reply has been parsed. A tapped photo's bitmap is handed on through MyApplication.bmp, which
 * onDestroy recycles.
 */
package com.ralrarix.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.ralrarix.app.bean.Aotus;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.view.MyItemListView;
import com.ralrarix.app.view.UrlBitmapCache;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @ClassName: DemandDetailsActivity
 * @Description: 订货详情
 */
public class DemandDetailsActivity extends TitleActivity {
	private TextView code, name, address, remark, car_type, car_layout,
			sum_price, no_photo;
	private LinearLayout phone_btn, buy_btn, form_layout;
	private MyItemListView mGoodsListView;
	private BaseAdapter mGoodsAdapter, photoAdapter;
	private ImageView back;
	private Context context;
	private MessageHandler messageHandler;
	private String agentid;
	private GridView gridView;
	private ScrollView scrollView;
	/**
	 * True only when two neighbouring goods have different fitted models; it switches the model
	 * column on in the header and in every goods row.
	 */
	private boolean isShowCar;
	private ArrayList<Aotus> aotusList;
	private View car_layout_line;
	/**
	 * Read from the Intent with default 0; 0 shows prices as "询价中", and only 1 shows the buy
	 * button.
	 */
	private int type;
	/**
	 * Image URLs for the grid, with the vin image at index 0 when there is one.
	 */
	private ArrayList<String> urlList;
	/**
	 * Distinct fitted models, used only to build the header's model text.
	 */
	private HashSet<String> aotusSet;
	/**
	 * Raw price string from the reply, shown in the title and passed to the payment screen.
	 */
	private String sumPrice;
	/**
	 * Tells PhoteAdapter whether position 0 holds the vin image, which shifts the numbering of the
	 * other photos.
	 */
	private boolean hasVin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demand_details);
		// Registers this screen in the app-wide activity list; onDestroy removes it again.
		MyApplication.listactivity.add(this);
		initView();
		initListener();
		// Runs last because it needs the handler and agentid that initView sets.
		loadData();
	}

	public void initView() {
		context = this;
		// Bound to the main looper so handleMessage can touch views whichever thread sends the
		// reply.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		agentid = getIntent().getStringExtra("agentid");
		type = getIntent().getIntExtra("type", 0);
		back = (ImageView) findViewById(R.id.iv_car_detail_backButton);
		sum_price = (TextView) findViewById(R.id.tv_car_detail_title);
		code = (TextView) findViewById(R.id.tv_autobuy_detail_number);
		no_photo = (TextView) findViewById(R.id.tv_autobuy_detail_nophoto);
		form_layout = (LinearLayout) findViewById(R.id.ll_autobuy_detail_formlayout);
		scrollView = (ScrollView) findViewById(R.id.ScrollView_myorderdetail);
		name = (TextView) findViewById(R.id.tv_prompt_item_name);
		address = (TextView) findViewById(R.id.tv_autobuy_detail_address);
		car_type = (TextView) findViewById(R.id.tv_autobuy_detail_cartype);
		car_layout = (TextView) findViewById(R.id.tv_found_layout);
		car_layout_line = findViewById(R.id.found_autobuy_detail_cartype);
		remark = (TextView) findViewById(R.id.tv_autobuy_detail_result);
		phone_btn = (LinearLayout) findViewById(R.id.tv_car_detail_phone);
		buy_btn = (LinearLayout) findViewById(R.id.tv_car_detail_buy);
		gridView = (GridView) findViewById(R.id.gridView_autobuy_detail);

		photoAdapter = new PhoteAdapter(context);
		gridView.setAdapter(photoAdapter);

		mGoodsListView = (MyItemListView) findViewById(R.id.lv_car_detail_goods);
		mGoodsAdapter = new OrderAdapter(this);
		mGoodsListView.setAdapter(mGoodsAdapter);
		if (type == 1) {
			buy_btn.setVisibility(View.VISIBLE);
		} else {
			buy_btn.setVisibility(View.GONE);
		}
	}

	private void initListener() {
		back.setOnClickListener(new onAllClickListener());
		phone_btn.setOnClickListener(new onAllClickListener());
		buy_btn.setOnClickListener(new onAllClickListener());
	}

	private void loadData() {
		// Skips opening a second progress dialog; handleMessage closes it when any reply arrives.
		if (!ProgressDialogs.isShow()) {
			ProgressDialogs.commonDialog(context);
		}
		// The final 100 is the reply tag; handleMessage matches it against msg.arg2.
		ConnUtil.getAgentDetail(
				UserInfoManager.getInstance(context).getUserid(),
				MainManager.getInstance(context).getPushindex(),
				UserInfoManager.getInstance(context).getUserCode(), agentid,
				messageHandler, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 100 is the payment screen started by the buy button; on RESULT_OK this screen
		// passes the result to its own caller and closes.
		case 100:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		MyApplication.listactivity.remove(this);
		super.onDestroy();
		// The bitmap was set by a photo tap for the image viewer; the null and isRecycled checks
		// keep it from being recycled twice.
		if (MyApplication.bmp != null && !MyApplication.bmp.isRecycled()) {
			MyApplication.bmp.recycle();
			MyApplication.bmp = null;
		}
	}

	// 页面操作事件
	class onAllClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_car_detail_backButton:
				finish();
				break;
			case R.id.tv_car_detail_phone:// 服务热线
				MobclickAgent.onEvent(context, "service_tel");
				// A confirmation dialog comes before dialing, and its confirm button is relabelled
				// "拨号".
				final Dialog dialog = new Dialog(context,
						R.style.Dialog_Translucent);
				View view = LayoutInflater.from(context).inflate(
						R.layout.register_phoneindentify_layout, null);
				TextView msgs = (TextView) view.findViewById(R.id.tv_cowbig_help_succeed_phone);
				Button cancel = (Button) view.findViewById(R.id.yes_newcardealer_btn);
				Button confrim = (Button) view.findViewById(R.id.queding_newcardealer_btn);
				confrim.setText("拨号");
				msgs.setText(Html.fromHtml(getString(R.string.prompt_phone)));
				confrim.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// ACTION_CALL places the call at once instead of opening the dialer.
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri
								.parse("tel:"
										+ getResources().getString(
												R.string.prompt_sales_phone)));
						startActivity(intent);
						dialog.dismiss();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setContentView(view);
				dialog.show();
				break;
			case R.id.tv_car_detail_buy:// 购买
				Intent intent = new Intent(context,
						CowbigHelpPayMoneyActivity.class);
				// The code is taken from the displayed text, so it is empty and sumPrice is null
				// if the user taps before the reply has loaded.
				intent.putExtra("code", code.getText().toString().trim());
				intent.putExtra("price", sumPrice);
				startActivityForResult(intent, 100);
				break;
			default:
				break;
			}
		}
	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper mainLooper) {
			super(mainLooper);
		}

		public void handleMessage(Message msg) {
			// The progress dialog is closed on every reply, whether it succeeded or failed.
			if (ProgressDialogs.isShowings()) {
				ProgressDialogs.clones();
			}
			// arg2 carries the request tag; arg1 == 1 means obj holds the JSON text, and any other
			// value means obj is an error string to show.
			switch (msg.arg2) {
			case 100:
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						int status = jsonObject.optInt("status");
						Log.e("", "jsonObject:" + jsonObject);
						// Only status 1 fills the screen; any other status just shows the
						// load-failed toast.
						if (status == 1) {
							JSONObject dataJson = jsonObject
									.getJSONObject("data");
							Log.e("", "dataJson:" + dataJson.toString());
							code.setText(dataJson.optString("code"));
							name.setText(dataJson.optString("title"));
							sumPrice = dataJson.optString("price");
							if (type == 0) {
								sum_price.setText("询价中");
							} else {
								sum_price.setText("￥ " + sumPrice);
							}
							// Contact name and phone go on the first line and the address on the
							// second.
							address.setText(dataJson.optString("name")
									+ "    "
									+ dataJson.optString("phone")
									+ "\n"
									+ dataJson.optString("address")
									);
							remark.setText(dataJson.optString("remark"));
							JSONArray aList = dataJson.optJSONArray("autos");

							// With no "autos" the whole goods form is hidden and aotusList is not
							// set, so on first load OrderAdapter shows zero rows.
							if (aList != null && aList.length() > 0) {
								aotusSet = new HashSet<String>();

								aotusList = new ArrayList<Aotus>();
								for (int i = 0; i < aList.length(); i++) {
									JSONObject item = aList.optJSONObject(i);
									Aotus aotus = new Aotus();
									aotus.setName(item.optString("name"));
									aotus.setNum(item.optInt("num"));
									aotus.setPrice(item.optString("price"));
									aotus.setSubtotal(item
											.optString("subtotal"));
									aotus.setCar(item.optString("fitModel"));
									aotusList.add(aotus);
									aotusSet.add(aotus.getCar());

								}

								// Models are joined with "、" in HashSet iteration order, which
								// need not match the order of the goods.
								StringBuffer sb = new StringBuffer();
								Iterator<String> iterator = aotusSet.iterator();
								while (iterator.hasNext()) {
									sb.append(iterator.next() + "、");
								}
								// 相邻商品适配车型不同时才显示车型列
								for (int i = 0; i < aotusList.size(); i++) {
									if (aotusList.size() > 1) {
										if (i == (aotusList.size() - 1)) {
											break;
										}
										if (!aotusList.get(i).getCar()
												.equals(aotusList.get(i + 1).getCar())) {
											isShowCar = true;
											break;
										} else {
											isShowCar = false;
										}
									}
								}

								if (isShowCar) {
									car_layout.setVisibility(View.VISIBLE);
									car_layout_line.setVisibility(View.VISIBLE);
									// Drops the trailing separator, e.g. "A、B、" becomes "A、B".
									car_type.setText(sb.toString().substring(
											0, sb.toString().length() - 1));
								} else {
									car_layout.setVisibility(View.GONE);
									car_layout_line.setVisibility(View.GONE);
									// When the column is hidden, every item shares one model, so
									// the first item's model stands for all.
									car_type.setText(aotusList.get(0).getCar());
								}

								mGoodsAdapter.notifyDataSetChanged();
							} else {
								form_layout.setVisibility(View.GONE);

							}

							JSONArray jList = dataJson.optJSONArray("list");
							// Rebuilt on each reply so the grid shows only this response's images.
							urlList = new ArrayList<String>();

							if (jList != null && jList.length() > 0) {
								for (int i = 0; i < jList.length(); i++) {
									JSONObject item = jList.optJSONObject(i);
									urlList.add(item.optString("image"));
								}
							}

							hasVin = !TextUtils.isEmpty(dataJson.optString("vin"));
							if (hasVin) {
								// Inserted at index 0 so PhoteAdapter can label that cell as the
								// licence / vehicle id image.
								urlList.add(0, dataJson.optString("vin"));
							}

							gridView.setVisibility(View.VISIBLE);
							// With no images at all, the grid is swapped for the no-photo text.
							if (urlList == null || urlList.size() <= 0) {
								gridView.setVisibility(View.GONE);
								no_photo.setVisibility(View.VISIBLE);
							}
							photoAdapter.notifyDataSetChanged();
							// Posted so the scroll to the top runs after the list and grid changes
							// made above have been applied.
							scrollView.post(new Runnable() {
								public void run() {
									scrollView.scrollTo(0, 0);
								}
							});
						} else {
							Toast.makeText(DemandDetailsActivity.this,
									R.string.loadfailed_prompt,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Reached when obj is not valid JSON or "data" is missing.
						Toast.makeText(DemandDetailsActivity.this, "数据格式错误",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// On failure obj is cast to String and shown as the toast text.
					String msgs = (String) msg.obj;
					Toast.makeText(DemandDetailsActivity.this, msgs,
							Toast.LENGTH_SHORT).show();
				}
			default:
				break;
			}
		}

	}

	/**
	 * 
	 * @ClassName: OrderAdapter
	 * @Description: 订单列表适配器
	 */
	public class OrderAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;

		public OrderAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(this.context);
		}

		public int getCount() {
			return (aotusList != null && aotusList.size() > 0) ? aotusList
					.size() : 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolders holder;
			// Each recycled row is inflated once, and its views are cached in a holder stored as
			// the view's tag.
			if (convertView == null) {
				holder = new ViewHolders();
				convertView = mInflater.inflate(R.layout.good_detail_list_item,
						null);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_prompt_item_name);
				holder.count = (TextView) convertView
						.findViewById(R.id.tv_prompt_item_count);
				holder.price = (TextView) convertView
						.findViewById(R.id.tv_carwashcard_card_price);
				holder.sum = (TextView) convertView
						.findViewById(R.id.tv_prompt_car_sum_price_value);
				holder.car = (TextView) convertView
						.findViewById(R.id.textView1);
				holder.car_line = convertView
						.findViewById(R.id.found_autobuy_detail_costinfo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolders) convertView.getTag();
			}
			if (aotusList != null && aotusList.size() > 0) {
				Aotus aotus = aotusList.get(position);
				holder.name.setText(aotus.getName());
				holder.count.setText(String.valueOf(aotus.getNum()));
				holder.car.setText(aotus.getCar());
				
				// Under type 0 only the unit price shows "询价中" and the subtotal is not set; other
				// types show subtotal and unit price from the item.
				if (type == 0) {
					holder.price.setText("询价中");
				} else {
					holder.sum.setText(aotus.getSubtotal());
					holder.price.setText(aotus.getPrice());
				}
				// Row model visibility follows the same isShowCar flag as the header, so rows and
				// header agree.
				if (isShowCar) {
					holder.car.setVisibility(View.VISIBLE);
					holder.car_line.setVisibility(View.VISIBLE);
				} else {
					holder.car.setVisibility(View.GONE);
					holder.car_line.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

	}

	private static class ViewHolders {
		private TextView name, count, price, sum, car;
		private View car_line;
	}

	/**
	 * Grid of remote images from urlList, loaded through a shared Volley queue with labels that
	 * depend on hasVin.
	 */
	public class PhoteAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;
		private ImageLoader imageLoader;

		public PhoteAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(this.context);
			// The request queue is created lazily on first use and kept in MyApplication for
			// reuse.
			if (MyApplication.mQueue == null) {
				MyApplication.mQueue = Volley.newRequestQueue(this.context);
			}
			imageLoader = new ImageLoader(MyApplication.mQueue,
					new UrlBitmapCache());
		}

		public int getCount() {
			return (urlList != null && urlList.size() > 0) ? urlList.size() : 0;
		}

		public Object getItem(int position) {
			return (urlList != null && urlList.size() > 0) ? urlList.get(position)
					: null;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.autobuy_photo_item_view,
						null);
				holder.icon = (NetworkImageView) convertView
						.findViewById(R.id.demand_network_imageView);
				holder.text = (TextView) convertView
						.findViewById(R.id.demand_tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (urlList != null && urlList.size() > 0) {
				// The same placeholder shows while loading and on error; FIT_XY stretches each
				// image to fill its cell.
				holder.icon.setDefaultImageResId(R.drawable.pic_default);
				holder.icon.setErrorImageResId(R.drawable.pic_default);
				holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.icon.setImageUrl(urlList.get(position), imageLoader);
				holder.icon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The drawable is null until the image has loaded, and then the tap does
						// nothing.
						BitmapDrawable bd = (BitmapDrawable) ((NetworkImageView) v).getDrawable();
						if (bd != null) {
							// The bitmap goes to the viewer through a static field rather than
							// Intent extras; this screen's onDestroy recycles it.
							MyApplication.bmp = bd.getBitmap();
							Intent intent = new Intent(context, GoodsDetilsImageActivity.class);
							intent.putExtra("one_photo", true);
							startActivity(intent);
						}
					}
				});
				// With hasVin, position 0 gets the licence label and position 1 becomes "纸质需求单 1";
				// without it, position 0 is "纸质需求单 1".
				if (hasVin && position == 0) {
					holder.text.setText("行驶证或车辆识别代号 ");
				} else {
					holder.text.setText("纸质需求单 " + (hasVin ? position : position + 1));
				}
			} else {
				holder.icon.setDefaultImageResId(R.drawable.pic_default);// 默认图
			}

			return convertView;
		}
	}

	private static class ViewHolder {
		NetworkImageView icon;
		private TextView text;
	}
}
