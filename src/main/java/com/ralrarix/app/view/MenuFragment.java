/*
 * One page of a paged grid menu. newInstance packs the page index and the menu items into the
 * arguments, and onCreate unpacks them. The view binds the items to a grid. An item click logs an
 * analytics event and opens the activity chosen by the item's type, passing its tag along.
 */
package com.ralrarix.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ralrarix.app.CattlePenActivity;
import com.ralrarix.app.GoodsListActivity;
import com.ralrarix.app.MainShareActivity;
import com.ralrarix.app.MotorcycleTypeActivity;
import com.ralrarix.app.R;
import com.ralrarix.app.SalesPromotionActivity;
import com.ralrarix.app.adapter.GridViewAdapter;
import com.ralrarix.app.bean.MenuBan;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MenuFragment  extends Fragment {
	private ArrayList<MenuBan> menulist;
	private GridViewAdapter adapter;
	private int position;
	private String[] onEvents = {"main_module1","main_module2","main_module3","main_module4","main_module5"};
	private Class<?>[] intent = {GoodsListActivity.class,MotorcycleTypeActivity.class,SalesPromotionActivity.class,CattlePenActivity.class,MainShareActivity.class};
	public static MenuFragment newInstance(int position, ArrayList<MenuBan> list) {
		MenuFragment f = new MenuFragment();
		// Supply index input as an argument.
		Bundle b = new Bundle();
		b.putSerializable("menulist", list);
		b.putInt("position", position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt("position");
		// Unchecked cast. The arguments must come from newInstance; otherwise position reads as 0
		// and the list is null.
		menulist = (ArrayList<MenuBan>) getArguments().getSerializable("menulist");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so root layout params in the XML are not applied.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.menu_itemfragment, null);
		MyGridView	gridview = (MyGridView) v.findViewById(R.id.menu_gridview);
		adapter = new GridViewAdapter(getActivity(),menulist);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The event number counts four items per page. Example: page 1, index 2 gives
				// 2+1+4 = 7, which is logged as main_module7.
				int events = arg2+1 + position *4;
				MobclickAgent.onEvent(getActivity(),"main_module"+events);
				MenuBan menu = (MenuBan) arg0.getItemAtPosition(arg2);
				// Type is 1-based into the class array, so 1 opens GoodsListActivity and 5 opens
				// MainShareActivity. Any type outside 1..5 throws ArrayIndexOutOfBoundsException.
				Intent intents = new Intent(getActivity(),intent[menu.getType()-1]);
				intents.putExtra("tag", menu.getTag());
				startActivity(intents);
			}
		});
		return v;
	}
}
