/*
 * List adapter over SimpleBean items that are expected to be sorted already. Each row shows the
 * name, a network icon loaded through a Volley ImageLoader, and a letter header whenever the row
 * starts a new sort letter. One row can be highlighted through selectposition, and
 * getPositionForSection maps a letter to its first row for index jumps.
 */
package com.ralrarix.app.sortlistview;

import android.content.Context;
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
import com.ralrarix.app.gson.bean.SimpleBean;
import com.ralrarix.app.view.UrlBitmapCache;

import java.util.List;

/**
 * Brands or kinds sorted by PinyinComparator, with a letter header over the first row of each
 * letter; hot 1 (推荐) is a short pick list and shows no headers.
 */
public class SortAdapter extends BaseAdapter {
	private final Context context;
	private final List<SimpleBean> list;
	private final int hot;
	private final ImageLoader imageLoader;
	/**
	 * -1 highlights no row.
	 */
	private int selectposition = -1;

	public SortAdapter(Context context, List<SimpleBean> list, int hot) {
		this.context = context;
		this.list = list;
		this.hot = hot;
		// The Volley queue lives on MyApplication and is created here only if no adapter or other
		// code has made it yet, so all adapters share one queue.
		if (MyApplication.mQueue == null)
			MyApplication.mQueue = Volley.newRequestQueue(context);
		imageLoader = new ImageLoader(MyApplication.mQueue, new UrlBitmapCache());
	}

	/** Does not redraw; call notifyDataSetChanged after changing the selection. */
	public void setSelectposition(int selectposition) {
		this.selectposition = selectposition;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every property below is set on each call, including the header
		// visibility and the background; otherwise a reused row would keep another item's state.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.moto_type_listitem, null);
		}
		SimpleBean sb = list.get(position);
		TextView alpha = (TextView) convertView.findViewById(R.id.alpha);
		// A header shows when the letter differs from the row above, e.g. letters A, A, B put
		// headers on rows 0 and 2. Every item must have non-null sort letters.
		boolean first = position == 0 || !sb.getSortLetters().equals(list.get(position - 1).getSortLetters());
		alpha.setVisibility(hot != 1 && first ? View.VISIBLE : View.GONE);
		alpha.setText(sb.getSortLetters());
		((TextView) convertView.findViewById(R.id.name)).setText(sb.getName());
		((LinearLayout) convertView.findViewById(R.id.item_name_layout)).setBackgroundColor(context.getResources()
				.getColor(position == selectposition ? R.color.gray_backgroud_color : R.color.white));
		NetworkImageView icon = (NetworkImageView) convertView.findViewById(R.id.icon);
		icon.setDefaultImageResId(R.drawable.logo);
		icon.setErrorImageResId(R.drawable.logo);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		icon.setImageUrl(sb.getPic(), imageLoader);
		return convertView;
	}

	/** The first position whose sort letter is section, or -1. */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			// section is compared as a char code, so passing 'B' (66) finds the first row whose
			// sort letters start with B. This works for '#' too.
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
