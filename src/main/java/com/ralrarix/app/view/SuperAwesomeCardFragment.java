/*
 * One page of a five-page picker held in a ViewPager. Each page lists 50 generated rows for the
 * label at its position, and a tap records the choice in the shared signposition list and moves
 * the pager on. On the fifth page the list goes back to the activity as its result and the
 * activity finishes. Each onCreate appends one entry to signposition, so entry i belongs to page i
 * only when pages are created in order.
 */
package com.ralrarix.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrarix.app.R;
import com.ralrarix.app.adapter.FiltrateAdapter;
import com.ralrarix.app.bean.Filtrate;
import com.ralrarix.app.bean.FiltrateSign;

import java.util.ArrayList;

public class SuperAwesomeCardFragment extends Fragment {
	private String name[] = { "汽车品牌", "车型", "排量", "年份", "汽配品牌" };
	private int position;
	private ArrayList<Filtrate> filtrate;
	private ViewPager pager;
	private ArrayList<FiltrateSign> signposition;

	/**
	 * The pager and the shared list are kept as plain fields, while only the position goes into
	 * the arguments bundle.
	 */
	public static SuperAwesomeCardFragment newInstance(int position,
			ViewPager pager, ArrayList<FiltrateSign> signposition) {
		SuperAwesomeCardFragment f = new SuperAwesomeCardFragment();
		f.setview(pager, signposition);
		Bundle b = new Bundle();
		b.putInt("position", position);
		f.setArguments(b);
		return f;
	}

	public void setview(ViewPager pager, ArrayList<FiltrateSign> signposition) {
		this.pager = pager;
		this.signposition = signposition;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt("position");
		FiltrateSign sing = new FiltrateSign();
		signposition.add(sing);
		filtrate = new ArrayList<Filtrate>();
		// Builds 50 sample rows; at position 2, for example, ids run from "0" to "49" and each
		// name is the third label in name followed by that index.
		for (int i = 0; i < 50; i++) {
			Filtrate fil = new Filtrate();
			fil.setId(i + "");
			fil.setName(name[position] + i);
			filtrate.add(fil);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_listview, null);
		ListView list_item = (ListView) view.findViewById(R.id.item_list);

		final FiltrateAdapter adapter = new FiltrateAdapter(getActivity(),
				filtrate);
		list_item.setAdapter(adapter);
		list_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A stored position of -1 marks a page with no choice yet. Otherwise the earlier
				// row is cleared before the new one is marked, so only one row per page stays
				// selected.
				if (signposition.get(position).getPosition() == -1) {
					filtrate.get(arg2).setSelect(1);
				} else {
					filtrate.get(signposition.get(position).getPosition())
							.setSelect(0);
				}
				signposition.get(position).setPosition(arg2);
				signposition.get(position).setId(filtrate.get(arg2).getId());
				filtrate.get(signposition.get(position).getPosition())
						.setSelect(1);
				adapter.notifyDataSetChanged();
				// Position 4 is the last of the five pages, so the choices are returned with
				// result code 100.
				if (position + 1 == 5) {
					Intent intent = new Intent();
					intent.putExtra("signposition", signposition);
					getActivity().setResult(100, intent);
					getActivity().finish();

				}
				pager.setCurrentItem(position + 1);

			}
		});
		return view;
	}

}
