/*
 * Backs the shopping cart list by binding each ShoppingCart row to a recycled row view. It changes
 * quantities and specifications through server requests when the user is logged in, and through
 * the local ShoppingCartSupport store when not. Each click listener records its row in staticcart
 * and either edits the row at once or starts a ConnUtil request tagged 100, 200 or 300 that
 * reports back to messageHandler. The handler updates staticcart and shoppingcart_num, then calls
 * totalNumPrice and notifyDataSetChanged. totalNumPrice shares reducetotol, the two tier lists and
 * the activity's reduce fields with setReduces and setTextColor, so setReducetotol,
 * setSuplierReduce and setSellerReduce must run before the first total. isupdate switches every
 * part between edit mode (1) and checkout mode (0).
 */
package com.ralrarix.app.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralrarix.app.GoodsDetilsActivity;
import com.ralrarix.app.R;
import com.ralrarix.app.ShoppingCartActivity;
import com.ralrarix.app.bean.AddShopping;
import com.ralrarix.app.bean.AddShoppingIndex;
import com.ralrarix.app.bean.AddShoppingList;
import com.ralrarix.app.bean.ShoppingCart;
import com.ralrarix.app.bean.ShoppingCartReduce;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.ShoppingCartSupport;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.BitmapManager;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.view.AddShoppingDiaog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//购物车的适配器
public class ShoppingCartAdapter extends BaseAdapter {
	/**
	 * Rows shown by the list; listeners and the handler change these objects in place (count, id,
	 * price, image, spec text), so the caller's list sees every edit.
	 */
	private ArrayList<ShoppingCart> list;
	/**
	 * Checked state keyed by cart id and shared with the caller; getView and totalNumPrice write
	 * false back for rows that cannot be bought, and every id in list needs an entry because the
	 * value is unboxed.
	 */
	private HashMap<String, Boolean> isselect;
	private LayoutInflater mInflater;
	private ShoppingCartSupport cartsupport;
	private TextView total_text,reduce_text,topbar_title;
	private LinearLayout shoppingcat_layout;
	/**
	 * Running item count checked against the 999 cap; it starts from the constructor value and
	 * each add, minus or spec change adjusts it.
	 */
	private int shoppingcart_num;
	private ShoppingCartActivity context;
	private CheckBox checkbox;
	/**
	 * Current spec selection of the row being edited: key parts from Item_key split on "-@-" and
	 * value parts from Item split on ";"; after a change they are joined back the same way.
	 */
	private String[] selectDetils, select_specification_Detils;
	/**
	 * Variant details from the last spec response, keyed by the items_value keys the dialog builds
	 * its lookup string against.
	 */
	private Map<String, AddShoppingIndex> valuelist;
	private List<String> itemsString;
	private TextView clearing;
	private MessageHandler messageHandler;
	/**
	 * Quantity typed in the spec dialog; on the logged-in path it is held until the tag 300
	 * response applies it.
	 */
	private int specific_counts;
	private ArrayList<AddShopping> specificationlist;
	/**
	 * Row the last click acted on; each server response is applied to whatever row this holds when
	 * the response arrives.
	 */
	private ShoppingCart staticcart;
	private int setcount;
	private BitmapManager bmpManager;
	private HashMap<Integer, String> stateNameMap;
	/**
	 * Slot 0 holds the header view of the last bound visible row with actFlag 5, and slot 1 does
	 * the same for actFlag 6, so totals can rewrite their progress text without rebinding.
	 */
	private TextView[] goodsstate;
	private List<String> listindex;
	protected AddShoppingIndex selectobjindexs;
	/**
	 * Two decimal strings from setReducetotol: index 0 is the running subtotal of actFlag 5 rows
	 * and index 1 of actFlag 6 rows; totalNumPrice resets both to "0" on each pass.
	 */
	private String[] reducetotol;
	/**
	 * Discount tiers with a minimum and a reduction; setReduces returns the last tier whose
	 * minimum is reached, which is the highest tier when the list is ascending by minimum.
	 */
	private ArrayList<ShoppingCartReduce> suplierReduce;
	private ArrayList<ShoppingCartReduce> sellerReduce;

	/**
	 * Item count shown in the title: the counts of all unselected rows plus the selected rows that
	 * enter the price.
	 */
	private int topnus;

	public ShoppingCartAdapter(ShoppingCartActivity context, ArrayList<ShoppingCart> list, 
			HashMap<String, Boolean> isselect, ShoppingCartSupport cartsupport, TextView total_text,
			int shoppingcart_num, TextView clearing,CheckBox checkbox,TextView topbar_title,LinearLayout shoppingcat_layout,TextView reduce_text) {
		this.context = context;
		this.list = list;
		this.isselect = isselect;
		this.cartsupport = cartsupport;
		this.total_text = total_text;
		this.reduce_text = reduce_text;
		this.shoppingcart_num = shoppingcart_num;
		this.checkbox=checkbox;
		this.topbar_title=topbar_title;
		this.shoppingcat_layout=shoppingcat_layout;
		mInflater = LayoutInflater.from(this.context);
		this.clearing=clearing;
		// The handler runs on the main looper so that responses can touch views and call
		// notifyDataSetChanged.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		// Images load through BitmapManager with empty1 as the placeholder drawable.
		bmpManager = new BitmapManager(R.drawable.empty1);
		
		// Both header slots start null, and totalNumPrice skips a slot until getView fills it.
		goodsstate=new TextView[2];
		setStateMap();
	}
	

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 将要编辑出现CheckBox就设置为1，反之设置为0
	public int getIsupdate() {
		return isupdate;
	}

	public void setIsupdate(int isupdate) {
		this.isupdate = isupdate;
	}

	/**
	 * Total of the selected rows as a decimal string with two places, rebuilt from "0" by each
	 * totalNumPrice.
	 */
	String price="0";

	private int isupdate = 0;

	/**
	 * Binds one row, and every bind rebuilds its listeners with the current position and cart so a
	 * recycled view never acts on its old row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A new view caches its children in a ViewHolder stored as the tag; a recycled view reuses
		// that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shoppingcart_list_item,
					null);
			holder.goodstype_layout = (LinearLayout) convertView
					.findViewById(R.id.goods_type);
			holder.item_layout =(LinearLayout) convertView.findViewById(R.id.item_layout);
			holder.goodstype_name = (TextView) convertView
					.findViewById(R.id.goodstype_name);
			holder.circle_image = (ImageView) convertView
					.findViewById(R.id.circle_image);
			holder.goodsstate_layout = (LinearLayout) convertView
					.findViewById(R.id.goodsstate);
			holder.goodsstate_name = (TextView) convertView
					.findViewById(R.id.goodsstate_name);
			holder.goods_lineq = convertView.findViewById(R.id.goods_lineq);
			holder.space_layout = (LinearLayout) convertView
					.findViewById(R.id.space_layout);
			holder.checkbox_layout = (LinearLayout) convertView
					.findViewById(R.id.checkbox_layout);
			holder.checkbox = (CheckBox) convertView
					.findViewById(R.id.goods_checkbox);
			holder.goods_image = (ImageView) convertView
					.findViewById(R.id.goods_image);
			holder.goods_name = (TextView) convertView
					.findViewById(R.id.goods_name);
			holder.price = (TextView) convertView
					.findViewById(R.id.goods_price);
			holder.update_layout = (LinearLayout) convertView
					.findViewById(R.id.update_layout);

			holder.add = (TextView) convertView.findViewById(R.id.add);
			holder.minus = (TextView) convertView.findViewById(R.id.minus);
			holder.num = (TextView) convertView.findViewById(R.id.count);
			holder.specification_layout = (LinearLayout) convertView
					.findViewById(R.id.goods_specification);
			holder.describe_image = (LinearLayout) convertView
					.findViewById(R.id.discribe_image_layout);
			holder.describe = (TextView) convertView
					.findViewById(R.id.goods_discribe);
			holder.price_count = (TextView) convertView
					.findViewById(R.id.goods_price_count);
			holder.autosnum= (TextView) convertView
					.findViewById(R.id.autosnum);
			holder.layout_id_1 = (LinearLayout) convertView.findViewById(R.id.layout_id_1);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		if (list.get(position) != null) {
			holder.goods_name.setText(list.get(position).getName());
			// The image string is first tried as a local drawable name; loadBitmap below is then
			// given the same string for the view.
			int imgId = context.getResources().getIdentifier(
					list.get(position).getImageurl(), "drawable",
					context.getPackageName());
			holder.goods_image.setImageResource(imgId);
			// Edit mode shows the +/- controls instead of "X count", and shows the spec picker
			// only for rows with a non-empty Item.
			if (isupdate == 1) {
				holder.update_layout.setVisibility(View.VISIBLE);
				holder.price_count.setVisibility(View.GONE);
				if (!list.get(position).getItem().equals("")) {
					holder.specification_layout
							.setOnClickListener(new OnSpecificationClickListener(
									list.get(position)));
					holder.describe_image.setVisibility(View.VISIBLE);
				} else {
					holder.describe_image.setVisibility(View.GONE);
				}
			} else {
				holder.update_layout.setVisibility(View.GONE);
				holder.price_count.setVisibility(View.VISIBLE);
				holder.describe_image.setVisibility(View.GONE);
			}
			// 赋CheckBox
			if (isselect.get(list.get(position).getId())) {
				holder.checkbox.setChecked(true);
			} else {
				holder.checkbox.setChecked(false);
			}

			// A type 1 row is marked with the invalid-goods text. In checkout mode its box is
			// disabled and it is also forced false in isselect, so totals skip it; in edit mode it
			// can still be checked.
			if (list.get(position).getType() == 1) {
				// checkbox不能点击
				if (isupdate == 0) {
					holder.checkbox.setEnabled(false);
					holder.checkbox.setChecked(false);
					isselect.put(list.get(position).getId(), false);
				} else
					holder.checkbox.setEnabled(true);

				holder.autosnum.setText("(商品已失效)");
			} else {
				// At or above stock the max-buy hint shows, for example "当前最多买3件" for count 3 and
				// stock 3. The box is disabled only when stock is 0 in checkout mode.
				if (list.get(position).getCount() >= list.get(position)
						.getStockNum()) {
					if (list.get(position).getStockNum() == 0&& isupdate == 0) {
						holder.checkbox.setEnabled(false);
					} else {
						holder.checkbox.setEnabled(true);
					}
					holder.autosnum.setText("当前最多买"+list.get(position).getStockNum()+"件");
				} else {
					holder.checkbox.setEnabled(true);
					holder.autosnum.setText("");
				}

			}
	
			// actFlag 1 locks the +/- buttons; the spec dialog locks its counters for the same
			// flag.
			if (list.get(position).getActFlag()==1) {
				holder.add.setEnabled(false);
				holder.minus.setEnabled(false);
			}else {
				holder.add.setEnabled(true);
				holder.minus.setEnabled(true);
			}
			
			// Group header: goodstype 1 and 2 each get their own label and dot image, and any
			// other value hides the header.
			if (list.get(position).getGoodstype()==1
					||list.get(position).getGoodstype()==2) {
				holder.goodstype_layout.setVisibility(View.VISIBLE);
				if (list.get(position).getGoodstype()==1) {
					holder.goodstype_name.setText("牛汽配自营商品");
					holder.circle_image.setImageResource(R.drawable.shopping_cartitem_green);
				}else{
					holder.goodstype_name.setText("牛栏商品");
					holder.circle_image.setImageResource(R.drawable.shopping_carglist_yellow);
				}
			}else {
				holder.goodstype_layout.setVisibility(View.GONE);
			}
			
			// State picks the decorations: 1 shows the header only; 2 hides the header and divider
			// and adds the spacer unless this is the last row; 3 shows the header with the spacer
			// rule of 2; any other value shows only the divider.
			if (list.get(position).getState()==1) {
				holder.goodsstate_layout.setVisibility(View.VISIBLE);
				holder.space_layout.setVisibility(View.GONE);
			} else if(list.get(position).getState()==2){
				if (list.size()==position+1) {
					holder.space_layout.setVisibility(View.GONE);
				}else {
					holder.space_layout.setVisibility(View.VISIBLE);
				}
				holder.goodsstate_layout.setVisibility(View.GONE);
				holder.goods_lineq.setVisibility(View.INVISIBLE);
			}else if (list.get(position).getState()==3) {
				holder.goodsstate_layout.setVisibility(View.VISIBLE);
				holder.goods_lineq.setVisibility(View.INVISIBLE);
				if (list.size()==position+1) {
					holder.space_layout.setVisibility(View.GONE);
				}else {
					holder.space_layout.setVisibility(View.VISIBLE);
				}
			}else {
				holder.goodsstate_layout.setVisibility(View.GONE);
				holder.space_layout.setVisibility(View.GONE);
				holder.goods_lineq.setVisibility(View.VISIBLE);
			}

			// For full-reduction rows with a visible header, the header view is remembered in
			// goodsstate and given tier progress text; a later bind of another such row replaces
			// the slot.
			if (list.get(position).getActFlag()==5&&holder.goodsstate_layout.getVisibility()==View.VISIBLE) {
				goodsstate[0]=holder.goodsstate_name;
				holder.goodsstate_name.setText(setTextColor(stateNameMap.get(list.get(position).getActFlag()),list.get(position).getActFlag()));
			}else if (list.get(position).getActFlag()==6&&holder.goodsstate_layout.getVisibility()==View.VISIBLE) {
				goodsstate[1]=holder.goodsstate_name;
				holder.goodsstate_name.setText(setTextColor(stateNameMap.get(list.get(position).getActFlag()),list.get(position).getActFlag()));
			}else {
				holder.goodsstate_name.setText(stateNameMap.get(list.get(position).getActFlag()));
			}
			
			holder.goods_name.setText(list.get(position).getName());
			holder.num.setText(list.get(position).getCount() + "");
			// Both the box and its surrounding layout get a listener that reads the box's state
			// after the click.
			holder.checkbox.setOnClickListener(new OnCheckedListener(position,
					holder.checkbox, isupdate));
			holder.checkbox_layout.setOnClickListener(new OnCheckedListener(position,
					holder.checkbox, isupdate));
			holder.price.setText("￥" + list.get(position).getPrice());
			holder.describe.setText(list.get(position).getDescribe());
			// The first constructor argument is 0 for the add button and 1 for the minus button.
			holder.add.setOnClickListener(new OnAllClickListener(0, list
					.get(position)));
			holder.minus.setOnClickListener(new OnAllClickListener(1, list
					.get(position)));
			bmpManager.loadBitmap(list.get(position).getImageurl(),
					holder.goods_image);
			holder.price_count.setText("X" + list.get(position).getCount());

			//跳转到商品详情
			holder.item_layout.setOnClickListener(new OnItemClickListener(list.get(position)));

		}
		return convertView;
	}

	/**
	 * Opens goods detail only outside edit mode. discountType carries actFlag, except that 100,
	 * 99, 5 and 6 become 0, and the result comes back to the activity under request code 1000.
	 */
	class OnItemClickListener implements OnClickListener{
		ShoppingCart cart;

		OnItemClickListener(ShoppingCart cart) {
			this.cart = cart;
		}
		@Override
		public void onClick(View arg0) {
			if (isupdate==0) {
				Intent intent=new Intent(context, GoodsDetilsActivity.class);
				intent.putExtra("goodsid", cart.getId());
				intent.putExtra("discountType", cart.getActFlag()!=100&&
												cart.getActFlag()!=99&&
												cart.getActFlag()!=5&&
												cart.getActFlag()!=6?cart.getActFlag():0);
				intent.putExtra("iscart", 1);
				context.startActivityForResult(intent, 1000);
			}
		}
	}

	/**
	 * Stores the box's new checked state for the row at the captured position, then recomputes all
	 * totals.
	 */
	class OnCheckedListener implements OnClickListener {
		int pos;
		CheckBox checkbox;
		int isupdate;

		OnCheckedListener(int pos, CheckBox checkbox, int isupdate) {
			this.pos = pos;
			this.checkbox = checkbox;
			this.isupdate = isupdate;
		}

		@Override
		public void onClick(View v) {
			isselect.put(list.get(pos).getId(), checkbox.isChecked());
			totalNumPrice();
		}
	}

	/**
	 * Reads the row's current spec selection, then requests its spec options under tag 200; the
	 * dialog opens when the response reaches the handler.
	 */
	class OnSpecificationClickListener implements OnClickListener {
		ShoppingCart cart;

		OnSpecificationClickListener(ShoppingCart cart) {
			this.cart = cart;
		}

		@Override
		public void onClick(View v) {
			staticcart = cart;
			// For example, "1-@-2" becomes ["1","2"], and Item "red;XL;" splits to ["red","XL"]
			// because String.split drops trailing empty strings.
			String[] itemkey = staticcart.getItem_key().split("-@-");
			selectDetils = new String[itemkey.length];
			for (int i = 0; i < itemkey.length; i++) {
				selectDetils[i] = itemkey[i];
			}
			String[] items = staticcart.getItem().split("\\;");
			select_specification_Detils = new String[items.length];
			for (int j = 0; j < items.length; j++) {
				select_specification_Detils[j] = items[j];

			}
			// With no key both selections are dropped, so the dialog starts from all "-1".
			if (staticcart.getItem_key().equals("")) {
				selectDetils = null;
				select_specification_Detils = null;
			}
			// The progress dialog opened here is closed by the handler when the tagged response
			// arrives.
			ProgressDialogs.commonDialog(context);
			ConnUtil.getAutoPartsItems(UserInfoManager
					.getInstance(context).getUserid(), MainManager
					.getInstance(context).getPushindex(), cart.getId(),
					messageHandler, 200);
		}
	}
	
	/**
	 * Logged in, a click only sends the new absolute count, and the row changes in the handler
	 * after success. Logged out, the count, the local store and the totals change at once.
	 */
	class OnAllClickListener implements OnClickListener {
		int pos;
		ShoppingCart cart;

		OnAllClickListener(int pos, ShoppingCart cart) {
			this.pos = pos;
			this.cart = cart;
		}

		@Override
		public void onClick(View v) {
			staticcart = cart;
			// 增加
			if (pos == 0) {
				if (UserInfoManager.getInstance(context).getbLogin()) {
					// Adding needs the count below stock and the cart below 999; at the stock
					// limit the click does nothing and shows no message.
					if(cart.getCount()<cart.getStockNum()){
						if (shoppingcart_num < 999) {

							ProgressDialogs.commonDialog(context);
							ConnUtil.setaddCart(UserInfoManager.getInstance(context)
									.getUserid(), MainManager
									.getInstance(context).getPushindex(), UserInfoManager
									.getInstance(context).getUserCode(),
									cart.getId(), String.valueOf(cart.getCount() + 1),
									2, cart.getPrice(), messageHandler, 100, 1);
						} else {
							Toast.makeText(context, "购物车只能装999个商品！", Toast.LENGTH_LONG)
							.show();
						}
					}
				} else {
					if(cart.getCount()<cart.getStockNum()){
						if (shoppingcart_num < 999) {
							// The local store receives a delta of +1 rather than the new count.
							shoppingcart_num++;
							cart.setCount(cart.getCount()+1);
							//更新数据库，更新列表
							cartsupport.addShoppingCart(cart.getId(), 1, cart.getActFlag(), cart.getPrice(), 0);
							totalNumPrice();
							// The rebind is posted 200 ms later on this path and 500 ms later on
							// the minus path, after the totals are already updated.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									notifyDataSetChanged();
								}
							}, 200);
							
						} else {
							Toast.makeText(context, "购物车只能装999个商品！", Toast.LENGTH_LONG)
									.show();
						}
						
					}
				}

			} else {
				if (UserInfoManager.getInstance(context).getbLogin()) {
					// Minus works only above 1, so neither path lowers a row to zero.
					if (cart.getCount() > 1) {
						ProgressDialogs.commonDialog(context);
						ConnUtil.setaddCart(UserInfoManager.getInstance(context)
								.getUserid(), MainManager.getInstance(context)
								.getPushindex(), UserInfoManager.getInstance(
								context).getUserCode(), cart.getId(),
								String.valueOf(cart.getCount() - 1), 2, cart
										.getPrice(), messageHandler, 100, 0);
					}
				} else {
					if (cart.getCount() > 1) {
						shoppingcart_num--;
						cart.setCount(cart.getCount()-1);
						//更新数据库，更新列表
						cartsupport.addShoppingCart(cart.getId(), -1, cart.getActFlag(), cart.getPrice(), 0);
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
	}
	
	/**
	 * Dispatches on arg2, the tag given to the request: 100 for a count change, 200 for spec
	 * options, 300 for a spec change. arg1 == 1 marks a response whose obj is JSON text, and any
	 * other value shows the web error toast.
	 */
	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg2 == 100) {
				// 通过what来区分
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					try {
						JSONObject mJSONObject = new JSONObject(msg.obj
								.toString());
						int status = mJSONObject.optInt("status");
						if (status == 1) {
							JSONObject data = mJSONObject.getJSONObject("data");
							int stat = data.optInt("status");
							// The change applies only when both the outer status and data.status
							// are 1.
							if (stat == 1) {
								// what 1 adds one and any value other than 1 or 2 subtracts one.
								// what 2 replaces the count with setcount and moves the cart total
								// by the difference, for example 10 - 3 + 5 = 12.
								if (msg.what == 1) {//选择数量，然后向上添加
									shoppingcart_num++;//购物车数量加1
									staticcart.setCount(staticcart.getCount()+1);
								} else if (msg.what == 2) {
									shoppingcart_num = shoppingcart_num- staticcart.getCount();
									staticcart.setCount(setcount);//当前设置的购买数量
									shoppingcart_num=shoppingcart_num+setcount;
								} else {
									shoppingcart_num--;//购物车数量减1
									staticcart.setCount(staticcart.getCount()-1);
								}
								totalNumPrice();
								notifyDataSetChanged();
							} else {
								Toast.makeText(context, R.string.web_error,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(context, R.string.web_error,
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, R.string.web_error,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, R.string.web_error,
							Toast.LENGTH_LONG).show();
				}
			}
			
			//规格
			if (msg.arg2 == 200) {
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					try {
						JSONObject mJSONObject = new JSONObject(msg.obj
								.toString());
						int status = mJSONObject.optInt("status");
						if (status == 1) {
							JSONObject json = mJSONObject.getJSONObject("data");
							try {
								// Each items entry becomes one AddShopping holding its name and
								// value list; listindex keeps the names sorted alphabetically,
								// apart from the order of specificationlist.
								specificationlist = new ArrayList<AddShopping>();
								listindex = new ArrayList<String>();
								// When useActPrice is 1, every variant takes the row's current
								// price instead of its own price.
								int useActPrice=json.optInt("useActPrice");
								JSONArray arrayjson = json.optJSONArray("items");
								if(arrayjson!=null){
									for (int i = 0; i < arrayjson.length(); i++) {
										JSONObject jsonobj = arrayjson.optJSONObject(i);
										AddShopping addmulit = new AddShopping();
										addmulit.setName(jsonobj.optString("name"));
										listindex.add(jsonobj.optString("name"));
										ArrayList<AddShoppingList> addslist = new ArrayList<AddShoppingList>();
										JSONArray jsonse = jsonobj.optJSONArray("value");
										for (int j = 0; j < jsonse.length(); j++) {
											AddShoppingList addobj = new AddShoppingList();
											addobj.setName(jsonse.getString(j));
											addslist.add(addobj);
										}
										addmulit.setAddshopping(addslist);
										specificationlist.add(addmulit);
									}
									Collections.sort(listindex);
								}
								// items_value is parsed by Gson into a map, and each value is
								// written back to JSON so org.json can read its fields.
								Map<String, Object> items_value = new Gson().fromJson(
										json.getString("items_value"), Map.class);
								Set<String> sks = items_value.keySet();
								itemsString = Arrays.asList(sks
										.toArray(new String[0]));
								Iterator<Map.Entry<String, Object>> itva = items_value
										.entrySet().iterator();
								valuelist = new HashMap<String, AddShoppingIndex>();
								while (itva.hasNext()) {
									AddShoppingIndex obj = new AddShoppingIndex();
									Map.Entry<String, Object> entry = itva.next();
									Gson gson = new Gson();
									String values = gson.toJson(entry.getValue());
									JSONObject jsonobj = new JSONObject(values);
									// itemid is read as an int and stored as text, so a missing
									// itemid becomes "0".
									obj.setItemid(String.valueOf(jsonobj
											.optInt("itemid")));
									obj.setNum(jsonobj.optInt("num"));
									obj.setName(jsonobj.optString("name"));
									jsonobj.optJSONArray("pic");
									ArrayList<String> imagepic =new ArrayList<String>();
									for (int i = 0; i < jsonobj.optJSONArray("pic").length(); i++) {
										 String maa = jsonobj.optJSONArray("pic").getString(i);
										 imagepic.add(maa);
										 }
									
									obj.setPic(imagepic);
									// The chosen price goes into the AddShoppingIndex that becomes
									// the row's price after a spec change.
									if (useActPrice==1) {
										obj.setPrice(staticcart.getPrice());
									}else {
										obj.setPrice(jsonobj.optString("price"));
									}
									obj.setSelect(jsonobj.optInt("select"));
									valuelist.put(entry.getKey(), obj);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// 筛选
							new AddShoppingDiaog(context, staticcart
									.getStockNum(), staticcart.getImageurl(),
									staticcart.getPrice(), specificationlist,
									listindex, valuelist, itemsString) {

								@Override
								public void setViewInit() {
									// Name and current count come from staticcart; actFlag 1
									// disables count editing here just as it disables the row's
									// +/- buttons.
									shopname.setText(staticcart.getName());
									count.setText(""
											+ staticcart.getCount());
									
									if (staticcart.getActFlag()==1) {
										isoncilc=1;
										minus.setEnabled(false);
										add.setEnabled(false);
										count.setEnabled(false);
									}
								}

								@Override
								public void doSetSelect() {
									// With a saved selection the dialog starts from it, otherwise
									// it starts from one "-1" per spec group.
									if (selectDetils != null) {
										selectobj = selectDetils;
										select_specification_String = select_specification_Detils;
									} else {
										selectobj = new String[addshopping
												.size()];
										select_specification_String = new String[addshopping
												.size()];
										for (int i = 0; i < selectobj.length; i++) {
											selectobj[i] = "-1";
											select_specification_String[i] = "-1";
										}
									}
									// When the lookup string matches a variant, the dialog takes
									// that variant's id, image, stock and count limit and the
									// confirm button turns gold; with no match it gets the plain
									// text color.
									if (addshopping.size() != 0) {
										selectString();
										if (valuelist.get(select) == null) {
											confirm.setBackgroundColor(context
													.getResources()
													.getColor(
															R.color.home_text_color));
										} else {
											selectobjindex = valuelist
													.get(select);
											specificationid = selectobjindex
													.getItemid();
											setimage();

											countto = valuelist.get(select)
													.getNum();
											inventory_count
													.setText("当前库存"
															+ valuelist.get(select)
																	.getNum()
															+ "件");
											confirm.setBackgroundColor(context
													.getResources()
													.getColor(
															R.color.home_gold_color));
										}
									}
								}

								@Override
								public void setselectindex() {
									// After the dialog updates its selection, the arrays are
									// shared back so the join code below builds the new Item and
									// Item_key from them.
									super.setselectindex();
									selectDetils = selectobj;
									select_specification_Detils = select_specification_String;
								}

								@Override
								public void doGoToPost() {
									// A count that is empty after removing spaces only shows a
									// toast and keeps the dialog open.
									if (count.getText().toString()
											.replaceAll(" ", "").equals("")) {
										Toast.makeText(context, "请输入数量",
												Toast.LENGTH_LONG).show();
									} else {
										
										specific_counts = Integer.valueOf(count
												.getText().toString());
										selectobjindexs=selectobjindex;
										// Logged in, the request sends the variant id, typed
										// count, price, old cart id and actFlag under tag 300; the
										// row is rewritten only in the 300 branch.
										if (UserInfoManager.getInstance(context).getbLogin()) {
											ProgressDialogs.commonDialog(context);
											ConnUtil.setCart(UserInfoManager.getInstance(context)
													.getUserid(), MainManager
													.getInstance(context)
													.getPushindex(), UserInfoManager
													.getInstance(context)
													.getUserCode(),specificationid,
											count.getText().toString(), 4, specificationprice, staticcart.getId(), 
											staticcart.getActFlag(),messageHandler, 300);
										}else{
											//先从购物车中删除，改变数量，然后再更新
											shoppingcart_num=shoppingcart_num-cartsupport.getCartCount(staticcart.getId());
											cartsupport.getDeleteCartItem(staticcart.getId());
											if (shoppingcart_num<999) {
												// The row's id becomes the variant's itemid, so it
												// leaves isselect and sclist under the old id and
												// goes back in under the new one.
												isselect.remove(staticcart.getId());
												context.sclist.remove(staticcart.getId());
												staticcart.setId(selectobjindexs.getItemid());
												// The first variant picture becomes the row image,
												// or the empty string when there is none.
												if (selectobjindexs.getPic().size()>=1) {
													staticcart.setImageurl(selectobjindexs.getPic().get(0));
												}else {
													staticcart.setImageurl("");
												}
												staticcart.setPrice(selectobjindexs.getPrice());
												staticcart.setStockNum(selectobjindexs.getNum());
												staticcart.setName(selectobjindexs.getName());
												String sescribe="";
												// Values are joined with ";" after each one and keys
												// with "-@-" between them, for example ["red","XL"]
												// gives "red;XL;" and ["1","2"] gives "1-@-2".
												for (int k = 0; k < select_specification_Detils.length; k++) {
													sescribe=sescribe+select_specification_Detils[k]+";";
												}
												
												String item_key="";
												for (int k = 0; k < selectDetils.length; k++) {
													if(k+1==selectDetils.length){
														item_key=item_key+selectDetils[k];
													}else {
														item_key=item_key+selectDetils[k]+"-@-";
													}
												}
												staticcart.setItem(sescribe);
												staticcart.setItem_key(item_key);
												staticcart.setDescribe(sescribe);
												//添加数量超过规格库存时取库存数量
												specific_counts=specific_counts>staticcart.getStockNum()?
														staticcart.getStockNum():specific_counts;
												//购物车总数不超过999
												specific_counts=(specific_counts+shoppingcart_num)>999?
														(999-shoppingcart_num):specific_counts;
												staticcart.setCount(specific_counts);
												cartsupport.addShoppingCart(staticcart.getId(), specific_counts, 
													staticcart.getActFlag(), staticcart.getPrice(), 1);
												// The row comes back checked and is put into both
												// maps before the activity's initial() and the
												// totals run.
												isselect.put(staticcart.getId(), true);
												context.sclist.put(staticcart.getId(), staticcart);
												context.initial();
												totalNumPrice();
												notifyDataSetChanged();
											}else {
												Toast.makeText(context, "购物车只能装999个商品！", Toast.LENGTH_LONG)
												.show();
											}
										}
										// After a non-blank count the dialog closes on both paths,
										// even when the cap refused the change.
										dismiss();
									}
								}
							}.show();
							// Totals and rows refresh as soon as the dialog opens, before any
							// choice is made.
							totalNumPrice();
							notifyDataSetChanged();
						} else {
							Toast.makeText(context, R.string.web_error,
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, R.string.web_error,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, R.string.web_error,
							Toast.LENGTH_LONG).show();
				}
			}
			
			//修改规格
			if (msg.arg2 == 300) {
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					try {
						JSONObject mJSONObject = new JSONObject(msg.obj.toString());
						int status = mJSONObject.optInt("status");
						if (status == 1) {
							JSONObject data = mJSONObject.getJSONObject("data");
							int stat = data.optInt("status");
							if (stat == 1) {
								
								isselect.remove(staticcart.getId());
								context.sclist.remove(staticcart.getId());
								staticcart.setId(selectobjindexs.getItemid());
								if (selectobjindexs.getPic().size()>=1) {
									staticcart.setImageurl(selectobjindexs.getPic().get(0));
								}else {
									staticcart.setImageurl("");
								}
								staticcart.setPrice(selectobjindexs.getPrice());
								staticcart.setStockNum(selectobjindexs.getNum());
								staticcart.setCount(specific_counts);
								staticcart.setName(selectobjindexs.getName());
								String sescribe="";
								for (int k = 0; k < select_specification_Detils.length; k++) {
									sescribe=sescribe+select_specification_Detils[k]+";";
								}
								
								String item_key="";
								for (int k = 0; k < selectDetils.length; k++) {
									if(k+1==selectDetils.length){
										item_key=item_key+selectDetils[k];
									}else {
										item_key=item_key+selectDetils[k]+"-@-";
									}
								}
								staticcart.setItem(sescribe);
								staticcart.setItem_key(item_key);
								staticcart.setDescribe(sescribe);
								isselect.put(staticcart.getId(), true);
								context.sclist.put(staticcart.getId(), staticcart);
								context.initial();
								totalNumPrice();
								notifyDataSetChanged();
						
							} else {
								Toast.makeText(context, R.string.web_error,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(context, R.string.web_error,
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, R.string.web_error,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, R.string.web_error,
							Toast.LENGTH_LONG).show();
				}
			}
			
		}
	}
	
	//计算总价格
	public void totalNumPrice(){
		// Recomputes every total from scratch: price, counts, both subtotals in reducetotol and
		// the activity's tier objects are reset, so setReduces only accumulates rows seen in this
		// pass.
		price = "0"; 
		int isu=0,ischeck=0,isstocknum=0;
		topnus =0;
		reducetotol[0]="0";
		reducetotol[1]="0";
		context.suplierReducetotal=null;
		context.sellerReducetotal=null;
		context.suplierReduceobj=null;
		context.sellerReduceobj=null;
		int allreduce = 0;
		for (int i = 0; i < list.size(); i++) {
			// A selected row with no stock stays selected in edit mode and sets isstocknum, but is
			// unselected in checkout mode; a selected actFlag 2 row is always unselected; neither
			// enters the price.
			if (isselect.get(list.get(i).getId())) {
				if (list.get(i).getStockNum() == 0) {
					//库存不足，选中后的处理
					if (isupdate == 1) {
						//编辑状态
						isstocknum = 1;
					} else {
						//清算状态,取消选中
						isselect.put(list.get(i).getId(),false);
					}
				} else {
					if (list.get(i).getActFlag()==2) {
						isselect.put(list.get(i).getId(),false);
					}else {
					
						//满减的处理
						if (list.get(i).getActFlag()==5) {
							allreduce=1;
							int index=setReduces(list.get(i).getPrice(), list.get(i).getCount(), list.get(i).getActFlag());
							if (index!=-1) {
								context.suplierReduceobj=context.suplierReducetotal=suplierReduce.get(index);
							}else if (suplierReduce.size()!=0) {
								context.suplierReduceobj=suplierReduce.get(0);
							}
							
						}
						if (list.get(i).getActFlag()==6) {
							allreduce=2;
							int index =setReduces(list.get(i).getPrice(), list.get(i).getCount(), list.get(i).getActFlag());
							if (index!=-1) {
								context.sellerReduceobj=context.sellerReducetotal=sellerReduce.get(index);
							}else if (sellerReduce.size()!=0) {
								context.sellerReduceobj=sellerReduce.get(0);
							}
						}
						
						isu=isu+list.get(i).getCount();
						topnus = topnus+list.get(i).getCount();
						// Sums price times count in BigDecimal rounded to two places, for example
						// "10.00" plus "12.50" × 3 gives "47.50".
						BigDecimal setprice = new BigDecimal(price);
						BigDecimal bdprice = new BigDecimal(list.get(i).getPrice());
						BigDecimal bdcount = new BigDecimal(list.get(i).getCount());
						BigDecimal total = new BigDecimal((bdprice.multiply(bdcount)).toString());
						price = (setprice.add(total)).setScale(2,
								BigDecimal.ROUND_HALF_UP).toString();
					}

				}

			} else {
				// Unselected rows still count toward the title, and toward isu in edit mode; an
				// unselected type 0 row clears the select-all box, and flags 5 and 6 still mark
				// that headers need refreshing.
				if (isupdate==1) {
					isu=isu+list.get(i).getCount();
				}
				//满减的处理
				if (list.get(i).getActFlag()==5) {
					allreduce=1;
				}
				if (list.get(i).getActFlag()==6) {
					allreduce=2;
				}
				if (list.get(i).getType()==0) {
					ischeck=1;
				}
				topnus = topnus+list.get(i).getCount();
			}
		}
		// Clearing is enabled when some items are counted, or when edit mode has a selected row
		// with no stock.
		if (isu == 0 && isstocknum == 0) {
			clearing.setEnabled(false);
		} else {
			clearing.setEnabled(true);
		}
		
		// When any full-reduction row exists, a missing obj falls back to the first tier and the
		// remembered headers get fresh progress text.
		if (allreduce!=0) {
			if (context.suplierReduceobj==null&&suplierReduce.size()!=0) {
				context.suplierReduceobj=suplierReduce.get(0);
			}
			if (context.suplierReduceobj!=null&&goodsstate[0]!=null) {
				goodsstate[0].setText(setTextColor(stateNameMap.get(5),5));
			}
			if (context.sellerReduceobj==null&&sellerReduce.size()!=0) {
				context.sellerReduceobj=sellerReduce.get(0);
			}
			if (context.sellerReduceobj!=null&&goodsstate[1]!=null) {
				goodsstate[1].setText(setTextColor(stateNameMap.get(6),6));
			}
		}
		// The supplier discount shows only in checkout mode, and the seller discount shows in
		// either mode; when both tiers are reached their reductions are summed, for example "10" +
		// "5.5" gives "15.50".
		if (context.suplierReducetotal!=null) {
			//变为满减
			if (isupdate==0) {
				reduce_text.setVisibility(View.VISIBLE);
				reduce_text.setText("优惠：￥"+context.suplierReducetotal.getReduce());
			}
			
		}else {
			reduce_text.setVisibility(View.GONE);
		}
		if (context.sellerReducetotal!=null) {
			reduce_text.setVisibility(View.VISIBLE);
			if (context.suplierReducetotal!=null) {
				BigDecimal bdprice=new BigDecimal(context.suplierReducetotal.getReduce());
				BigDecimal bdcount =new BigDecimal(context.sellerReducetotal.getReduce());
				reduce_text.setText("优惠：￥"+(bdprice).add(bdcount).setScale(2,BigDecimal.ROUND_HALF_UP).toString());
			}else {
				context.sellerReducetotal.getReduce();
				reduce_text.setText("优惠：￥"+context.sellerReducetotal.getReduce());
			}
		}else {
			if (context.suplierReducetotal!=null) {
				//变为满减
				if (isupdate==0) {
					reduce_text.setVisibility(View.VISIBLE);
				}
				
			}else {
				reduce_text.setVisibility(View.GONE);
			}
			
		}
		
		// An empty list hides the bottom layout, and nothing here shows it again.
		if(list.size()==0){
			shoppingcat_layout.setVisibility(View.GONE);
		}
		// The title and MainManager both get topnus, not the selected count.
		topbar_title.setText("购物车(" + topnus+ ")");
		MainManager.getInstance(context).setCartnum(topnus);
		// Select-all is checked unless some unselected type 0 row exists.
		checkbox.setChecked(ischeck==1?false:true);
		total_text.setText("总价：￥" + price);
	}
	

	 /**
	  * Child views of one inflated row, kept as the view's tag so getView skips findViewById on
	  * reuse.
	  */
	 class ViewHolder {
		CheckBox checkbox;
		TextView goods_name, price, add,
				minus, num,describe,price_count,autosnum;
		ImageView goods_image;
		LinearLayout update_layout, specification_layout, describe_image,layout_id_1;
		TextView goodstype_name,goodsstate_name;
		ImageView circle_image;
		LinearLayout goodstype_layout,goodsstate_layout,space_layout,checkbox_layout;
		private LinearLayout item_layout;
		View goods_lineq;
		
	}
	 
	 
  /**
   * Maps actFlag to header labels: 100 and 99 share a label, and 5 and 6 share the label that
   * setTextColor extends with tier text; any other flag gives null text.
   */
  public void setStateMap(){
		
		stateNameMap=new HashMap<Integer, String>();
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
   * Builds "label(满reach减reduce,还差gap元)", with the gap part only while no tier is reached, and
   * colors the reach, reduce and gap numbers; both numbers default to "0.00" when no tier object
   * exists.
   */
  public SpannableStringBuilder setTextColor(String texts,int type){
	  
		String reach="0.00",reduce="0.00",ut="";
		if(type==5){
			// The gap is the tier minimum minus the running subtotal that totalNumPrice left in
			// reducetotol. For example, 100 - 60.00 gives "40.00". With no tiers at all there is no
			// gap.
			if(context.suplierReducetotal==null&&reducetotol[0]!=null&&context.suplierReduceobj!=null){
				ut=",还差"+((new BigDecimal(context.suplierReduceobj.getMin())).
						subtract(new BigDecimal(reducetotol[0])).setScale(2,BigDecimal.ROUND_HALF_UP)).toString()+"元";
			}		 
			if(context.suplierReduceobj!=null){
				reach=	context.suplierReduceobj.getMin();
				reduce=context.suplierReduceobj.getReduce();
			}
		}else if(type==6){
			// Same gap rule as type 5, using the seller tier and subtotal index 1.
			if(context.sellerReducetotal==null&&reducetotol[1]!=null&&context.sellerReduceobj!=null){
				ut=",还差"+(new BigDecimal(context.sellerReduceobj.getMin())).
						subtract(new BigDecimal(reducetotol[1])).setScale(2,BigDecimal.ROUND_HALF_UP).toString()+"元";
			}
			if(context.sellerReduceobj!=null){
				reach=	context.sellerReduceobj.getMin();
				reduce=context.sellerReduceobj.getReduce();
			}
		}
		String s=texts+"(满"+reach+"减"+reduce+ut+")";
		SpannableStringBuilder builders = new SpannableStringBuilder(s);
		ForegroundColorSpan whiteSpans1 = new ForegroundColorSpan(context.getResources().getColor(R.color.bottom_theme_color));
		ForegroundColorSpan whiteSpans2= new ForegroundColorSpan(context.getResources().getColor(R.color.bottom_theme_color));
		// The search starts at index 2 to skip the label's own characters: in "满减(满100减10)" it
		// finds 3 and 7, so the reach span is 4..7 ("100") and the reduce span is 8..10 ("10").
		int index1=s.indexOf("满",2);
		int index2=s.indexOf("减",2);
		int index3=s.indexOf(")");
		int index4=s.indexOf("还差");
		int index5=s.indexOf("元");
		builders.setSpan(whiteSpans1, index1+1, index2, 18);
		// With a gap, the reduce span ends where "还差" starts and a third span covers the number
		// between "还差" and "元"; otherwise the reduce span ends at ")".
		if(index4!=-1&&index5!=-1){
			builders.setSpan(whiteSpans2, index2+1, index4, 18);
			ForegroundColorSpan whiteSpans3= new ForegroundColorSpan(context.getResources().getColor(R.color.bottom_theme_color));
			builders.setSpan(whiteSpans3, index4+2, index5, 18);
		}else {
			builders.setSpan(whiteSpans2, index2+1, index3, 18);
		}
		return builders;
	}
  
  //计算满减
  public int setReduces(String Price,int count,int type){
	  // Adds price times count to the subtotal for flag 5 or 6 and returns the last tier index
	  // whose minimum is reached. For example "60.00" plus 45 × 1 gives "105.00", which reaches
	  // minimum 100 at index 0; other flags return -1 and change nothing.
	  int suindex=-1;
	  if(type==5){
		  BigDecimal setprice =new BigDecimal(reducetotol[0]);
			BigDecimal bdprice = new BigDecimal(Price);
			BigDecimal bdcount = new BigDecimal(count);
			BigDecimal bdtotal = new BigDecimal((bdprice.multiply(bdcount)).toString());
			reducetotol[0]=(setprice.add(bdtotal)).setScale(2,
					BigDecimal.ROUND_HALF_UP).toString();
			 for(int i=0;i<suplierReduce.size();i++){
				  // The comparison uses doubles, but the stored subtotal stays a two-place
				  // BigDecimal string.
				  if(Double.valueOf(reducetotol[0])>=
						  Double.valueOf(suplierReduce.get(i).getMin())){
					  suindex=i;
				  }
			 }
			 
		  return suindex;
	  }else if(type==6){
		  BigDecimal setprice =new BigDecimal(reducetotol[1]);
			BigDecimal bdprice = new BigDecimal(Price);
			BigDecimal bdcount = new BigDecimal(count);
			BigDecimal bdtotal = new BigDecimal((bdprice.multiply(bdcount)).toString());
			reducetotol[1]=(setprice.add(bdtotal)).setScale(2,
					BigDecimal.ROUND_HALF_UP).toString();
			for(int i=0;i<sellerReduce.size();i++){
				if(Double.valueOf(reducetotol[1])>=
						Double.valueOf(sellerReduce.get(i).getMin())){
					suindex=i;
				}
			}
		  return suindex;
	  }
	 return suindex; 
  }

	/**
	 * The list is kept by reference, so tier changes the caller makes show up in the next total.
	 */
	public void setSuplierReduce(ArrayList<ShoppingCartReduce> suplierReduce) {
		this.suplierReduce = suplierReduce;
	}



	public void setSellerReduce(ArrayList<ShoppingCartReduce> sellerReduce) {
		this.sellerReduce = sellerReduce;
	}



	/**
	 * Needs at least two elements; totalNumPrice and setReduces write into this array, so the
	 * caller sees the current subtotals.
	 */
	public void setReducetotol(String[] reducetotol) {
		this.reducetotol = reducetotol;
	}
	
	/**
	 * Rewrites the remembered flag 5 header from the activity's current tier fields; until such a
	 * row has been bound it does nothing.
	 */
	public void setSuplierReduceobj(){
		if(goodsstate[0]!=null){
			goodsstate[0].setText(setTextColor(stateNameMap.get(5), 5));
		}
	}
	
	/**
	 * Same as setSuplierReduceobj for the flag 6 header in slot 1.
	 */
	public void setSellerReduceobj(){
		if(goodsstate[1]!=null){
			goodsstate[1].setText(setTextColor(stateNameMap.get(6), 6));
		}
	}
}
