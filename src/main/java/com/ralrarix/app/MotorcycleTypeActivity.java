/*
 * Lets the user pick a motorcycle brand from an alphabetically indexed list, then a model from a
 * grid in a right-hand drawer, and hands the choice to GoodsListActivity. onCreate installs
 * BrandListFragment, which binds its views into this activity's fields and requests the brand
 * list; MessageHandler fills the list and calls setAdapter. Tapping a brand requests its models,
 * unless they are already loaded for that brand. The model reply fills MyAdapter1's grid. Tapping
 * a named cell either returns the choice as the activity result or starts GoodsListActivity, then
 * finishes. Both network replies reach MessageHandler on the main thread, tagged by msg.arg2.
 */
package com.ralrarix.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.adapter.MotoTypeAdapter;
import com.ralrarix.app.bean.MotoTypeBean;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.gson.bean.SimpleBean;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.StringUtil;
import com.ralrarix.app.view.QuickAlphabeticBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all selection state in fields shared by the fragment, the handler and both adapters.
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class MotorcycleTypeActivity extends Activity{

    private String id;
    // Initial text of tv_name, taken from the car_name extra and replaced by the brand name once a
    // brand is tapped.
    private String name;
    private Button back;
    // Read from the intent and passed unchanged into the outgoing GoodsListActivity intent.
    private String kindid,kindname;
    private DrawerLayout drawerLayout;
    private RelativeLayout rightLayout;
    private ScrollView car_type;
    private TextView backTv;
    private GridView gv1;
    // Models of the brand in tempId; null means no model reply has arrived for that brand yet,
    // which forces a new request on the next tap.
    private ArrayList<SimpleBean> sbList = null;
    // The list MyAdapter1 reads; after a model reply it is the same object as sbList.
    private ArrayList<SimpleBean> sbList1 = new ArrayList<SimpleBean>();
    private MyAdapter1 myAdapter1;
    private int clickPosition = -1;
    private  TextView tv_name;
    private MotoTypeAdapter motoListAdapter;
    private List<MotoTypeBean> list;
    private ListView personList;
    private QuickAlphabeticBar alpha;
    // Loop flag for the padding loop in the model branch of handleMessage.
    private boolean gvFlag1 = true;
    // carid, carseries and carbrand are copied into the outgoing intent when a model cell is
    // tapped.
    private String carid;
    private String carseries;
    private String carbrand;
    private MessageHandler messageHandler;
    // Sent both with the model request and in the outgoing intent.
    private int type;
    // Brand id of the last model request; starting empty means the first brand tap always requests
    // models.
    private String tempId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnUtil.settitlebg(this);
        setContentView(R.layout.activity_choice_motocycle);
        
        
        // Falls back to 3 when the caller sets no "type" extra.
        type = getIntent().getIntExtra("type", 3);
        kindid = getIntent().getStringExtra("kindid");
        kindname =getIntent().getStringExtra("kindname");
        
        // Registered in the app-wide activity list; onDestroy removes it again.
        MyApplication.listactivity.add(this);
        
        // Bound to the main looper, so handleMessage runs on the UI thread and may touch views
        // directly.
        Looper looper = Looper.getMainLooper();
    	messageHandler  =  new  MessageHandler(looper);
    	
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        
        // 取消滑动右侧菜单
   		drawerLayout.setFocusableInTouchMode(false);
    	// Remembers the x of each press; on release, closes the drawer when the press started
    	// between 0 and MyApplication.width - 600, e.g. width 1080 gives presses at x 0 to 480.
    	// Returning true consumes every event.
    	drawerLayout.setOnTouchListener( new View.OnTouchListener() {
    			
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					
					case MotionEvent.ACTION_DOWN:
						downX = (int) event.getX();
						break;
					case MotionEvent.ACTION_UP:
						if(downX >= 0  && downX <= MyApplication.width - 600){
						drawerLayout.closeDrawer(rightLayout);
						break;
					}
					
				}

				return true;
				}
			});
        
        rightLayout = (RelativeLayout)findViewById(R.id.right_layout);
        // The fragment is added only on first creation; after a recreation the FragmentManager
        // restores the earlier one.
        if (savedInstanceState == null) {
            selectItem(0);
        }
        // commit() is asynchronous, so the fragment's views are not bound yet here; initView
        // touches only views of the activity layout.
        initView();
    }
    
    
    private int main_or_list=0;//1表示把选择结果返回给调用方
    
    // Called by the brand branch of handleMessage. Binds the brands to personList, links the
    // alphabet bar to the list and installs the brand click handling.
    private void setAdapter(List<MotoTypeBean> list) {
    	
    	main_or_list = getIntent().getIntExtra("main_or_list", 0);
    	
    	motoListAdapter = new MotoTypeAdapter(this, list, alpha);
    	
		personList.setAdapter(motoListAdapter);
		alpha.init(MotorcycleTypeActivity.this);
		alpha.setListView(personList);
		alpha.setHight(alpha.getHeight());
		alpha.setVisibility(View.VISIBLE);
		personList.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,View view, final int position, long id) {
						
						// Analytics event keyed by the 1-based row, e.g. the third row sends "3"
						// -> "3".
						Map<String,String> m = new HashMap<String,String>();
						m.put(String.valueOf(position+1), String.valueOf(position+1));
						MobclickAgent.onEventValue(MotorcycleTypeActivity.this, "car_type", m, 0);	
						
						gvFlag1 = true;
						motoListAdapter.setSelectposition(position);
						MotoTypeBean cb = (MotoTypeBean) motoListAdapter.getItem(position);
						carbrand = cb.getMotoName();
						tv_name.setText(carbrand);
						// If the tap repeats the last requested brand and its models are loaded,
						// the drawer is reopened without a request. Otherwise the brand is
						// remembered, the old models are cleared, and a model request tagged 200
						// is sent.
						boolean equals = tempId.equals(cb.getMotoId());
						if(sbList!=null&equals&&sbList.size()>0){
							car_type.setVisibility(View.VISIBLE);
				      		drawerLayout.openDrawer(rightLayout);
						}else{
							tempId = cb.getMotoId();
							sbList = null;
							ConnUtil.getCarModel (UserInfoManager.getInstance(MotorcycleTypeActivity.this).getUserid(),MainManager.getInstance(MotorcycleTypeActivity.this).getPushindex()  , cb.getMotoId() ,type, 0, messageHandler , 200);
						}
						
				}

		});

		
	}

    @SuppressLint("NewApi")
	private void initView() {

        // Extras from the caller; name becomes the first text of tv_name.
        id = getIntent().getStringExtra("car_id");
        name = getIntent().getStringExtra("car_name");
        
        tv_name = (TextView)findViewById(R.id.tv_name);
        car_type = (ScrollView)findViewById(R.id.car_type);
        backTv = (TextView)findViewById(R.id.back);
        gv1 = (GridView)findViewById(R.id.mygv1);
        myAdapter1 = new MyAdapter1(this);
  		gv1.setAdapter(myAdapter1);
        
        tv_name.setText(name);
        tv_name.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					
					}
				});
        
        // Closes only the drawer and leaves the activity open.
        backTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				drawerLayout.closeDrawer(rightLayout);
			}
		});
        
    }

    // Replaces content_frame with a new BrandListFragment that carries the position as its
    // argument.
    private void selectItem(int position) {

        // update the main content by replacing fragments
        Fragment fragment = new BrandListFragment();
        Bundle args = new Bundle();
        args.putInt(BrandListFragment.ARG_POSITION, position);
        fragment.setArguments(args);

        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
    
    // Inflates the brand list layout, stores its views and a fresh empty list into the host
    // activity's fields, and requests the brand list tagged 100. It casts getActivity(), so it can
    // only be hosted by MotorcycleTypeActivity.
    public static class BrandListFragment extends Fragment {
        public static final String ARG_POSITION = "position";

        public BrandListFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_goodlist, container, false);
            
            getArguments().getInt(ARG_POSITION);
            
            final MotorcycleTypeActivity activity = (MotorcycleTypeActivity) getActivity();
            // A new list each time the view is created; the brand branch of handleMessage clears
            // and fills it.
            activity.list = new ArrayList<MotoTypeBean>();
            activity.back = (Button) rootView.findViewById(R.id.back);
            activity.personList = (ListView) rootView.findViewById(R.id.country_lvcountry);
            activity.alpha = (QuickAlphabeticBar) rootView.findViewById(R.id.fast_scroller);
            final View headView = new View(activity);
    		headView.setBackgroundColor(Color.TRANSPARENT);
            
            activity.back.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						activity.finish();
					}
				});
            
         
            // The reply arrives in handleMessage with arg2 100 and goes on to setAdapter.
            ConnUtil.getAutoPartsKind ("main/getCarBrand", UserInfoManager.getInstance(activity).getUserid(),MainManager.getInstance(activity).getPushindex()
      		  ,activity.messageHandler, 100);
            
            return rootView;
        }
    }
    
    // onResume and onPause report the session to the analytics agent.
    @Override
    public void onResume() { 
       super.onResume(); 
       MobclickAgent.onResume(this); 
    } 
    @Override 
    public void onPause() { 
       super.onPause(); 
       MobclickAgent.onPause(this); 
    }
    
    
    // Dispatches on msg.arg2 as the request tag: 100 for brands, 200 for models. arg1 == 1 marks a
    // successful call, and msg.obj holds the JSON text.
    class MessageHandler extends Handler{

		public MessageHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(final Message msg) {
			// Brand reply: needs status 1. data.index is an array of groups, each with a name and
			// a brand array of id, name and pic. Every brand takes its group's name as sort key,
			// e.g. group "B" with two brands yields two beans keyed "B". A parse error only prints
			// a stack trace.
			if(msg.arg2 == 100){
				if(msg.arg1 == 1){
					
					try{
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						if(jsonObject.getInt("status") == 1){
							JSONArray indexList = jsonObject.getJSONObject("data").getJSONArray("index");
							// Clearing first keeps a repeated reply from duplicating rows.
							list.clear();
							for(int i = 0;i < indexList.length();i++){
								JSONObject obj = indexList.getJSONObject(i);
								
								JSONArray arraylis = obj.getJSONArray("brand");
								
								for(int js = 0;js < arraylis.length();js++){
									MotoTypeBean dis = new MotoTypeBean();
									JSONObject jsonmoto = arraylis.getJSONObject(js);
									dis.setMotoId(jsonmoto.getString("id"));
									dis.setMotoName(jsonmoto.getString("name"));
									dis.setImageUrl(jsonmoto.getString("pic"));
									dis.setSortKey(obj.getString("name"));
									list.add(dis);
								}
								
							}
							setAdapter(list);
						}
					
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
			}
			
			// Model reply: the progress dialog is dismissed first, whatever the outcome. Any
			// nonzero status is accepted. optString gives an empty string for a missing id or
			// name.
			if(msg.arg2 == 200){
				if(ProgressDialogs.isShowings()){
					ProgressDialogs.clones();
				}
				if(msg.arg1 == 1){
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(msg.obj.toString());
						int status = jsonObject.getInt("status");
						if(status != 0){
							JSONObject data = jsonObject.getJSONObject("data");
							Log.e("", "data:"+data);
							JSONArray sList = data.getJSONArray("all");
							sbList = new ArrayList<SimpleBean>();
							for(int js = 0;js < sList.length(); js++){
								JSONObject obj=sList.getJSONObject(js);
								SimpleBean sb = new SimpleBean();
								sb.setId(obj.optString("id"));
								sb.setName(obj.optString("name"));
								sbList.add(sb);
							}
							
							// 用空白项补齐到3的倍数
							sbList1 = sbList;
							gvFlag1 = true;
							// Pads the grid to a multiple of 3 with blank cells (id "-1", empty
							// name), e.g. 7 models gain 2 blanks to make 9. sbList1 is the same
							// list as sbList, so the blanks are also in sbList. The loop runs while
							// gvFlag1 is true, which is set just above for every reply.
							while(gvFlag1){
								int a = sbList1.size() % 3;
								if(a == 0){
									myAdapter1.notifyDataSetChanged();
									gvFlag1 = false;
								}else{
									SimpleBean sb = new SimpleBean();
									sb.setId("-1");
									sb.setName("");
									sbList1.add(sb);
								}
							}
		
							// Shows the model panel and slides the drawer open over the brand
							// list.
							car_type.setVisibility(View.VISIBLE);
				      		drawerLayout.openDrawer(rightLayout);
				      		
						}else{
							Toast.makeText(MotorcycleTypeActivity.this, R.string.taskfail, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(MotorcycleTypeActivity.this, R.string.taskfail, Toast.LENGTH_LONG).show();
					}
				}else{
					// A failed call (arg1 not 1) gets the same failure toast as a bad status or
					// bad JSON.
					Toast.makeText(MotorcycleTypeActivity.this, R.string.taskfail, Toast.LENGTH_LONG).show();
				}
			}
			
		}
	}
    
   
    /* 内部类 */
	private static class CategoryViewHolder {
		/**
		 * Cached in the cell's tag so recycled cells skip findViewById.
		 */
		TextView tv;
	}
    
    // X of the last ACTION_DOWN on the drawer, read on ACTION_UP.
    private int downX;
	// Back first closes an open drawer and leaves the activity only when the drawer is shut.
	@Override
	public void onBackPressed() {
		    if (drawerLayout.isDrawerOpen(rightLayout)) {
		    	drawerLayout.closeDrawer(rightLayout);
		    } else {
		        super.onBackPressed();
		    }
	}
	
	// Consumes every touch that reaches the activity itself.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		return true;
	}
    
    
    // Grid adapter over sbList1 in the drawer; it reports zero cells while sbList1 is null or
    // empty.
    public class MyAdapter1 extends BaseAdapter{

  		private Context context;
  		private LayoutInflater mInflater;
  		
  		public MyAdapter1(Context context){
  			this.context = context;
  			mInflater = LayoutInflater.from(this.context);
  		}
  		
  		@Override
  		public int getCount() {
  			if(sbList1 == null || sbList1.size() <= 0){
  				return 0;
  			}else{
  				return sbList1.size();
  			}
  		}

  		@Override
  		public Object getItem(int position) {
  			if(sbList1 == null || sbList1.size() <= 0){
  				return null;
  			}else{
  				return sbList1.get(position);
  			}
  		}

  		@Override
  		public long getItemId(int position) {
  			return position;
  		}

  		@Override
  		public View getView(final int position, View convertView, ViewGroup parent) {
  			final CategoryViewHolder caterotyViewHold;
  			
  			if (convertView == null) {
  				caterotyViewHold = new CategoryViewHolder();
  				convertView = mInflater.inflate(R.layout.item_cartype_choice, null);
  				caterotyViewHold.tv = (TextView) convertView.findViewById(R.id.tv_gv);
  				convertView.setTag(caterotyViewHold);
  			} else {
  				caterotyViewHold = (CategoryViewHolder) convertView.getTag();
  			}
  			// Shows the converted name and keeps the model id in the TextView's tag.
  			if(sbList1 != null && sbList1.size() > 0){
  				caterotyViewHold.tv.setText(StringUtil.ToDBC(sbList1.get(position).getName()));
  				caterotyViewHold.tv.setTag(sbList1.get(position).getId());
  				                     
  	            
  				// Padding cells have an empty name and get no listener; setting null also removes
  				// a listener left on a recycled view.
  				if(!sbList1.get(position).getName().equals("")){
  					caterotyViewHold.tv.setOnClickListener(new OnClickListener() {
  					@Override
  					public void onClick(View v) {
  						// The click reads sbList1 at click time, using the position captured when
  						// the cell was bound.
  						carid = sbList1.get(position).getId();
  						carseries = sbList1.get(position).getName();
  						clickPosition = position;
  						
  						// With main_or_list 1 the intent goes back to the caller as RESULT_OK.
  						// Otherwise GoodsListActivity is started. Both paths carry the same six
  						// extras and finish this screen.
  						if(main_or_list==1){

  							drawerLayout.closeDrawer(rightLayout);
  							  Intent intent1 = new Intent(MotorcycleTypeActivity.this,GoodsListActivity.class);
  				              intent1.putExtra("carid", carid);
  				              intent1.putExtra("carbrand", carbrand);
  				              intent1.putExtra("carseries", carseries);
  				              intent1.putExtra("kindid", kindid);
  				              intent1.putExtra("kindname", kindname);
  				              intent1.putExtra("type", type);
  				              setResult(Activity.RESULT_OK, intent1);
  				              finish();
  							
  						}else{
  							Intent intent1 = new Intent(MotorcycleTypeActivity.this,GoodsListActivity.class);
  				              intent1.putExtra("carid", carid);
  				              intent1.putExtra("carbrand", carbrand);
  				              intent1.putExtra("carseries", carseries);
  				              intent1.putExtra("kindid", kindid);
  				              intent1.putExtra("kindname", kindname);
  				              intent1.putExtra("type", type);
  				              startActivity(intent1);
    		                  finish();
  						}
  					}
  				});
  				}else{
  					caterotyViewHold.tv.setOnClickListener(null);
  				}
  				
  			}
  			return convertView;
  		}

  	}


    @Override
    protected void onDestroy() {
        MyApplication.listactivity.remove(this);
        super.onDestroy();
    }
}
