/*
 * Backs a list of banks, with each row showing the bank's logo loaded from its image URL. The
 * constructor creates the app-wide Volley request queue on first use and builds an ImageLoader
 * over it with a UrlBitmapCache, which all rows share.
 */
package com.ralrarix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.ralrarix.app.MyApplication;
import com.ralrarix.app.R;
import com.ralrarix.app.bean.BankMessage;
import com.ralrarix.app.view.UrlBitmapCache;

import java.util.ArrayList;

/**
 * 增票选择银行
 *
 */
public class AddInvoiceSelectBankAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<BankMessage> banklist;
	private Context context;

	public AddInvoiceSelectBankAdapter(Context context,ArrayList<BankMessage> banklist) {
		this.context = context;
		this.banklist = banklist;
		this.mInflater = LayoutInflater.from(this.context);
		 // MyApplication.mQueue is shared state; it is created only while still null, so later
		 // adapters reuse the same queue.
		 if(MyApplication.mQueue==null)
	        {
	        	MyApplication.mQueue = Volley.newRequestQueue(context);
	        }
	         imageLoader=new ImageLoader(MyApplication.mQueue,new UrlBitmapCache());
	}
	 private  ImageLoader imageLoader;
	@Override
	public int getCount() {

		return (banklist != null ) ? banklist.size() : 0;

	}

	@Override
	public Object getItem(int paramInt) {
		return (banklist == null )  ? null  : (BankMessage) banklist.get(paramInt);
	}

	@Override
	public long getItemId(int paramInt) {
		return paramInt;
	}

	private static class ViewHolder {
	 NetworkImageView imageview;
	}

	@Override
	public View getView(final int paramInt, View paramView, ViewGroup paramViewGroup) {
		ViewHolder localViewHolder = null;
		if (paramView == null) {
			localViewHolder = new ViewHolder();
			paramView = this.mInflater.inflate(R.layout.addinvoice_select_item, null);
			localViewHolder.imageview = (NetworkImageView) paramView.findViewById(R.id.logo);
			paramView.setTag(localViewHolder);
		} else {
			localViewHolder = (ViewHolder) paramView.getTag();
		}
		if (banklist.get(paramInt) != null) {
			// Default and error images are set on every bind because rows are recycled. The
			// placeholder shows while loading and when a load fails.
			localViewHolder.imageview.setDefaultImageResId(R.drawable.default_image);
			localViewHolder.imageview.setErrorImageResId(R.drawable.default_image);
			localViewHolder.imageview.setScaleType(ImageView.ScaleType.FIT_XY);
			// If reading the URL or starting the load throws, the view is given an empty URL
			// instead.
			try {
				localViewHolder.imageview.setImageUrl(banklist.get(paramInt).getImageurl(), imageLoader);
			} catch (Exception e) {
				localViewHolder.imageview.setImageUrl("", imageLoader);
			}
		}
		return paramView;
	}

}
