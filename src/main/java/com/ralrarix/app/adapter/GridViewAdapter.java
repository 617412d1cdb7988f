/*
 * Binds MenuBan items into rows with a name, a memo whose literal backslash-n sequences become
 * real line breaks, and an image loaded by BitmapManager with a default placeholder.
 */
package com.ralrarix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarix.app.R;
import com.ralrarix.app.bean.MenuBan;
import com.ralrarix.app.util.BitmapManager;
import com.ralrarix.app.util.Factory;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {  
	private Context mContext; 
    private LayoutInflater mInflater; 
    private BitmapManager bmpManager;
    private ArrayList<MenuBan> lstImageItem;
    public GridViewAdapter (Context context,ArrayList<MenuBan> lstImageItem)  
    {   
        mContext=context;
        this.lstImageItem=lstImageItem;
        mInflater = LayoutInflater.from(mContext);  
        // The placeholder given here is what BitmapManager is built with for the images it loads
        // into rows.
        bmpManager = new BitmapManager(R.drawable.imagedefault);
    }  
    @Override  
    public int getCount()  
    { 
        // The list must not be null, because it is read without a check, unlike the other
        // adapters.
        return lstImageItem.size();  
    }  
   
    @Override  
    public Object getItem(int position)  
    { 
        return lstImageItem.get(position);  
    }  
   
    @Override  
    public long getItemId(int id)   
    {  
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;  
    }  
   
    @Override  
    public View getView(int position, View convertView, ViewGroup parent)  
    {  
        final ViewHolder holder;
        if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shopmain_item_fragment, parent,false);
			holder.image = (ImageView) convertView.findViewById(R.id.imgFruit);
			holder.name = (TextView) convertView.findViewById(R.id.txtFruit);
			holder.memo=(TextView)convertView.findViewById(R.id.txtFruitDes);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
        if(lstImageItem.get(position)!=null){
        	holder.name.setText(lstImageItem.get(position).getName());
        	// The memo text holds the two characters backslash and n, which are turned into line
        	// breaks. For example, "a\nb" stored literally is shown on two lines.
        	String memo=lstImageItem.get(position).getMemo().replace("\\n", "\n");
        	holder.memo.setText(memo);
        	
			holder.image.setAdjustViewBounds(true);
			// Layout params and scale type are set again on every bind, not only when the row is
			// inflated.
			holder.image.setLayoutParams(Factory.createRelativeLayoutParams(0, 0, 1080, 300));
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			bmpManager.loadBitmap(lstImageItem.get(position).getUrlimage(), holder.image);
        }
        return convertView;  
    }  
 private static class ViewHolder {

		ImageView image;
		TextView name;
		TextView memo;
	}
}
