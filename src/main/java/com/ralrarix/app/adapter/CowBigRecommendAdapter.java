/*
 * Shows recommended items as image-only rows, one ImageView per entry. Each image is loaded from
 * the entry's picture value by a BitmapManager that was given a default drawable resource.
 */
package com.ralrarix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralrarix.app.R;
import com.ralrarix.app.bean.CowBigRecommend;
import com.ralrarix.app.util.BitmapManager;

import java.util.ArrayList;

public class CowBigRecommendAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<CowBigRecommend> cowbig_recommend;
	private LayoutInflater mInflater;
	private BitmapManager bmpManager;
	
	public CowBigRecommendAdapter(Context context,
			ArrayList<CowBigRecommend> cowbig_recommend) {
		super();
		this.context = context;
		this.cowbig_recommend = cowbig_recommend;
		mInflater = LayoutInflater.from(this.context);
		bmpManager = new BitmapManager(R.drawable.common_default);
	}

	@Override
	public int getCount() {
		return cowbig_recommend!=null?cowbig_recommend.size():0;
	}

	@Override
	public Object getItem(int position) {
		return cowbig_recommend==null?null:cowbig_recommend.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and caches the ImageView only for a new row; recycled rows reuse the holder
		// stored in the tag.
		if(convertView==null){
				holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_cow_recommend, null);
			holder.recommend_goods = (ImageView) convertView.findViewById(R.id.recommend_goods);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// A null entry leaves the row's view untouched, so a recycled row keeps the image it
		// showed before.
		if(cowbig_recommend.get(position)!=null){
			// FIT_XY stretches the image to fill the view, ignoring its aspect ratio.
			holder.recommend_goods.setScaleType(ImageView.ScaleType.FIT_XY);
			bmpManager.loadBitmap(cowbig_recommend.get(position).getPic(), holder.recommend_goods);
			
		}
		
		return convertView;
	}

	
	private static class ViewHolder{
		ImageView recommend_goods;
	}
}
