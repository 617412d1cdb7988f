package com.ralrarix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.custom.vg.list.CustomAdapter;
import com.ralrarix.app.R;
import com.ralrarix.app.bean.AddShopping;
import com.ralrarix.app.bean.AddShoppingList;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the options of one attribute group, addshopping[index], as text chips. The chip whose name
 * equals that group's selected value in selectobj is highlighted. The group's slot in selectobj is
 * found from the group name's position in listindex.
 */
public class MainSexangleAdapter extends CustomAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<AddShoppingList> list;
	private ArrayList<AddShopping> addshopping;
	private String[] selectobj;
	private int index;

	/**
	 * This must be called before the first getView, because getView reads selectobj.length without
	 * a null check.
	 */
	public void setSelectobj(String[] selectobj) {
		this.selectobj = selectobj;
	}

	private List<String> listindex;

	public MainSexangleAdapter(Context context,
			ArrayList<AddShopping> addshopping, int index, List<String> listindex) {
		this.context = context;
		this.addshopping = addshopping;
		// The option list is taken once, so index must be a valid position in addshopping when the
		// adapter is built.
		this.list = addshopping.get(index).getAddshopping();
		inflater = LayoutInflater.from(context);
		this.index = index;
		this.listindex = listindex;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AddShoppingList entity = list.get(position);
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.addshopping_item, null);
			vh.tv = (TextView) convertView.findViewById(R.id.tv_0_item);
			convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();
		// When selectobj is empty, nothing is bound, so a freshly inflated chip stays blank.
		if (selectobj.length != 0) {
			// For example, if the group's name is at position 1 in listindex, selectobj[1] is
			// compared with this option's name. A name missing from listindex gives index -1, and
			// the array access throws.
			if (selectobj[listindex.indexOf(addshopping.get(index).getName())]
					.equals(entity.getName())) {
				// A selected chip gets white text on yuan4, and every other chip gets add_text on
				// yuan2, so recycled chips never keep an old highlight.
				vh.tv.setTextColor(context.getResources().getColor(
						R.color.white));
				vh.tv.setBackgroundResource(R.drawable.yuan4);
			} else {
				vh.tv.setTextColor(context.getResources().getColor(
						R.color.add_text));
				vh.tv.setBackgroundResource(R.drawable.yuan2);
			}
			String str = entity.getName();
			vh.tv.setText(str);
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView tv;
	}

}
