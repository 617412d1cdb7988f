/*
 * Shows a paged, filterable list of auto parts and lets the user narrow it by vehicle, category,
 * brand, attribute filters and sort order through two stacked right-hand drawers. The activity
 * hosts one fragment whose onCreateView calls initMainView and then initDrawerView; these read the
 * launch intent, wire the list with its header and footer views and all listeners, and then start
 * the first load. Filter changes mostly end in updateGoodsListData, which resets paging and calls
 * loadListData. ConnUtil requests post their replies to MessageHandler, which routes them by
 * msg.arg2 and fills the shared lists and adapters. Most state lives in activity fields that the
 * inner adapters and listeners read directly, so a drawer pick takes effect only once it is
 * written to those fields before the reload.
 */
package com.ralrarix.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.ralrarix.app.adapter.GoodsAdapter;
import com.ralrarix.app.bean.CarYearOut;
import com.ralrarix.app.bean.Displacement;
import com.ralrarix.app.bean.Goods;
import com.ralrarix.app.bean.Motoyearban;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.ShoppingCartSupport;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.gson.bean.FKind;
import com.ralrarix.app.gson.bean.FilterBean;
import com.ralrarix.app.gson.bean.SimpleBean;
import com.ralrarix.app.gson.bean.ValueBean;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.sortlistview.CharacterParser;
import com.ralrarix.app.sortlistview.PinyinComparator;
import com.ralrarix.app.sortlistview.SideBar;
import com.ralrarix.app.sortlistview.SortAdapter;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.StringUtil;
import com.ralrarix.app.view.UrlBitmapCache;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the whole screen state in fields. The inner adapters, listeners and MessageHandler read
 * and write those fields directly instead of passing values, so changing what a field means
 * affects every place that shares it.
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class GoodsListActivity extends Activity {

	// Set in onCreate before the fragment is added, because initMainView, the dialogs and every
	// adapter constructor use it as the Context.
	private GoodsListActivity mContext;
	private ImageView back, label_del, top_btn;
	private TextView ad_title, no, yes, shopcat_count, sort_tv_default,sort_tv1, sort_tv2, sort_tv3, sort_tv4, all_out_text, all_year_text,
			all_caroutyear,null_btn1,null_btn2,null_btn3;
			
	private TextView none,drawerTitle,drawerTitle2,drawerBack,drawerBack2;
	private LinearLayout car_screen, add_screen, car_sort, car_outyear, all_out,
			all_out_year, all_year, all_kind, car_kind, all_brand, car_brand,
			kind_layout, brand_layout, screen_layout, screen_layout2, sort_layout, menu_layout, layoutlist_null, layoutlist_null2;
	private View all_out_line;
	private ListView car_outyear_listview, goodslist, kindListview,brandListview;
	private DrawerLayout drawerLayout;
	private RelativeLayout rightLayout, rightLayout2;
	private LinearLayout label_layout, selected_layout;
	private View list_footer;
	private ScrollView car_series;
	private ProgressBar list_foot_progress;
	private GridView car_series_gv;
	private YearOutAdapter yearOutAdapter;
	private GoodsAdapter goodsAdapter;
	private TextView selected, label_text;
	private View invis, screen_layout_line, screen_layout_line2;
	private TextView kind_tv, brand_tv, kind_tv2,brand_tv2;

	private SortAdapter sortAdapter;
	private SideBar sideBar;
	private TextView dialog;
	private PinyinComparator pinyinComparator;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	// Brand rows built by filledData from the last brand reply and sorted by pinyin letter.
	// loadDrawerData case 1 reuses them as long as the category has not changed.
	private List<SimpleBean> brandList;
	private LinearLayout shopping_cart_layout, search_layout;
	private TextView edit_text;

	public ImageView shopcar;

	// Analytics payload for sort clicks. It is created on first use and then kept, so each sort
	// tap adds its own key to the same map: tapping default and then sort_tv2 leaves keys 1 and 3.
	private Map<String, String> map;
	private MessageHandler messageHandler;
	private ShoppingCartSupport cartsupport;

	private AllOutYearAdapter allOutYearAdapter;

	private PopupWindow popupWindow;

	private Drawable downDrawable, upDrawable;

	// cartnum is the server cart count shown for logged-in users. num is the total item count from
	// the list reply (sum). itemWidth is the 88dp width used for the chosen filter value chips.
	private int cartnum, num, itemWidth;

	// isChild means a sub-category was picked; isChilds means the last tapped category has
	// sub-categories. allKind and allBrand mean no category or brand filter. mainCar asks the
	// first good list reply to open the car series drawer.
	private boolean isAdd, allBrand, allKind, isChild, isChilds, mainCar;

	private FKind fKind;

	// Touch x positions recorded by the drawer touch listener: downX comes from ACTION_DOWN and
	// moveX from the latest ACTION_MOVE.
	private int downX, moveX;

	// List shown by the displacement/year popup. It points at outList, at yearList, or at the
	// fresh list built by reply 600.
	private ArrayList<SimpleBean> allOutYearList;

	// Displacement-year rows from reply 400, shown in the second drawer.
	private ArrayList<CarYearOut> cyoList;

	// Goods currently shown. goodsAdapter holds this same list object, so it is cleared and filled
	// in place.
	private ArrayList<Goods> list_gd;

	// Filter groups used to build the current attribute filter views. Index i here matches
	// gv_view[i], tempTv[i] and valueLists[i].
	private ArrayList<FilterBean> mFilterList;

	
	/* 类型type 1: 事故件 2：通用件 3：全车件 */
	private int type = 1, search_type = 0, norder = 0, porder = 0, page = 1,hot=0,
			outYearType, valuePosition, clickPosition = -1;
	// Request and selection state. carbrand, carseries, carout and caryear are sent as the vehicle
	// filter. selectedOut, selectedYear and their ids are drawer picks not yet applied. tempCarid,
	// tempSelectedOutId, tempKindid and changeKindid remember which id the cached drawer data was
	// loaded or built for.
	private String key, tag, tempStr,tempCarid = "",carbrand="",carseries="",carout="",
			caryear="",kindid="",alias="",kindname="",childName="",brand,selectedOut,selectedYear,
			bannerid,selectedYearId, selectedOutId = null,tempSelectedOutId = "",changeKindid="",tempKindid, carid;

	// Cached displacement options for tempCarid, reused by the all_out button until the car
	// changes.
	private ArrayList<SimpleBean> outList = new ArrayList<SimpleBean>();
	
	// Cached year options for tempSelectedOutId.
	private ArrayList<SimpleBean> yearList = new ArrayList<SimpleBean>();
	
	// isSelectAll is set when the screen opens with a brand but no series, so that tapping a
	// series goes on to load its displacement-year rows. isAddBean and isAddSeriesBean let the 600
	// and 700 replies pad their lists once per request.
	private boolean isSelectAll,isAddBean= true,isAddSeriesBean=true;

	// Top-level categories from reply 200. kindAdapter holds this same list object, so the handler
	// clears and refills it in place.
	private ArrayList<Displacement> dislist;

	private FiltrateOtherImageAdapter kindAdapter;

	// list carries the category breadcrumb rows built by updateGoodsListData. para holds the
	// chosen attribute filters as maps with name and value keys. Both are passed to
	// getAutoPartsList.
	private ArrayList<Map<String, String>> list, para;

	// One slot per filter group: isSelectValue marks a chosen value, and isShow marks whether the
	// group's value grid is expanded.
	private boolean[] isSelectValue, isShow;

	// Car series from reply 700, padded to a multiple of three for the three-column grid.
	private ArrayList<SimpleBean> carseriesList = new ArrayList<SimpleBean>();
	
	// Filter groups parsed from the latest list reply that carried a non-empty filter array.
	private ArrayList<FilterBean> filterBeanList = new ArrayList<FilterBean>();

	private Car_series_adapter car_series_adapter;

	// Cleared by loadListData and set again by reply 100, so MainclickListener ignores taps while
	// a parts list request is pending.
	private boolean isOnClick=true;

	// Guards the scroll listener so only one next-page request runs at a time. Reply 100 resets
	// it.
	private boolean isLoadingMore;

	// The name/value map built by the last ChildAdapter tap.
	private Map<String, String> maps;

	// Value lists per filter group. addChildView rebuilds them, and ChildAdapter and isShowTV read
	// them.
	private ArrayList<ArrayList<ValueBean>> valueLists = new ArrayList<ArrayList<ValueBean>>();

	// Views for each filter group, allocated in addChildView with one slot per FilterBean.
	private GridView[] gv_view;

	private ImageView[] tv_icons;

	private TextView[] tempTv;

	// The last ChildAdapter created; each group's grid keeps its own adapter.
	private BaseAdapter childAdapters;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConnUtil.settitlebg(GoodsListActivity.this);
		setContentView(R.layout.activity_main_list);
		mContext = GoodsListActivity.this;
		// Registered in the application-wide activity list; onDestroy removes it again.
		MyApplication.listactivity.add(mContext);
		// Adds the fragment only on a fresh start. After recreation the FragmentManager restores
		// the existing fragment, and its onCreateView rebuilds the views again.
		if (savedInstanceState == null) {
			selectItem(0);
		}
	}

	/**
	 * Swaps fragments in the main content view
	 */
	private void selectItem(int position) {
		// The position goes in as an argument, then the fragment replaces whatever is in
		// content_frame. commit is asynchronous, so the screen is initialized later, in
		// onCreateView.
		Fragment fragment = new MainFragment();
		Bundle args = new Bundle();
		args.putInt(MainFragment.ARG_POSITION, position);
		fragment.setArguments(args);

		// Insert the fragment by replacing any existing fragment
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();

	}

	// Builds the list layout and starts the first load. It keeps no state of its own and hands all
	// work to the hosting GoodsListActivity, which it casts to.
	public static class MainFragment extends Fragment {
		public static final String ARG_POSITION = "position";

		public MainFragment() {
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.activity_main,
					container, false);
			getArguments().getInt(ARG_POSITION);
			final GoodsListActivity activity = (GoodsListActivity) getActivity();
			// 初始化布局
			activity.initMainView(rootView);
			// Must run after initMainView, which sets type; the category adapter created here is
			// given type.
			activity.initDrawerView();

			// Shows the loading dialog for the first load; MessageHandler dismisses it when the
			// reply arrives.
			if (!ProgressDialogs.isShowings()) {
					ProgressDialogs.commonDialog(activity.mContext);
			}
			// type 10 is the banner sale list. Without a bannerid nothing is loaded. With one, the
			// vehicle, filter and search bars are hidden and loadMainListData fetches page 1.
			if (activity.type == 10) {
				activity.bannerid = activity.getIntent().getStringExtra("bannerid");
				if (!TextUtils.isEmpty(activity.bannerid)) {
					activity.selected_layout.setVisibility(View.GONE);
					activity.menu_layout.setVisibility(View.GONE);
					activity.search_layout.setVisibility(View.GONE);
					activity.ad_title.setVisibility(View.VISIBLE);
					activity.loadMainListData(activity.page);
				}
			} else {
				// type 0 comes from search. A search_type of 1, 2 or 3 becomes the list type, and
				// types 2 and 3 also hide the vehicle selector. Any other search_type keeps type
				// 0. The search key is shown in the search box.
				if (activity.type == 0) {
					if (activity.search_type == 1) {
						activity.type = 1;
					} else if (activity.search_type == 2) {
						activity.type = 2;
						activity.selected_layout.setVisibility(View.GONE);
					} else if (activity.search_type == 3) {
						activity.type = 3;
						activity.selected_layout.setVisibility(View.GONE);
					}
					activity.edit_text.setText(activity.key);
					activity.updateGoodsListData(activity.isChild,activity.childName,activity.allKind, activity.allBrand);
				} else {
					activity.updateGoodsListData(activity.isChild,activity.childName,activity.allKind, activity.allBrand);
				}
			}
			return rootView;
		}

	}

	// Reads the launch extras into fields, finds the main views, attaches the two header views and
	// the footer to the goods list, and wires the click, scroll and item listeners. It must run
	// before initDrawerView and before any load, because both rely on type, the handler and the
	// adapters created here.
	public void initMainView(View view) {
		type = getIntent().getIntExtra("type", 1);
		search_type = getIntent().getIntExtra("search_type", 0);
		kindid = getIntent().getStringExtra("kindid");
		kindname = getIntent().getStringExtra("kindname");
		key = getIntent().getStringExtra("search_key");
		alias = getIntent().getStringExtra("alias");
		// Replies are handled on the main looper so the handler can touch views directly.
		messageHandler = new MessageHandler(Looper.getMainLooper());

		shopcat_count = (TextView) view.findViewById(R.id.shopcat_count);
		shopcar = (ImageView) view.findViewById(R.id.carts);
		layoutlist_null = (LinearLayout) view
				.findViewById(R.id.layoutlist_null);

		cartsupport = new ShoppingCartSupport(mContext);

		back = (ImageView) view.findViewById(R.id.back);
		ad_title = (TextView) view.findViewById(R.id.ad_title);
		shopping_cart_layout = (LinearLayout) view
				.findViewById(R.id.shopping_cart_layout);
		search_layout = (LinearLayout) view.findViewById(R.id.search_layout);
		goodslist = (ListView) view.findViewById(R.id.goodslist);
		null_btn1 = (TextView) view.findViewById(R.id.null_btn1);
		null_btn2 = (TextView) view.findViewById(R.id.null_btn2);
		null_btn3 = (TextView) view.findViewById(R.id.null_btn3);
		layoutlist_null = (LinearLayout) view.findViewById(R.id.layoutlist_null);
		layoutlist_null2 = (LinearLayout) view.findViewById(R.id.layoutlist_null2);
		
		// 定义数组
		list_gd = new ArrayList<Goods>();
		// Footer with a progress bar. It is shown while a page loads and removed once all num
		// items are in the list.
		list_footer = mContext.getLayoutInflater().inflate(
				R.layout.item_footer_progress, null);
		list_foot_progress = (ProgressBar) list_footer
				.findViewById(R.id.progress);
		goodsAdapter = new GoodsAdapter(mContext, list_gd);

		// invis is a second copy of the menu bar inside the main layout. Its kind, brand and
		// filter views are kept in the *2 fields and updated alongside the header copy.
		invis = (LinearLayout) view.findViewById(R.id.list_layout_include_id);
		top_btn = (ImageView) view.findViewById(R.id.top_btn);
		edit_text = (TextView) view.findViewById(R.id.edit_text);

		kind_tv2 = (TextView) invis.findViewById(R.id.kind_tv);
		brand_tv2 = (TextView) invis.findViewById(R.id.brand_tv);
		screen_layout2 = (LinearLayout) invis.findViewById(R.id.screen_layout);
		screen_layout_line2 = (View) invis
				.findViewById(R.id.screen_layout_line);

		invis.findViewById(R.id.menu_layout).setOnClickListener(
				new MainclickListener());
		invis.findViewById(R.id.kind_layout).setOnClickListener(
				new MainclickListener());
		invis.findViewById(R.id.brand_layout).setOnClickListener(
				new MainclickListener());
		invis.findViewById(R.id.screen_layout).setOnClickListener(
				new MainclickListener());
		invis.findViewById(R.id.screen_layout_line).setOnClickListener(
				new MainclickListener());
		invis.findViewById(R.id.sort_layout).setOnClickListener(
				new MainclickListener());

		// First header: the vehicle selector and the selected vehicle label.
		View selectedView = View.inflate(this, R.layout.selected_include, null);
		selected_layout = (LinearLayout) selectedView
				.findViewById(R.id.selected_layout);
		label_layout = (LinearLayout) selectedView
				.findViewById(R.id.selected_label_layout);
		selected = (TextView) selectedView.findViewById(R.id.selected);
		label_text = (TextView) selectedView.findViewById(R.id.label_text);
		label_del = (ImageView) selectedView.findViewById(R.id.delete);
		
		goodslist.addHeaderView(selectedView);
		
		// Second header: the category, brand, filter and sort buttons.
		View menuView = View.inflate(this, R.layout.list_menu_layout, null);
		kind_tv = (TextView) menuView.findViewById(R.id.kind_tv);
		brand_tv = (TextView) menuView.findViewById(R.id.brand_tv);
		menu_layout = (LinearLayout) menuView.findViewById(R.id.menu_layout);
		kind_layout = (LinearLayout) menuView.findViewById(R.id.kind_layout);
		brand_layout = (LinearLayout) menuView.findViewById(R.id.brand_layout);
		screen_layout = (LinearLayout) menuView.findViewById(R.id.screen_layout);
		screen_layout_line = menuView.findViewById(R.id.screen_layout_line);
		sort_layout = (LinearLayout) menuView.findViewById(R.id.sort_layout);
		goodslist.addHeaderView(menuView);
		
		//切记，先添加header再添加footer，最后再添加adapter
		goodslist.addFooterView(list_footer);
		goodslist.setAdapter(goodsAdapter);
		
		goodslist
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Header and footer rows were added without data, so they return null here
						// and only goods rows open the detail screen.
						Goods dg = (Goods) parent.getItemAtPosition(position);
						if (dg != null) {
							Intent intent = new Intent(GoodsListActivity.this, GoodsDetilsActivity.class);
							intent.putExtra("goodsid", dg.getId());
							intent.putExtra("discountType", 0);
							intent.putExtra("promotion", dg.getPromotion());
							startActivityForResult(intent,1000);						}
					}
				});

		goodslist.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs when the scroll state changes while the footer is the last visible row. A
				// next page is requested only while fewer than num goods are loaded and no request
				// is pending. Example: with num 45 and 40 goods loaded after page 2, page becomes
				// 3 and is requested.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if ((list_gd.size() != num) && !isLoadingMore) {
						isLoadingMore = true;
						list_footer.setVisibility(View.VISIBLE);
						list_foot_progress.setVisibility(View.VISIBLE);
						// page is incremented before the call; a failed reply rolls it back in
						// MessageHandler.
						if (type == 10) {
							loadMainListData(++page);
						} else {
							loadListData(++page);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (type != 10) {
					// Shows the pinned menu bar once the first header row has scrolled off.
					if (firstVisibleItem >= 1) {
						invis.setVisibility(View.VISIBLE);
					} else {
						invis.setVisibility(View.GONE);
					}
					// The back-to-top button shows once page is 3 or more.
					if (list_gd != null && page >= 3) {
						top_btn.setVisibility(View.VISIBLE);
					} else {
						top_btn.setVisibility(View.GONE);
					}
				}
			}
		});

		shopping_cart_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShoppingCartActivity.class);
				// Request code 200; onActivityResult reads the returned cart count.
				startActivityForResult(intent, 200);
			}
		});

		null_btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsListActivity.this, DemandActivity.class);
				startActivity(intent);
			}
		});
		null_btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchActivity.class);
				startActivityForResult(intent, 800);
			}
		});
		null_btn3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsListActivity.this, DemandActivity.class);
				startActivity(intent);
			}
		});
		
		// An alias from the intent replaces the category id: kindid is emptied and the alias is
		// shown in red in both category labels.
		if (!TextUtils.isEmpty(alias)) {
			kindid = "";
			kind_tv.setTextColor(view.getResources().getColor(
					R.color.main_text_red_color));
			kind_tv.setText(alias);
			kind_tv2.setTextColor(view.getResources().getColor(
					R.color.main_text_red_color));
			kind_tv2.setText(alias);
		}

		// A car id together with a brand shows the selected-vehicle label instead of the selector
		// prompt.
		carid = getIntent().getStringExtra("carid");
		carbrand = getIntent().getStringExtra("carbrand");
		carseries = getIntent().getStringExtra("carseries");
		if (!TextUtils.isEmpty(carid)) {
			if (!TextUtils.isEmpty(carbrand)) {
				selected.setVisibility(View.GONE);
				label_layout.setVisibility(View.VISIBLE);
			}
		}
		// A missing brand or series becomes an empty string, so it is sent and concatenated as
		// empty rather than null.
		if (TextUtils.isEmpty(carbrand)) {
			carbrand = "";
		}
		if (TextUtils.isEmpty(carseries)) {
			carseries = "";
		}
		// Brand and series both given: the label shows both, and series clicks do not chain into
		// loading displacement-year rows.
		if (!TextUtils.isEmpty(carbrand) && !TextUtils.isEmpty(carseries)) {
			isSelectAll = false;
			label_text.setText(carbrand + " " + carseries);
		}
		// Brand only: isSelectAll lets a later series pick load its rows, and mainCar makes the
		// first list reply open the series drawer.
		if (!TextUtils.isEmpty(carbrand) && TextUtils.isEmpty(carseries)) {
			isSelectAll = true;
			mainCar = true;
			label_text.setText(carbrand);
		}
		// Types 2 and 3 have no vehicle selector.
		if (type == 2 || type == 3) {
			selected_layout.setVisibility(View.GONE);
		}

		back.setOnClickListener(new MainclickListener());

		label_del.setOnClickListener(new MainclickListener());

		brand_layout.setOnClickListener(new MainclickListener());

		kind_layout.setOnClickListener(new MainclickListener());

		screen_layout.setOnClickListener(new MainclickListener());

		sort_layout.setOnClickListener(new MainclickListener());

		selected_layout.setOnClickListener(new MainclickListener());

		search_layout.setOnClickListener(new MainclickListener());

		top_btn.setOnClickListener(new MainclickListener());

	}

	// Finds the drawer panels on the activity's content view and creates the category, series and
	// displacement-year adapters. It then installs the drawer touch handling and all panel
	// listeners. The drawers stay locked closed except while open, so they open only through
	// showDrawerView and showDrawerView2.
	public void initDrawerView() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawerLayout.setFocusableInTouchMode(false);
		// Consumes every touch on the drawer layout and decides for itself when to close drawers.
		drawerLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = (int) arg1.getX();
					break;
				// No break here: a move falls into the ACTION_UP check, so a drag can close
				// drawers before the finger lifts.
				case MotionEvent.ACTION_MOVE:
					moveX = (int) arg1.getX();
				case MotionEvent.ACTION_UP:
					// With both drawers open, a rightward drag of at least 50 px closes the second
					// drawer and then, 500 ms later, the first. Example: down at 300 and move to
					// 360 closes both.
					if (drawerLayout.isDrawerOpen(rightLayout2) & drawerLayout.isDrawerOpen(rightLayout)) {
						if (moveX - downX >= 50) {
							closeDrawerView2();
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									closeDrawerView();
								}
							}, 500);
						}
					} else if (downX >= 0 && downX <= (MyApplication.width-600)) {
						// Otherwise, a touch whose downX lies between 0 and MyApplication.width
						// minus 600 closes the top-most open drawer. Example: a width of 1080
						// gives the range 0 to 480.
						if (drawerLayout.isDrawerOpen(rightLayout2)) {
							closeDrawerView2();
						}else if (drawerLayout.isDrawerOpen(rightLayout)) {
							closeDrawerView();
						}
					}
					break;
				}
				return true;
			}
		});// 触摸禁用

		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int arg0) {
			}

			@Override
			public void onDrawerSlide(View arg0, float arg1) {
			}

			// Opening unlocks the drawer so it can be swiped shut; closing locks it again after
			// 500 ms.
			@Override
			public void onDrawerOpened(View arg0) {
				if (drawerLayout != null) {
					drawerLayout
							.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				}
			}

			@Override
			public void onDrawerClosed(View arg0) {
				// Dismisses the dialog that closeDrawerView and closeDrawerView2 show before
				// closing.
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						drawerLayout
								.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
					}
				}, 500);
			}
		});

		rightLayout = (RelativeLayout) findViewById(R.id.right_layout);
		rightLayout2 = (RelativeLayout) findViewById(R.id.right_layout2);
		car_kind = (LinearLayout) findViewById(R.id.car_kind);
		kindListview = (ListView) findViewById(R.id.kind_listview);
		all_kind = (LinearLayout) findViewById(R.id.all_kind);
		all_brand = (LinearLayout) findViewById(R.id.all_brand);
		dislist = new ArrayList<Displacement>();
		// Shares dislist by reference, so handler 200 changes the adapter's data by clearing and
		// refilling dislist.
		kindAdapter = new FiltrateOtherImageAdapter(mContext, dislist, type);
		kindListview.setAdapter(kindAdapter);

		car_brand = (LinearLayout) findViewById(R.id.car_brand);
		pinyinComparator = new PinyinComparator();
		characterParser = CharacterParser.getInstance();

		drawerBack = (TextView) findViewById(R.id.back);
		drawerBack2 = (TextView) findViewById(R.id.back2);
		drawerTitle = (TextView) findViewById(R.id.name);
		drawerTitle2 = (TextView) findViewById(R.id.drawer_title2);
		none = (TextView) findViewById(R.id.car_brand_none);
		
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		brandListview = (ListView) findViewById(R.id.brand_grildview);
		// The none view is shown while the brand list is empty.
		brandListview.setEmptyView(none);
		sideBar.setTextView(dialog);
		
		car_series = (ScrollView) findViewById(R.id.car_series);
		car_series_gv = (GridView) findViewById(R.id.car_series_gv);
		car_series_adapter = new Car_series_adapter(mContext);
		car_series_gv.setAdapter(car_series_adapter);
		
		car_screen = (LinearLayout) findViewById(R.id.car_screen);
		add_screen = (LinearLayout) findViewById(R.id.add_screen);
		yes = (TextView) findViewById(R.id.yes);
		no = (TextView) findViewById(R.id.no);

		car_sort = (LinearLayout) findViewById(R.id.car_sort);
		sort_tv_default = (TextView) findViewById(R.id.sort_tv_default);
		sort_tv1 = (TextView) findViewById(R.id.sort_tv1);
		sort_tv2 = (TextView) findViewById(R.id.sort_tv2);
		sort_tv3 = (TextView) findViewById(R.id.sort_tv3);
		sort_tv4 = (TextView) findViewById(R.id.sort_tv4);

		car_outyear = (LinearLayout) findViewById(R.id.car_outyear);
		all_out_text = (TextView) findViewById(R.id.all_out_text);
		all_out_year = (LinearLayout) findViewById(R.id.all_out_year);
		all_year_text = (TextView) findViewById(R.id.all_year_text);
		all_out_line = findViewById(R.id.all_out_line);
		all_out = (LinearLayout) findViewById(R.id.all_out);
		all_year = (LinearLayout) findViewById(R.id.all_year);
		
		all_year.setEnabled(false);
		all_out_line.setVisibility(View.GONE);
		all_year.setBackgroundColor(getResources().getColor(R.color.backcolor_gray));
		
		all_caroutyear = (TextView) findViewById(R.id.all_caroutyear);
		car_outyear_listview = (ListView) findViewById(R.id.outyear_listview);
		yearOutAdapter = new YearOutAdapter(mContext);
		car_outyear_listview.setAdapter(yearOutAdapter);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = sortAdapter.getPositionForSection(s.charAt(0));
				// A position of -1 means no brand starts with the touched letter, so the list does
				// not move.
				if (position != -1) {
					brandListview.setSelection(position);
				}
			}
		});

		// Picking a brand highlights it, sets brand, clears the all-brands flag and reloads from
		// page 1.
		brandListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SimpleBean sb = (SimpleBean) parent.getItemAtPosition(position);
				if (sb != null) {
					sortAdapter.setSelectposition(position);
					sortAdapter.notifyDataSetChanged();
					allBrand = false;
					brand = sb.getName();
					closeDrawerView();
					updateGoodsListData(isChild,childName,allKind, allBrand);
				}
			}
		});

		// A category without sub-categories applies at once. A category with sub-categories only
		// toggles its expanded row; a sub-category or its all link is then picked through
		// onAllClickListener.
		kindListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
						Displacement cb = (Displacement) kindAdapter.getItem(position);
						if (cb != null) {
							
							Map<String, String> map = new HashMap<String, String>();
							// The analytics value is the 1-based row: tapping the third row sends
							// key 3 with value 3.
							map.put(String.valueOf(position+1), String.valueOf(position+1));
							MobclickAgent.onEventValue(GoodsListActivity.this, "filter_kind_insideclick",map, 0);
							allKind = false;
							kindid = cb.getId();
							
							kindname = cb.getName();
							
							// Picking a leaf category collapses any expanded rows and drops the
							// alias. If a brand was set, it is cleared and both brand labels go
							// back to grey default text.
							if(cb.getWhether()==0){
								isChilds = false;
								for (int i = 0; i < dislist.size(); i++) {
									dislist.get(i).setSelect(0);
								}
								if (!TextUtils.isEmpty(alias)) {
									alias = "";
								}
								if (!TextUtils.isEmpty(kindname) && !TextUtils.isEmpty(brand)) {
									brand = "";
									brand_tv.setTextColor(getResources().getColor(R.color.main_text_gray_color));
									brand_tv.setText("品牌");
									brand_tv2.setTextColor(getResources().getColor(R.color.main_text_gray_color));
									brand_tv2.setText("品牌");
								}
								closeDrawerView();
								updateGoodsListData(isChild,childName,allKind, allBrand);
							}else{
								// Records that the current category has sub-categories;
								// updateGoodsListData uses this to decide whether childName goes
								// into the breadcrumb.
								isChilds = true;
								if(cb.getSelect()==0){
									cb.setSelect(1);
								}else{
									cb.setSelect(0);
								}
							}
							kindAdapter.notifyDataSetChanged();
						}
					}
				});

		drawerBack.setOnClickListener(new DrawerClickListener());
		drawerBack2.setOnClickListener(new DrawerClickListener());
		all_out.setOnClickListener(new DrawerClickListener());
		all_caroutyear.setOnClickListener(new DrawerClickListener());
		yes.setOnClickListener(new DrawerClickListener());
		no.setOnClickListener(new DrawerClickListener());
		all_year.setOnClickListener(new DrawerClickListener());
		all_kind.setOnClickListener(new DrawerClickListener());
		all_brand.setOnClickListener(new DrawerClickListener());
		sort_tv_default.setOnClickListener(new DrawerClickListener());
		sort_tv1.setOnClickListener(new DrawerClickListener());
		sort_tv2.setOnClickListener(new DrawerClickListener());
		sort_tv3.setOnClickListener(new DrawerClickListener());
		sort_tv4.setOnClickListener(new DrawerClickListener());
		sort_tv4.setOnClickListener(new DrawerClickListener());
		sort_tv4.setOnClickListener(new DrawerClickListener());
		sort_tv4.setOnClickListener(new DrawerClickListener());
	}

	// Handles the buttons inside the two drawers. Most choices write their field, close the drawer
	// and reload the list from page 1 through updateGoodsListData.
	class DrawerClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				closeDrawerView();
				break;
			case R.id.all_kind:
				// All categories: clears kindid, kindname and alias, and clears the brand when it
				// was set together with a category name.
				if (!TextUtils.isEmpty(kindname) && !TextUtils.isEmpty(brand)) {
					brand = "";
					brand_tv.setTextColor(getResources().getColor(R.color.main_text_gray_color));
					brand_tv.setText("品牌");
					brand_tv2.setTextColor(getResources().getColor(R.color.main_text_gray_color));
					brand_tv2.setText("品牌");
				}
				allKind = true;
				kindid = "";
				kindname = "";
				if (!TextUtils.isEmpty(alias)) {
					alias = "";
				}
				closeDrawerView();
				updateGoodsListData(isChild,childName,allKind, allBrand);
				break;
			case R.id.all_brand:
				allBrand = true;
				brand = "";
				closeDrawerView();
				updateGoodsListData(isChild,childName,allKind, allBrand);
				break;
			case R.id.sort_tv_default:
				// Sort options: default sends norder 0 and porder 0. sort_tv1 and sort_tv2 set
				// porder to 1 and 2. sort_tv3 and sort_tv4 set norder to 1 and 2. Both values go
				// to getAutoPartsList with the other filters.
				if (map == null) {
					map = new HashMap<String, String>();
				}
				map.put("1", "1");
				MobclickAgent.onEventValue(GoodsListActivity.this, "filter_rank_insideclick",map, 0);
				setDefaultBg(sort_tv_default);
				norder = 0;
				porder = 0;
				closeDrawerView();
				updateGoodsListData(isChild,childName,allKind, allBrand);
				break;
			case R.id.sort_tv1:
				if (map == null) {
					map = new HashMap<String, String>();
				}
				map.put("2", "2");
				MobclickAgent.onEventValue(GoodsListActivity.this, "filter_rank_insideclick",map, 0);
				setDefaultBg(sort_tv1);
				norder = 0;
				porder = 1;
				closeDrawerView();
				updateGoodsListData(isChild,childName,allKind, allBrand);
				break;
			case R.id.sort_tv2:
				if (map == null) {
					map = new HashMap<String, String>();
				}
				map.put("3", "3");
				MobclickAgent.onEventValue(GoodsListActivity.this, "filter_rank_insideclick",map, 0);
				setDefaultBg(sort_tv2);
				norder = 0;
				porder = 2;
				closeDrawerView();
				updateGoodsListData(isChild,childName,allKind, allBrand);
				break;
			case R.id.sort_tv3:
				if (map == null) {
					map = new HashMap<String, String>();
				}
				map.put("4", "4");
				MobclickAgent.onEventValue(GoodsListActivity.this, "filter_rank_insideclick",map, 0);
				setDefaultBg(sort_tv3);
				norder = 1;
				porder = 0;
				closeDrawerView();
				updateGoodsListData(isChild,childName,allKind, allBrand);
				break;
			case R.id.sort_tv4:
				if (map == null) {
					map = new HashMap<String, String>();
				}
				map.put("5", "5");
				MobclickAgent.onEventValue(GoodsListActivity.this, "filter_rank_insideclick",map, 0);
				setDefaultBg(sort_tv4);
				norder = 2;
				porder = 0;
				closeDrawerView();
				updateGoodsListData(isChild,childName,allKind, allBrand);
				break;
			case R.id.yes:
				// Confirms the attribute filters collected in para and reloads.
				closeDrawerView();
				updateGoodsListData(isChild,childName,allKind, allBrand);
				break;
			case R.id.no:
				// Resets attribute filters: clears para and rebuilds the filter views. The rebuild
				// also gives para a new empty list and collapses every group.
				if (para != null && para.size() > 0) {
					para.clear();
				}
				addChildView(filterBeanList);
				break;
			case R.id.back2:
				closeDrawerView2();
				break;
			// Displacement options are reused from outList when they were loaded for the current
			// carid and the list is not empty. Otherwise they are requested with code 600 for
			// carid. isAddBean is set so the reply pads the new list.
			case R.id.all_out:
				outYearType = 0;
				allOutYearList = outList;
				boolean carIdFlag = carid.equals(tempCarid);
				boolean allOutYearFlag = allOutYearList != null ? true : false;
				carIdFlag &= allOutYearFlag;
				if(carIdFlag && allOutYearList.size()>0){
					showPopUp(all_out);
				} else {
					isAddBean = true;
					if (!ProgressDialogs.isShow()) {
						ProgressDialogs.commonDialog(mContext);
					}
					ConnUtil.getCarInfo(UserInfoManager.getInstance(mContext).getUserid(), MainManager.getInstance(mContext).getPushindex(), 
							carid, messageHandler, 600);
				}
				break;
			case R.id.all_year:
				outYearType = 1;
				allOutYearList = yearList;
				// Year options depend on the chosen displacement. They are reused when
				// selectedOutId matches the id they were loaded for, and otherwise fetched with
				// code 600 for selectedOutId. This button starts disabled and is enabled only
				// after a displacement pick sets selectedOutId.
				boolean selectedOutIdFlag = selectedOutId.equals(tempSelectedOutId);
				boolean allOutYearFlag1 = allOutYearList != null ? true : false;
				selectedOutIdFlag &= allOutYearFlag1;
				
				if(selectedOutIdFlag && allOutYearList.size()>0){
					showPopUp(all_year);
				} else {
					isAddBean = true;
					tempSelectedOutId = selectedOutId;
					if (!ProgressDialogs.isShow()) {
						ProgressDialogs.commonDialog(mContext);
					}
					ConnUtil.getCarInfo(UserInfoManager.getInstance(mContext).getUserid(), MainManager.getInstance(mContext).getPushindex(), 
							selectedOutId, messageHandler, 600);
				}
				break;
			// All displacements/years. It first shows brand and series on the label. Without a
			// pick, it closes the second drawer, closes the first 500 ms later, and reloads 50 ms
			// after that.
			case R.id.all_caroutyear:
				label_text.setText(carbrand + " " + carseries);
				if (TextUtils.isEmpty(selectedOutId) && TextUtils.isEmpty(selectedYearId)) {
					closeDrawerView2();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							closeDrawerView();
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									updateGoodsListData(isChild,childName,allKind, allBrand);
								}
							}, 50);
						}
					 }, 500);
					
				} else {
					// With a pick, only the displacement name is applied as carout; caryear is
					// emptied, so a picked year is not sent from this button.
					carout = selectedOut;
					caryear = "";
					closeDrawerView2();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							closeDrawerView();
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									updateGoodsListData(isChild,childName,allKind, allBrand);
								}
							}, 50);
						}
					 }, 500);
				}
				break;
			default:
				break;
			}
		}
	}

	// Resets all five sort options to the unselected colours and then highlights the given one, so
	// exactly one shows as chosen.
	public void setDefaultBg(TextView defautTv) {
		
		int transparency = mContext.getResources().getColor(R.color.backcolor_transparency);
		int gray3 = mContext.getResources().getColor(R.color.main_text_gray_color);
		int red1 = mContext.getResources().getColor(R.color.main_red_color);
		int white = mContext.getResources().getColor(R.color.white);
		
		sort_tv_default.setBackgroundColor(transparency);
		sort_tv_default.setTextColor(gray3);

		sort_tv1.setBackgroundColor(transparency);
		sort_tv1.setTextColor(gray3);

		sort_tv2.setBackgroundColor(transparency);
		sort_tv2.setTextColor(gray3);

		sort_tv3.setBackgroundColor(transparency);
		sort_tv3.setTextColor(gray3);

		sort_tv4.setBackgroundColor(transparency);
		sort_tv4.setTextColor(gray3);

		// selected btn style
		defautTv.setBackgroundColor(red1);
		defautTv.setTextColor(white);
	}

	// Grid adapter for the displacement/year popup, backed by allOutYearList. Placeholder entries
	// with id -1 show as blank cells.
	public class AllOutYearAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;

		public AllOutYearAdapter(Context context) {
			this.context = context;
			this.mInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// A null list and an empty list both give zero cells.
			return allOutYearList != null
					&& allOutYearList.size() > 0 ? allOutYearList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return allOutYearList != null
					&& allOutYearList.size() > 0 ? allOutYearList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.drawer_brand_grid_item, null);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (allOutYearList != null && allOutYearList.size() > 0) {
				holder.tv.setText(StringUtil.ToDBC(allOutYearList.get(position).getName()));
				holder.tv.setTag(Integer.valueOf(position));
				holder.tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Blank padding cells carry id -1 and do nothing when tapped.
						if(!allOutYearList.get(position).getId().equals("-1")){
							// outYearType 0 is the displacement popup: a pick is stored, enables
							// the year button and shows the choice in red.
							if (outYearType == 0) {
								all_year.setEnabled(true);
								all_out_line.setVisibility(View.VISIBLE);
								all_year.setBackgroundColor(getResources().getColor(R.color.backcolor));
								selectedOutId = allOutYearList.get(position).getId();
								selectedOut = allOutYearList.get(position).getName();
								popupWindow.dismiss();
								if (!TextUtils.isEmpty(selectedOut)) {
									all_out_text.setTextColor(getResources().getColor(R.color.main_text_red_color));
									all_out_text.setText(selectedOut);
								}
							} else if (outYearType == 1) {
								// outYearType 1 is the year popup: the year pick is stored and
								// shown in red.
								selectedYearId = allOutYearList.get(position).getId();
								selectedYear = allOutYearList.get(position).getName();
								popupWindow.dismiss();
								if (!TextUtils.isEmpty(selectedYear)) {
									all_year_text.setTextColor(getResources().getColor(R.color.main_text_red_color));
									all_year_text.setText(selectedYear);
								}
							}
							// Reloads the displacement-year rows filtered by selectedOutId and
							// selectedYearId, which replaces the rows in the second drawer.
							loadDrawerData(4);
						}
					}
				});
			}
			return convertView;
		}
	}

	// Three-column grid of car series for the chosen brand, shown in the first drawer after
	// loadDrawerData(5) succeeds. clickPosition marks the highlighted cell.
	public class Car_series_adapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;

		public Car_series_adapter(Context context) {
			this.context = context;
			this.mInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return carseriesList != null && carseriesList.size() > 0 ? carseriesList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return carseriesList != null && carseriesList.size() > 0 ? carseriesList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CategoryViewHolder holder;
			if (convertView == null) {
				holder = new CategoryViewHolder();
				convertView = mInflater
						.inflate(R.layout.drawer_brand_grid_item, null);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_item);
				convertView.setTag(holder);
			} else {
				holder = (CategoryViewHolder) convertView.getTag();
			}
			if (carseriesList != null && carseriesList.size() >0){
			holder.tv.setText(StringUtil.ToDBC(carseriesList.get(position).getName()));
			holder.tv.setTag(carseriesList.get(position).getId());
			// Padding cells have empty names and get no click listener; setting null also clears
			// any listener left on a recycled view.
			if(!carseriesList.get(position).getName().equals("")){
				holder.tv.setOnClickListener(new OnClickListener() {
	
						@Override
						public void onClick(View v) {
							// A series pick switches carid to the series id and updates the label,
							// but it does not reload the goods list. When isSelectAll is set, it
							// goes on to fetch the series' displacement-year rows.
							carid = carseriesList.get(position).getId();
							carseries = carseriesList.get(position).getName();
							label_text.setText(carbrand + " " + carseries);
							clickPosition = position;
							notifyDataSetChanged();
							if(isSelectAll){
								loadDrawerData(4);
							}
						}
					});
				} else {
					holder.tv.setOnClickListener(null);
				}
				// The highlight is recomputed on every bind because cell views are recycled.
				if(clickPosition == position){
					holder.tv.setBackgroundColor(context.getResources().getColor(R.color.main_red_color));
					holder.tv.setTextColor(context.getResources().getColor(R.color.white));
				}else{
					holder.tv.setBackgroundColor(context.getResources().getColor(R.color.backcolor_transparency));
					holder.tv.setTextColor(context.getResources().getColor(R.color.main_text_gray_color));
				}
			}			
			return convertView;
		}
	}

	// Rows of brand, series, displacement and year for the current car, shown in the second drawer
	// after reply 400.
	public class YearOutAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;

		public YearOutAdapter(Context context) {
			this.context = context;
			this.mInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return cyoList != null && cyoList.size() > 0 ? cyoList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return cyoList != null && cyoList.size() > 0 ? cyoList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CYOViewHolder holder;
			if (convertView == null) {
				holder = new CYOViewHolder();
				convertView = mInflater
						.inflate(R.layout.drawer_brand_grid_item, null);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_item);
				convertView.setTag(holder);
			} else {
				holder = (CYOViewHolder) convertView.getTag();
			}
			if (cyoList != null && cyoList.size() > 0) {
				holder.tv.setGravity(Gravity.CENTER_VERTICAL
						| Gravity.LEFT);
				holder.tv.setPadding(StringUtil.dip2px(mContext, 11), 0, 0, 0);
				holder.tv.setText(StringUtil.ToDBC(carbrand + " " + carseries + " "
						+ cyoList.get(position).getOut()+ " "
						+ cyoList.get(position).getYear()));
				holder.tv.setTag(Integer.valueOf(position));
				holder.tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Applies the row as the vehicle filter and shows it in the label. It then
						// closes the second drawer and, 500 ms later, closes the first and reloads
						// from page 1.
						String out = cyoList.get(position).getOut();
						String year = cyoList.get(position).getYear();
						carout = out;
						caryear = year;
						selected.setVisibility(View.GONE);
						label_layout.setVisibility(View.VISIBLE);
						label_text.setText(carbrand + " " + carseries + " "
								+ carout + " " + caryear);
						closeDrawerView2();
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								closeDrawerView();
								updateGoodsListData(isChild,childName,allKind, allBrand);
							}
						}, 500);
					}

				});
			}
			return convertView;
		}
	}

	// Shows the displacement/year grid as a drop-down under the tapped button. A new adapter and
	// popup are created each time. The adapter reads allOutYearList, which the caller points at
	// the right list beforehand.
	private void showPopUp(View v){
		
		ViewGroup vg = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.popup_outyear, null);
		
		GridView gv = (GridView) vg.findViewById(R.id.all_outyear_gv);
		View emp_view = vg.findViewById(R.id.emp_view);
		allOutYearAdapter = new AllOutYearAdapter(mContext);
		gv.setAdapter(allOutYearAdapter);
		
		popupWindow = new PopupWindow();
		popupWindow.setContentView(vg);
		// The width follows the displacement/year row so the grid lines up under it.
		popupWindow.setWidth(all_out_year.getWidth());
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so outside touches can dismiss the focusable popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(v);
		emp_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}
	
	// Opens or fills a drawer panel by index: 0 categories, 1 brands, 2 attribute filters, 3 sort,
	// 4 displacement-year rows, 5 car series. Cached data is shown directly where possible.
	// Otherwise a request is sent, and the matching MessageHandler branch opens the drawer when
	// the reply arrives.
	public void loadDrawerData(int index) {
		String uid = UserInfoManager.getInstance(GoodsListActivity.this)
				.getUserid();
		String index1 = MainManager.getInstance(GoodsListActivity.this)
				.getPushindex();
		switch (index) {
		case 0:
			// Cached categories: any expanded row is collapsed before the panel is shown.
			if (dislist != null && dislist.size() > 0) {
				for (int i = 0; i < dislist.size(); i++) {
					if(dislist.get(i).getSelect()==1){
						dislist.get(i).setSelect(0);
						kindAdapter.notifyDataSetChanged();
					}
				}
				showDrawerView(car_kind, "分类");
			} else {
				if (!ProgressDialogs.isShow()) {
					ProgressDialogs.commonDialog(GoodsListActivity.this);
				}
				ConnUtil.getAutoPartsKind("main/getAutoPartsKind", uid, index1,
						null, type, messageHandler, 200);
			}
			break;

		case 1:
			// Brands depend on the category. Cached brands are reused only when tempKindid, stored
			// by the last brand reply, equals the current kindid.
			if (!TextUtils.isEmpty(tempKindid) && tempKindid.equals(kindid)) {
				if (brandList != null && brandList.size() > 0) {
					showDrawerView(car_brand, "品牌");
				} else {
					if (!ProgressDialogs.isShow()) {
						ProgressDialogs.commonDialog(GoodsListActivity.this);
					}
					ConnUtil.getAutoPartsBrand(uid, index1, kindid, type, alias,hot,
							messageHandler, 300);
				}
			} else {
				if (!ProgressDialogs.isShow()) {
					ProgressDialogs.commonDialog(GoodsListActivity.this);
				}
				// A null kindid is sent as an empty string.
				if(TextUtils.isEmpty(kindid)){
					kindid = "";
				}
				ConnUtil.getAutoPartsBrand(uid, index1, kindid, type, alias,hot,
						messageHandler, 300);
			}
			break;

		case 2:
			showDrawerView(car_screen, "筛选");
			break;

		case 3:
			showDrawerView(car_sort, "排序");
			break;

		case 4:
			// Remembers which car these rows belong to; the all_out button compares carid against
			// it.
			tempCarid = carid;
			if (!ProgressDialogs.isShow()) {
				ProgressDialogs.commonDialog(GoodsListActivity.this);
			}
			ConnUtil.getCarYearOut(uid, index1, carid,
					selectedOutId, selectedYearId, messageHandler, 400);
			break;

		case 5:
			// isAddSeriesBean lets reply 700 pad the new series list once.
			tempCarid = carid;
			isAddSeriesBean = true;
			if (!ProgressDialogs.isShow()) {
				ProgressDialogs.commonDialog(GoodsListActivity.this);
			}
			ConnUtil.getCarModel(UserInfoManager.getInstance(mContext).getUserid(),
					MainManager.getInstance(mContext).getPushindex(), carid,3,0, messageHandler, 700);
			break;
		default:
			break;
		}
	}

	// Shows one panel of the first drawer and hides the others; passing null selects the car
	// series panel. It then opens the first drawer with the given title.
	public void showDrawerView(LinearLayout ll, String title) {
		drawerTitle.setText(title);
		if (ll != null) {
			car_kind.setVisibility(View.GONE);
			car_brand.setVisibility(View.GONE);
			car_screen.setVisibility(View.GONE);
			car_sort.setVisibility(View.GONE);
			car_outyear.setVisibility(View.GONE);
			car_series.setVisibility(View.GONE);
			ll.setVisibility(View.VISIBLE);
		} else {
			car_kind.setVisibility(View.GONE);
			car_brand.setVisibility(View.GONE);
			car_screen.setVisibility(View.GONE);
			car_sort.setVisibility(View.GONE);
			car_outyear.setVisibility(View.GONE);
			car_series.setVisibility(View.VISIBLE);
		}

		drawerLayout.openDrawer(rightLayout);
	}

	// Opens the second drawer with the displacement-year list.
	public void showDrawerView2(String title) {
		drawerTitle2.setText(title);
		car_outyear.setVisibility(View.VISIBLE);
		drawerLayout.openDrawer(rightLayout2);
	}

	// Shows the loading dialog before closing; onDrawerClosed or the next reply dismisses it.
	public void closeDrawerView() {
		if (!ProgressDialogs.isShowings()) {
			ProgressDialogs.commonDialog(mContext);
		}
		drawerLayout.closeDrawer(rightLayout);
	}

	public void closeDrawerView2() {
		if (!ProgressDialogs.isShowings()) {
			ProgressDialogs.commonDialog(mContext);
		}
		drawerLayout.closeDrawer(rightLayout2);
	}

	private static class ViewHolder {
		TextView tv;
	}

	private static class CategoryViewHolder {
		TextView tv;
	}

	private static class CYOViewHolder {
		TextView tv;
	}

	// Category list adapter. A row whose select flag is 1 expands to show its sub-categories, and
	// its first sub-row also shows an all link that picks the parent category. Thumbnails load
	// through Volley's NetworkImageView on the application's request queue.
	public class FiltrateOtherImageAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context ctx;

		private ArrayList<Displacement> dislist;
		private ImageLoader imageLoader;

		public FiltrateOtherImageAdapter(Context context,
				ArrayList<Displacement> dislist, int state) {
			this.ctx = context;
			inflater = LayoutInflater.from(context);
			this.dislist = dislist;
			// Creates the application-wide request queue on first use.
			if (MyApplication.mQueue == null) {
				MyApplication.mQueue = Volley.newRequestQueue(context);
			}
			this.imageLoader = new ImageLoader(MyApplication.mQueue,
					new UrlBitmapCache());
		}

		@Override
		public int getCount() {
			return dislist.size();
		}

		@Override
		public Object getItem(int position) {
			return dislist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolders holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.filtrate_item, null);
				holder = new ViewHolders();
				holder.goods_image = (NetworkImageView) convertView
						.findViewById(R.id.goods_image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.item_name_layout = (LinearLayout) convertView
						.findViewById(R.id.item_name_layout);
				holder.brand_layout = (LinearLayout) convertView
						.findViewById(R.id.brand_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolders) convertView.getTag();
			}

			Displacement ds = dislist.get(position);
			if(ds.getSelect()==1){
				holder.brand_layout.setVisibility(View.VISIBLE);
				
				if(ds.getYearlist()!=null){
					// Sub-rows are rebuilt on each bind because the row view may be recycled from
					// another category.
					holder.brand_layout.removeAllViews();
					holder.brand_layout.setBackgroundColor(ctx.getResources().getColor(R.color.backcolor_transparency));
					for (int i = 0; i < ds.getYearlist().size(); i++) {
						View view = inflater.inflate(R.layout.drawer_brand_kind_item, null);
						View line =view.findViewById(R.id.kind_fill_line);
						TextView all = (TextView) view.findViewById(R.id.all);
						TextView name = (TextView) view.findViewById(R.id.name);
						name.setText(ds.getYearlist().get(i).getName());
						all.setOnClickListener(new onAllClickListener(ds,i));
						name.setOnClickListener(new onAllClickListener(ds,i));
						// Only the first sub-row shows the all link and its divider.
						if (i == 0) {
							line.setVisibility(View.VISIBLE);
							all.setVisibility(View.VISIBLE);
						} else {
							line.setVisibility(View.GONE);
							all.setVisibility(View.GONE);
						}
						
						holder.brand_layout.addView(view);
					}
				}
			} else {
				holder.brand_layout.setVisibility(View.GONE);
			}

			holder.name.setText(ds.getName());
			
			
				// 图片下载
				holder.goods_image.setDefaultImageResId(R.drawable.not_loading);
				holder.goods_image.setErrorImageResId(R.drawable.not_loading);
				holder.goods_image.setScaleType(ImageView.ScaleType.FIT_XY);
				// If setting the image URL throws, an empty URL is set instead so the default
				// image stays.
				try {
					holder.goods_image.setImageUrl(ds.getImageUrl(), this.imageLoader);
				} catch (Exception e) {
					holder.goods_image.setImageUrl("", this.imageLoader);
				}
			

			return convertView;
		}
		/**
		 * Click target for the all link and the sub-category names of one category row; pos is the
		 * sub-category index.
		 */
		class onAllClickListener implements OnClickListener{

			private Displacement ds;
			private int pos;
			
			onAllClickListener(Displacement ds,int pos){
				this.pos = pos;
				this.ds = ds;
			}
			@Override
			public void onClick(View v) {
				allKind = false;
				// The all link picks the parent category and clears isChild. A name picks that
				// sub-category: its id goes into kindid and its name into childName, while
				// kindname keeps the name last set.
				if(v.getId() == R.id.all){
					isChild = false;
					kindid = ds.getId();
					kindname = ds.getName();
				}else{
					if(v.getId() == R.id.name){
						isChild = true;
						kindid = ds.getYearlist().get(pos).getId();
						childName = ds.getYearlist().get(pos).getName();
					}
				}
				if (!TextUtils.isEmpty(alias)) {
					alias = "";
				}
				if (!TextUtils.isEmpty(kindname) && !TextUtils.isEmpty(brand)) {
					brand = "";
					brand_tv.setTextColor(getResources().getColor(R.color.main_text_gray_color));
					brand_tv.setText("品牌");
					brand_tv2.setTextColor(getResources().getColor(R.color.main_text_gray_color));
					brand_tv2.setText("品牌");
				}
				closeDrawerView();
				updateGoodsListData(isChild,childName,allKind, allBrand);
			}
			
		}
		
		public class ViewHolders {
			TextView name;
			LinearLayout item_name_layout, brand_layout;
			NetworkImageView goods_image;
		}

	}

	// Replaces brandList with a copy of each brand plus a side-bar sort letter. The letter is the
	// upper-cased first letter of the name's pinyin, or # if that letter is not A to Z. Example: a
	// name whose pinyin starts with b gets B.
	@SuppressLint("DefaultLocale")
	private void filledData(List<SimpleBean> list) {
		brandList = new ArrayList<SimpleBean>();
		for (int i = 0; i < list.size(); i++) {
			SimpleBean sortModel = new SimpleBean();
			sortModel.setId(list.get(i).getId());
			sortModel.setName(list.get(i).getName());
			sortModel.setPic(list.get(i).getPic());
			String pinyin = characterParser.getSelling(list.get(i).getName());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			brandList.add(sortModel);
		}
	}

	// Handles results from the cart (200), vehicle picker (500) and search (800) screens.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 200) {
			// Logged in: the returned count is stored, and onResume, which runs after this,
			// displays it. Logged out: the local cart count is shown at once.
			if ((UserInfoManager.getInstance(mContext).getbLogin())) {
				if (data != null) {
					cartnum = data.getIntExtra("count", 0);
				}
			} else {
				setShoppingcount();
			}
		}
		// Vehicle picker result: when both brand and series come back, the new car is shown and
		// the list reloads; otherwise only the fields change.
		if (requestCode == 500 && resultCode == RESULT_OK) {
			carid = data.getStringExtra("carid");
			carbrand = data.getStringExtra("carbrand");
			carseries = data.getStringExtra("carseries");
			if (!TextUtils.isEmpty(carbrand) && !TextUtils.isEmpty(carseries)) {
				selected.setVisibility(View.GONE);
				label_layout.setVisibility(View.VISIBLE);
				label_text.setText(carbrand + " " + carseries);
				updateGoodsListData(isChild,childName,allKind, allBrand);
			}
		}

		// Search result: the new key replaces the old one and the list reloads.
		if (requestCode == 800 && resultCode == RESULT_OK && data != null) {
			key = data.getStringExtra("search_key");
			edit_text.setText(key);
			updateGoodsListData(isChild,childName,allKind, allBrand);
		}

	}

	// Shows the cart badge: the last server cartnum when logged in, otherwise the locally stored
	// cart count. A count of zero or less hides the badge.
	public void setShoppingcount() {
		if ((UserInfoManager.getInstance(mContext).getbLogin())) {
			if (cartnum > 0) {
				shopcat_count.setText(StringUtil.setShopCartCount(cartnum + ""));
				shopcat_count.setVisibility(View.VISIBLE);
			} else {
				shopcat_count.setVisibility(View.GONE);
			}
		} else {
			if (cartsupport.getAllShoppingCartCount() > 0) {
				shopcat_count
						.setText(StringUtil.setShopCartCount(cartsupport
								.getAllShoppingCartCount() + ""));
				shopcat_count.setVisibility(View.VISIBLE);
			} else {
				shopcat_count.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected void onResume() {
		setShoppingcount();
		MobclickAgent.onResume(mContext);
		super.onResume();
	}

	// Same badge update, except that the logged-in count comes from MainManager instead of
	// cartnum.
	public void setShoppingCount() {
		if ((UserInfoManager.getInstance(mContext).getbLogin())) {
			if (MainManager.getInstance(mContext).getCartnum() > 0) {
				shopcat_count.setText(StringUtil.setShopCartCount(MainManager
						.getInstance(mContext).getCartnum() + ""));
				shopcat_count.setVisibility(View.VISIBLE);
			} else {
				shopcat_count.setVisibility(View.GONE);
			}
		} else {
			if (cartsupport.getAllShoppingCartCount() > 0) {
				shopcat_count
						.setText(StringUtil.setShopCartCount(cartsupport
								.getAllShoppingCartCount() + ""));
				shopcat_count.setVisibility(View.VISIBLE);
			} else {
				shopcat_count.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	// Handles the header, pinned menu bar and top bar buttons. Taps are ignored while isOnClick is
	// false during a parts list request.
	class MainclickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
		if(isOnClick){
			switch (v.getId()) {
			case R.id.selected_layout: // 点击型号分类
				MobclickAgent.onEvent(GoodsListActivity.this, "filter_type");
				// Vehicle selector, three cases. With car id, brand and series set, it resets the
				// displacement and year picks and loads the rows for the car. With car id and
				// brand only, it loads the series grid. Otherwise it opens the vehicle picker with
				// request code 500.
				if (!TextUtils.isEmpty(carid) && (!TextUtils.isEmpty(carbrand)&!TextUtils.isEmpty(carseries))) {
					all_year.setEnabled(false);
					all_out_line.setVisibility(View.GONE);
					all_year.setBackgroundColor(getResources().getColor(R.color.backcolor_gray));
					all_out_text.setTextColor(getResources().getColor(R.color.main_text_gray_color));
					all_year_text.setTextColor(getResources().getColor(R.color.main_text_gray_color));
					all_out_text.setText("全部排量");
					all_year_text.setText("全部年款");
					carout = "";
					caryear = "";
					selectedOut = "";
					selectedYear = "";
					selectedOutId = null;
					selectedYearId = null;
					if (allOutYearList != null && allOutYearList.size() > 0) {
						allOutYearList.clear();
					}
					loadDrawerData(4);
				}else if(!TextUtils.isEmpty(carbrand) && !TextUtils.isEmpty(carid)){
					loadDrawerData(5);
				}else{
					Intent intent = new Intent(mContext,MotorcycleTypeActivity.class);
					intent.putExtra("main_or_list", 1);
					intent.putExtra("type", type);
					startActivityForResult(intent,500);
				}
				break;
			case R.id.back:
				finish();
				break;

			case R.id.brand_layout:
				MobclickAgent.onEvent(GoodsListActivity.this, "filter_brand");
				loadDrawerData(1);
				break;
			case R.id.kind_layout:
				MobclickAgent.onEvent(GoodsListActivity.this, "filter_kind");
				loadDrawerData(0);
				break;
			case R.id.screen_layout:
				loadDrawerData(2);
				break;
			case R.id.sort_layout:
				MobclickAgent.onEvent(GoodsListActivity.this, "filter_rank");
				loadDrawerData(3);
				break;
			// Removes the vehicle filter and reloads; category, brand, attribute filters and sort
			// are kept.
			case R.id.delete:
				isSelectAll = false;
				carid = "";
				carbrand = "";
				carseries = "";
				carout = "";
				caryear = "";
				label_layout.setVisibility(View.GONE);
				selected.setVisibility(View.VISIBLE);
				updateGoodsListData(isChild,childName,allKind, allBrand);
				break;
			case R.id.search_layout:
				Intent intent = new Intent(mContext, SearchActivity.class);
				startActivityForResult(intent, 800);
				break;
			case R.id.top_btn:
				// Scrolls to the top and hides the button 500 ms later.
				if (goodslist != null && (list_gd != null & list_gd.size() > 0)) {
					goodslist.setSelection(0);
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							top_btn.setVisibility(View.GONE);
						}
					}, 500);
				}
				break;
				
			default:
				break;
			}
		}
		}

	}

	// Starts again from page 1 with the current filters: empties the goods, shows the footer
	// spinner, rebuilds the category breadcrumb and updates the kind and brand labels, then calls
	// loadListData. The parameters shadow the fields of the same names, and every caller shown
	// passes those fields.
	public void updateGoodsListData(boolean isChild,String childName,boolean allKind,boolean allBrand) {
		page = 1;
		list_gd.clear();
		//设置尾部是否显示
		goodsAdapter.notifyDataSetChanged();
		list_footer.setVisibility(View.VISIBLE);
		list_foot_progress.setVisibility(View.VISIBLE);
		// The breadcrumb and category labels apply only to types 1, 2 and 3; for other types, list
		// keeps whatever it held.
		if(type == 1 || type ==2 || type ==3){
			if (!TextUtils.isEmpty(kindname)) {
				kind_tv.setTextColor(getResources().getColor(R.color.main_text_red_color));
				kind_tv.setText(kindname);
				kind_tv2.setTextColor(getResources().getColor(R.color.main_text_red_color));
				kind_tv2.setText(kindname);
			}
			if(type==1){
				tempStr = "事故件";
			}else if(type==2){
				tempStr = "通用件";
			}else if(type==3){
				tempStr = "全车件";
			}
			// Breadcrumb rows, each a map with the key kind. The first row is the type name, then
			// the category when one is chosen without an alias, then the sub-category name when
			// one was picked. Example: type 2 with a category and no sub-category gives two rows.
			list = new ArrayList<Map<String, String>>();
			Map<String,String> maps = new HashMap<String, String>();
			maps.put("kind", tempStr);
			list.add(maps);
			if (!allKind) {
				if (!TextUtils.isEmpty(kindname)) {
					if(TextUtils.isEmpty(alias)){
						Map<String,String> maps1 = new HashMap<String, String>();
						maps1.put("kind", kindname);
						list.add(maps1);
					}
				}
				if (isChilds) {
					if(isChild){
						if (!TextUtils.isEmpty(childName)) {
							Map<String,String> maps1 = new HashMap<String, String>();
							maps1.put("kind", childName);
							list.add(maps1);
							kind_tv.setTextColor(getResources().getColor(R.color.main_text_red_color));
							kind_tv.setText(childName);
							kind_tv2.setTextColor(getResources().getColor(R.color.main_text_red_color));
							kind_tv2.setText(childName);
						}
					}else{
						if (!TextUtils.isEmpty(kindname)) {
							kind_tv.setTextColor(getResources().getColor(R.color.main_text_red_color));
							kind_tv.setText(kindname);
							kind_tv2.setTextColor(getResources().getColor(R.color.main_text_red_color));
							kind_tv2.setText(kindname);
						}
					}
				}else{
					if (!TextUtils.isEmpty(kindname)) {
						kind_tv.setTextColor(getResources().getColor(R.color.main_text_red_color));
						kind_tv.setText(kindname);
						kind_tv2.setTextColor(getResources().getColor(R.color.main_text_red_color));
						kind_tv2.setText(kindname);
					}
				}
			} else {
				kind_tv.setTextColor(getResources().getColor(R.color.main_text_gray_color));
				kind_tv.setText("分类");
				kind_tv2.setTextColor(getResources().getColor(R.color.main_text_gray_color));
				kind_tv2.setText("分类");
			}
		}
		// Brand label: red with the brand name when one is set, grey default text when all brands
		// is chosen.
		if (!allBrand) {
			if (!TextUtils.isEmpty(brand)) {
				brand_tv.setTextColor(getResources().getColor(R.color.main_text_red_color));
				brand_tv.setText(brand);
				brand_tv2.setTextColor(getResources().getColor(R.color.main_text_red_color));
				brand_tv2.setText(brand);
			}
		} else {
			brand_tv.setTextColor(getResources().getColor(R.color.main_text_gray_color));
			brand_tv.setText("品牌");
			brand_tv2.setTextColor(getResources().getColor(R.color.main_text_gray_color));
			brand_tv2.setText("品牌");
		}
		loadListData(page);
	}

	// Requests one page of goods, with every filter field, 300 ms after the call. The page
	// parameter shadows the field; the reply handler compares and rolls back the field.
	public void loadListData(final int page) {
		if (goodslist.getFooterViewsCount() == 0) {
			goodslist.addFooterView(list_footer);
		}
		
		// Blocks MainclickListener until reply 100 re-enables it.
		isOnClick=false;
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ConnUtil.getAutoPartsList(
						UserInfoManager.getInstance(mContext).getUserid(),
						MainManager.getInstance(mContext).getPushindex(),
						key, tag, type, brand,carbrand,carseries,carout,caryear, kindid,alias, list, para,
						norder, porder, page, messageHandler, 100);
			}
		}, 300);
	}

	// Banner sale list counterpart of loadListData, used when type is 10; it leaves isOnClick
	// unchanged.
	public void loadMainListData(final int page) {
		if (goodslist.getFooterViewsCount() == 0) {
			goodslist.addFooterView(list_footer);
		}
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ConnUtil.getSaleAutoList(UserInfoManager.getInstance(mContext)
						.getUserid(),
						MainManager.getInstance(mContext).getPushindex(),
						bannerid,page, 
						messageHandler, 100);
			}
		}, 300);
	}

	// Receives every ConnUtil reply. msg.arg2 is the request code given with the call, and
	// msg.arg1 of 1 marks a reply whose msg.obj holds JSON text. In most branches, any other arg1
	// shows the server error toast.
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			// Any reply dismisses the loading dialog first.
			if (ProgressDialogs.isShowings()) {
				ProgressDialogs.clones();
			}
			// Goods page reply, for both the parts list and the banner sale list.
			if (msg.arg2 == 100) {
				isOnClick = true;
				isLoadingMore = false;
				list_footer.setVisibility(View.GONE);
				list_foot_progress.setVisibility(View.GONE);
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						int status = jsonObject.optInt("status");
						if (status == 1) {
							// Opened with a brand only: after the first good page, the car series
							// drawer opens once.
							if(mainCar){
								loadDrawerData(5);
								mainCar = false;
							}
							// Page 1 replaces the list; later pages append to it.
							if (page == 1) {
								list_gd.clear();
							}
							JSONObject data = jsonObject.getJSONObject("data");
							Log.e("data", "data:" + data);
							// sum is the total count across all pages, and it decides when paging
							// stops.
							num = data.getInt("sum");
							if(type==10){
								ad_title.setText(data.optString("title"));
							}
							cartnum = data.optInt("cartnum");
							setShoppingcount();
							JSONArray list = data.getJSONArray("list");
							for (int i = 0; i < list.length(); i++) {
								JSONObject obj = list.getJSONObject(i);
								Goods gd = new Goods();
								gd.setId(obj.optString("id"));
								gd.setName(obj.optString("name"));
								gd.setPrice(obj.optString("price"));
								gd.setSale(obj.optString("sale"));
								gd.setSalename(obj.optString("salename"));
								gd.setPic(obj.optString("pic"));
								gd.setNum(obj.optInt("num"));
								gd.setStockNum(obj.optInt("stockNum"));
								gd.setAutocode(obj.optString("autocode"));
								gd.setPromotion(obj.optInt("promotion"));
								gd.setType(obj.optInt("type"));
								list_gd.add(gd);
							}
							// A non-empty filter array rebuilds filterBeanList and shows both
							// copies of the filter button; otherwise both copies are hidden.
							JSONArray filterList = data.optJSONArray("filter");
							Log.e("", "filterList:" + filterList);
							if(filterList!= null && filterList.length() >0){
								filterBeanList.clear();
								for (int i = 0; i < filterList.length(); i++) {
									JSONObject obj = filterList.getJSONObject(i);
									FilterBean fb  = new FilterBean();
									fb.setName(obj.optString("name"));
									JSONArray valueList = obj.optJSONArray("value");
									ArrayList<ValueBean> values = new ArrayList<ValueBean>();
									for (int j = 0; j < valueList.length(); j++) {
										JSONObject ob = valueList.getJSONObject(j);
										ValueBean vb = new ValueBean();
											vb.setValue(ob.optString("value"));
											values.add(vb);
									}
									fb.setValue(values);
									filterBeanList.add(fb);
								}
								screen_layout.setVisibility(View.VISIBLE);
								screen_layout_line.setVisibility(View.VISIBLE);
								screen_layout2.setVisibility(View.VISIBLE);
								screen_layout_line2.setVisibility(View.VISIBLE);
								
								// The filter views are rebuilt, and their selections dropped, only
								// when kindid differs from the one they were built for. Paging and
								// sort changes therefore keep the chosen filters.
								if (!changeKindid.equals(kindid)) {
									if (para != null && para.size() > 0) {
										para.clear();
									}
									changeKindid = kindid;
									addChildView(filterBeanList);
								}
								
								
							}else{
								screen_layout.setVisibility(View.GONE);
								screen_layout_line.setVisibility(View.GONE);
								screen_layout2.setVisibility(View.GONE);
								screen_layout_line2.setVisibility(View.GONE);
							}
							
							goodsAdapter.notifyDataSetChanged();

							// Once all num goods are loaded the footer is removed, and
							// loadListData adds it back on the next request. Example: num 45 with
							// 45 goods loaded.
							if (list_gd.size() >= num) {
								goodslist.removeFooterView(list_footer);
							}
							// Search results use the second empty-state view and all other lists
							// use the first; a num of 0 shows it.
							if (type != 0 && search_type != 1
									&& search_type != 2 && search_type != 3) {
								if (num != 0) {
									layoutlist_null.setVisibility(View.GONE);
								} else {
									layoutlist_null.setVisibility(View.VISIBLE);
								}

							} else {
								if (num != 0) {
									layoutlist_null2.setVisibility(View.GONE);
								} else {
									layoutlist_null2.setVisibility(View.VISIBLE);
								}
							}
						} else {
							// A failed page moves page back by one so the next scroll asks for it
							// again; a failed page 1 stays at 1.
							if (page > 1) page--;
							Toast.makeText(mContext,	R.string.server_exception_normal, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (page > 1) page--;
						Toast.makeText(mContext,	R.string.server_exception_normal, Toast.LENGTH_LONG).show();
					}
				} else {
					if (page > 1) page--;
					Toast.makeText(mContext, R.string.server_exception_normal,Toast.LENGTH_LONG).show();
				}
			}
			
			// Category reply: rebuilds dislist from fkind, each entry with its skind
			// sub-categories, then opens the category panel.
			if (msg.arg2 == 200) { 
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						int status1 = jsonObject.getInt("status");
						Log.e("", "200:" + status1);
						if (status1 == 1) {
							JSONObject data = jsonObject.getJSONObject("data");
							Log.e("", "data:" + data);
							JSONArray sList = data.getJSONArray("fkind");
							dislist.clear();
							for (int js = 0; js < sList.length(); js++) {
								JSONObject obj = sList.getJSONObject(js);
								Displacement dis = new Displacement();
									dis.setId(obj.getString("id"));
									dis.setName(obj.getString("name"));
									dis.setImageUrl(obj.getString("pic"));
									dis.setIstype(obj.optInt("type"));
								JSONArray skind = obj.getJSONArray("skind");
								ArrayList<Motoyearban> yearlist = null;
								if (skind.length()>0) {
									yearlist = new ArrayList<Motoyearban>();
									for (int is = 0; is < skind.length(); is++) {
										JSONObject objbrand = skind.getJSONObject(is);
										Motoyearban mb = new Motoyearban();
										mb.setId(objbrand.optString("id"));
										mb.setName(objbrand.optString("name"));
										yearlist.add(mb);										
									}
									// whether 1 marks a category with sub-categories and 0 one
									// that applies directly; the kind list click relies on this.
									dis.setWhether(1);
									dis.setYearlist(yearlist);
								}else{
									dis.setWhether(0);
									dis.setYearlist(yearlist);
								}
								dislist.add(dis);
							}
							kindAdapter.notifyDataSetChanged();
							showDrawerView(car_kind, "分类");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext,R.string.server_exception_normal,Toast.LENGTH_LONG).show();
					}
				}
			}
			// Brand reply: status 0 is an error. Otherwise the data is parsed with Gson into FKind
			// and, if it has brands, turned into the sorted brand list.
			if (msg.arg2 == 300) {
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						int status = jsonObject.getInt("status");
						Log.e("", "300:" + status);
						if (status == 0) {
							Toast.makeText(mContext, R.string.server_exception_normal,Toast.LENGTH_LONG).show();
						} else {
							JSONObject json = jsonObject.getJSONObject("data");
							Log.e("", "data:" + json);
							Gson gson = new Gson();
							try {
								if(!TextUtils.isEmpty(json.toString())){
									fKind = gson.fromJson(json.toString(),	FKind.class);
									if (fKind.getFkind() != null && fKind.getFkind().size() > 0) {
										// Marks the brand cache as belonging to the current
										// category, for loadDrawerData case 1.
										tempKindid = kindid;
										brandListview.setVisibility(View.VISIBLE);
										filledData(fKind.getFkind());
										Collections.sort(brandList,	pinyinComparator);
										sortAdapter = new SortAdapter(mContext, brandList,hot);
										brandListview.setAdapter(sortAdapter);
										showDrawerView(car_brand, "品牌");
									}
								}
							} catch (Exception e) {
								if (mContext != null) {
									Toast.makeText(mContext,"服务器数据维护中！", Toast.LENGTH_SHORT).show();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext,R.string.server_exception_normal,Toast.LENGTH_LONG).show();
					}
				} else {
					Log.e("", "????????????");
					Toast.makeText(mContext, R.string.server_exception_normal,Toast.LENGTH_LONG).show();
				}
			}
			// Displacement-year rows reply: replaces cyoList and opens the second drawer titled
			// with brand and series.
			if (msg.arg2 == 400) {
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						int status = jsonObject.getInt("status");
						Log.e("", "400:" + status);
						if (status != 0) {
							JSONObject data = jsonObject.getJSONObject("data");
							Log.e("", "data:" + data);
							JSONArray list = data.getJSONArray("list");
							cyoList = new ArrayList<CarYearOut>();
							for (int i = 0; i < list.length(); i++) {
								JSONObject obj = list.getJSONObject(i);
								CarYearOut cyo = new CarYearOut();
								cyo.setId(obj.getString("id"));
								cyo.setOut(obj.optString("out"));
								cyo.setYear(obj.optString("year"));
								cyoList.add(cyo);
							}
							yearOutAdapter.notifyDataSetChanged();
							showDrawerView2(carbrand + " " + carseries);
						}else {
							Toast.makeText(mContext,R.string.server_exception_normal,Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext,R.string.server_exception_normal,Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(mContext, R.string.server_exception_normal,Toast.LENGTH_LONG).show();
				}
			}
			// Displacement or year options reply; outYearType decides which cache and popup
			// receive it.
			if (msg.arg2 == 600) {
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						int status = jsonObject.getInt("status");
						Log.e("", "status:" + status);
						if (status != 0) {
							JSONObject json = jsonObject.getJSONObject("data");
							Log.e("", "data:" + json);
							JSONArray sList = json.optJSONArray("list");
							allOutYearList = new ArrayList<SimpleBean>();
							if (sList.length() != 0) {
								for (int i = 0; i < sList.length(); i++) {
									JSONObject s = sList.optJSONObject(i);
									SimpleBean sb = new SimpleBean();
									sb.setId(s.optString("id"));
									sb.setName(s.optString("name"));
									allOutYearList.add(sb);
								}
							}
							
							// 补齐空项，使数量为3的倍数
							while(isAddBean){
								// Adds blank id -1 entries until the size is a multiple of three,
								// so the last grid row is full. Example: 7 options get 2 blanks,
								// making 9, and 0 options get none. isAddBean was set by the
								// button that sent the request.
								if (allOutYearList.size()%3==0) {
									isAddBean = false;
								}else{
									SimpleBean sb = new SimpleBean();
									sb.setId("-1");
									sb.setName("");
									allOutYearList.add(sb);
								}
							}
										
							if (outYearType == 0) {
								// The old cache list is cleared and the new list becomes the
								// cache, so later taps reuse it.
								outList.clear();
								outList = allOutYearList;
								showPopUp(all_out);
							} else if(outYearType == 1) {
								yearList.clear();
								yearList = allOutYearList;
								showPopUp(all_year);
							}
						}else {
							Toast.makeText(mContext,R.string.server_exception_normal,Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext,R.string.server_exception_normal,Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(mContext, R.string.server_exception_normal,Toast.LENGTH_LONG).show();
				}
			}
			// Car series reply: replaces carseriesList, pads it the same way as the options list,
			// then opens the series panel titled with the brand.
			if (msg.arg2 == 700) {
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
							if (jsonObject.getInt("status") != 0) {
	                            JSONObject data = jsonObject.getJSONObject("data");
	                            Log.e("", "data:" + data);
	                            JSONArray sList = data.getJSONArray("all");
	                            carseriesList.clear();
	                            for(int js = 0; js<sList.length();js++) {
									JSONObject obj = sList.getJSONObject(js);
									SimpleBean sb = new SimpleBean();
										sb.setId(obj.optString("id"));
										sb.setName(obj.optString("name"));
										carseriesList.add(sb);
								}
	                            // Padding runs only while isAddSeriesBean is set, which
	                            // loadDrawerData(5) does; the adapter is notified once the size is
	                            // a multiple of three.
	                            while(isAddSeriesBean){
									if (carseriesList.size()%3==0) {
										car_series_adapter.notifyDataSetChanged();
										isAddSeriesBean = false;
									}else{
										SimpleBean sb = new SimpleBean();
										sb.setId("-1");
										sb.setName("");
										carseriesList.add(sb);
									}
								}
						        // A null panel selects the series grid in showDrawerView.
						        showDrawerView(null,carbrand);
							} else {
								Toast.makeText(mContext,R.string.server_exception_normal,Toast.LENGTH_LONG).show();
							}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext,R.string.server_exception_normal,Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(mContext, R.string.server_exception_normal,Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	// Resets the filter selection kept in MainManager, clears the request lists and unregisters
	// from MyApplication.listactivity.
	@Override
	protected void onDestroy() {
		MainManager.getInstance(mContext).setFiltrateSelect("");
		MainManager.getInstance(mContext).setFiltrateSelectlist(new ArrayList<>());
		MainManager.getInstance(mContext).setIstype(0);
		if(para!=null&&para.size()>0){
			para.clear();
		}
		if(list!=null&&list.size()>0){
			list.clear();
		}
		
		MyApplication.listactivity.remove(this);
		super.onDestroy();
	}

	// Builds one expandable row per filter group under add_screen: a title, a chip for the chosen
	// value, an arrow icon and a value grid with its own ChildAdapter. The group arrays,
	// valueLists and para are all recreated, so any earlier selection is dropped. A null or empty
	// list leaves the views unchanged.
	@SuppressWarnings("deprecation")
	public void addChildView(ArrayList<FilterBean> filterList) {
		// The chip width and the arrow icons used by isShowTV and the click handlers.
		itemWidth = StringUtil.dip2px(mContext, 88);
		downDrawable = mContext.getResources().getDrawable(R.drawable.refresh_icon_pull);
		upDrawable = mContext.getResources().getDrawable(R.drawable.refresh_icon_push);
		
		if(filterList !=null && filterList.size() >0){
			int size = filterList.size();
			mFilterList = filterList;
			tv_icons = new ImageView[size];
			tempTv = new TextView[size];
			gv_view = new GridView[size];
			isSelectValue = new boolean[size];
			isShow =new boolean [size];
			add_screen.removeAllViews();
			add_screen.setVisibility(View.VISIBLE);
			valueLists.clear();
			para = new ArrayList<Map<String,String>>();
			for (int i = 0; i < size; i++) {
				valueLists.add(filterList.get(i).getValue());
				// Each adapter is bound to group i and reads valueLists at i, so valueLists must
				// be filled for i before the grid asks for items.
				childAdapters = new ChildAdapter(GoodsListActivity.this, i);
				
				View parent = LayoutInflater.from(mContext).inflate(R.layout.add_screen, null);
				TextView tv = (TextView) parent.findViewById(R.id.tv_item);
				View none_line = parent.findViewById(R.id.list_screen_none_line);
				tempTv[i] = (TextView) parent.findViewById(R.id.screen_tv);
				tv_icons[i] = (ImageView) parent.findViewById(R.id.screen_icon);
				gv_view[i] = (GridView) parent.findViewById(R.id.screen_gridview);
				tv.setText(filterList.get(i).getName());
				gv_view[i].setAdapter(childAdapters);
				tv.setTag(i);
				// Title tap: a collapsed group expands. An expanded group with a chosen value
				// removes that value from para and shows the grid again. An expanded group without
				// a value collapses.
				tv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int  index = (Integer) v.getTag();
						if (isShow[index]) {
							if (isSelectValue[index]) {
								isSelectValue[index] = false;
								isShowTV(false,index);
								tv_icons[index].setImageDrawable(downDrawable);
								// 移除该筛选项已选的值
								if (para != null && para.size() > 0) {
									for (int i = 0; i < para.size(); i++) {
										if (para.get(i).get("name").equals(mFilterList.get(index).getName())) {
											para.remove(i);
										}
									}
								}
							} else {
								isShow[index] = false;
								tempTv[index].setVisibility(View.GONE);
								gv_view[index].setVisibility(View.GONE);
							}
						} else {
							isShow[index] = true;
							gv_view[index].setVisibility(View.VISIBLE);	
						}
					}
				});
				tv_icons[i].setTag(i);
				// Arrow tap: works like the title tap, but it never expands a collapsed group.
				tv_icons[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int index = (Integer) v.getTag();
							if (isSelectValue[index]) {
								isSelectValue[index] = false;
								isShowTV(false, index);
								tv_icons[index].setImageDrawable(downDrawable);
								if (para != null && para.size() > 0) {
									for (int i = 0; i < para.size(); i++) {
										if (para.get(i).get("name")
												.equals(mFilterList.get(index).getName())) {
											para.remove(i);
										}
									}
								}
							} else {
								isShow[index] = false;
								tempTv[index].setVisibility(View.GONE);
								gv_view[index].setVisibility(View.GONE);
							}
					}
				});
				// Only the last group shows its bottom divider.
				if (i == size - 1) {
					none_line.setVisibility(View.VISIBLE);
				}
				add_screen.addView(parent);
				childAdapters.notifyDataSetChanged();
			}
			
		}
	}

	// Switches a filter group between its value grid and the chip showing the chosen value. The
	// chip text comes from valuePosition, so the caller must set it before passing true.
	public void isShowTV(boolean isShow,int index){
		tempTv[index].setLayoutParams(new LinearLayout.LayoutParams(itemWidth, StringUtil.dip2px(mContext, 45)));
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tempTv[index].getLayoutParams();
		params.setMargins(StringUtil.dip2px(mContext, 11), StringUtil.dip2px(mContext, 6),0, StringUtil.dip2px(mContext, 9));
		tempTv[index].setLayoutParams(params);
		if (isShow) {
			tempTv[index].setText(valueLists.get(index).get(valuePosition).getValue());
		}
		if (isShow) {
			gv_view[index].setVisibility(View.GONE);
			tempTv[index].setVisibility(View.VISIBLE);
		} else {
			tempTv[index].setVisibility(View.GONE);
			gv_view[index].setVisibility(View.VISIBLE);	
		}
	}
	
	// Grid adapter for the values of one filter group. A tap adds the value to para unless para
	// already has an entry for that group name, then collapses the group to show the chip.
	public class ChildAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;
		private int index;

		public ChildAdapter(Context context, int index) {
			this.index = index;
			this.context = context;
			this.mInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return (valueLists.get(index) != null && valueLists.get(index).size() > 0) ? valueLists.get(index).size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (valueLists.get(index) != null && valueLists.get(index).size() > 0) ? valueLists.get(index).get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final KindViewHolder holder;
			if (convertView == null) {
				holder = new KindViewHolder();
				convertView = mInflater.inflate(R.layout.drawer_screen_grid_item, null);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_item);
				convertView.setTag(holder);
			} else {
				holder = (KindViewHolder) convertView.getTag();
			}
			if (valueLists.get(index) != null && valueLists.get(index).size() > 0) {
				holder.tv.setText(valueLists.get(index).get(position).getValue());
				holder.tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The name and value keys match what the reset handlers look up in para.
						maps = new HashMap<String, String>();
						maps.put("name", mFilterList.get(index).getName());
						maps.put("value", valueLists.get(index).get(position).getValue());
						isAdd = true;
						if (para != null && para.size() > 0) {
							for (int i = 0; i < para.size(); i++) {
								if (para.get(i).get("name").equals(maps.get("name"))) {
									isAdd = false;
									break;
								}
							}
						}
						if (isAdd) {
							para.add(maps);
						}
						// Set before isShowTV reads it for the chip text.
						valuePosition = position;
						isSelectValue[index] = true;
						isShowTV(true,index);
						tv_icons[index].setImageDrawable(upDrawable);
					}
				});
			}
			return convertView;
		}
	}

	private static class KindViewHolder {
		TextView tv;
	}

	// Back closes the second drawer first, then the first, and leaves the screen only when both
	// are closed.
	@Override
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(rightLayout2)) {
			closeDrawerView2();
		}else if (drawerLayout.isDrawerOpen(rightLayout)) {
			closeDrawerView();
		}else {
			super.onBackPressed();
		}
	}

	// Returning true reports every touch that reaches the activity as handled.
	@SuppressLint("Override")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.e("", "-------------------------------------------------------");
		return true;
	}

	
}
