/*
 * Lists the goods of an order. Each row shows a network image, title, code text, price and
 * quantity. When mPos is 3, a row can also show an after-sale button whose label, colour and
 * enabled state come from the item's status through setTextView. Tapping that button opens
 * ServerActivity with the order id and with the item's id, cancellable count and price. The order
 * id and the canBack flag are supplied through setters after construction, and they only affect
 * rows bound after they are set. Images load through the application-wide Volley queue, which is
 * created on first use.
 */
package com.ralrarix.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.ralrarix.app.MyApplication;
import com.ralrarix.app.R;
import com.ralrarix.app.ServerActivity;
import com.ralrarix.app.bean.Order;
import com.ralrarix.app.view.UrlBitmapCache;

import java.util.ArrayList;

public class MoreGoodsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Order> oList;
    private LayoutInflater mInflater;
    /**
     * Display mode fixed at construction; only the value 3 lets rows show the after-sale button.
     */
    private int mPos;
    /**
     * Set through setOrderdate. When it is 0, items whose status is 1 hide the after-sale button.
     */
    private int canBack;
    /**
     * Put into every after-sale intent; it stays null if setOrderid is never called.
     */
    private String orderid;

    public void setIndex(int index) {
        this.index = index;
    }

    private int index;

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    /**
     * Stores canBack, which combines with item status 1 to decide whether the after-sale button is
     * hidden.
     */
    public void setOrderdate(int canBack) {
        this.canBack = canBack;
    }

    public MoreGoodsAdapter(Context context, ArrayList<Order> order, int pos) {
        this.context = context;
        this.oList = order;
        mPos = pos;
        // With a null context neither the inflater nor the image loader is created, so getView
        // needs a non-null context.
        if (context != null) {
            mInflater = LayoutInflater.from(this.context);
            // The request queue lives in a static application field so that every adapter shares
            // one; it is created here only if none exists yet.
            if (MyApplication.mQueue == null)
                MyApplication.mQueue = Volley
                        .newRequestQueue(context);
            // Each adapter builds its own ImageLoader with a new UrlBitmapCache on top of the
            // shared queue.
            imageLoader = new ImageLoader(MyApplication.mQueue,
                    new UrlBitmapCache());
        }
    }

    @Override
    public int getCount() {
        return oList != null ? oList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return oList == null ? null : oList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private ImageLoader imageLoader;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.order_item, null);
            holder.goods_image = (NetworkImageView) convertView
                    .findViewById(R.id.goods_image);
            holder.goods_name = (TextView) convertView
                    .findViewById(R.id.goods_name);
            holder.goods_describe = (TextView) convertView
                    .findViewById(R.id.goods_describe);
            holder.goods_price = (TextView) convertView
                    .findViewById(R.id.goods_price);
            holder.goods_count = (TextView) convertView
                    .findViewById(R.id.goods_count);
            holder.goods_sale_after_btn = (TextView) convertView
                    .findViewById(R.id.goods_sale_after_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (oList != null && oList.size() > 0) {
            Order order = oList.get(position);
            // The default and error images are set on every bind, so a recycled view shows the
            // placeholder while the new URL loads or if loading fails.
            holder.goods_image.setDefaultImageResId(R.drawable.default_lump);
            holder.goods_image.setErrorImageResId(R.drawable.default_lump);
            holder.goods_image.setScaleType(ImageView.ScaleType.FIT_XY);
            // If setImageUrl throws, the view is given an empty URL instead so it still holds a
            // consistent request state.
            try {
                holder.goods_image.setImageUrl(order.getPic(), imageLoader);
            } catch (Exception e) {
                holder.goods_image.setImageUrl("", imageLoader);
            }
            holder.goods_name.setText(order.getTitle());
            holder.goods_describe.setText(order.getAutocode());
            holder.goods_price.setText("￥" + order.getPrice());
            holder.goods_count.setText("x " + String.valueOf(order.getNum()));
            if (mPos == 3) {
                // Example: with canBack 0 and status 1 the button is hidden. With canBack 1 and
                // status 1 it shows an enabled apply label. Any other status shows a disabled
                // label, whatever canBack is.
                if (canBack == 0 && order.getStatus() == 1)
                    holder.goods_sale_after_btn.setVisibility(View.GONE);
                else {
                    holder.goods_sale_after_btn.setVisibility(View.VISIBLE);
                    setTextView(order.getStatus(), holder.goods_sale_after_btn);
                    // The row position is stored in the tag, so the click reads the item from
                    // oList at click time rather than capturing it when the row is bound.
                    holder.goods_sale_after_btn.setTag(position);
                    holder.goods_sale_after_btn
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    int pos = (Integer) v.getTag();
                                    Intent intent = new Intent(context,
                                            ServerActivity.class);
                                    intent.putExtra("orderid", orderid);
                                    intent.putExtra("id", oList.get(pos)
                                            .getId());
                                    intent.putExtra("count", oList.get(pos)
                                            .getCanCancelNum());
                                    intent.putExtra("price", oList.get(pos)
                                            .getPrice());
                                    // The activity is started from the adapter's context.
                                    context.startActivity(intent);
                                }
                            });
                }

            } else {
                holder.goods_sale_after_btn.setVisibility(View.GONE);

            }
        }

        return convertView;
    }

    private static class ViewHolder {
        NetworkImageView goods_image;
        TextView goods_name;
        TextView goods_describe;
        TextView goods_price;
        TextView goods_count;
        TextView goods_sale_after_btn;
    }

    /**
     * Sets the label for statuses 1, 2, 3, 4, 99 and 100; any other value leaves the view's
     * current text unchanged. Only status 1 gets the highlighted colour and background and stays
     * enabled. Every other value disables the button, so its click listener does not fire.
     */
    public void setTextView(int index, TextView tv) {
        switch (index) {
            case 1:
                tv.setText("申请售后");
                break;
            case 2:
                tv.setText("客服处理中");
                break;
            case 3:
                tv.setText("待退货");
                break;
            case 4:
                tv.setText("退货中");
                break;
            case 99:
                tv.setText("退货关闭");
                break;
            case 100:
                tv.setText("退货成功");
                break;
        }
        if (index == 1) {
            tv.setTextColor(context.getResources().getColor(2131230778));
            tv.setBackgroundResource(R.drawable.order_sale_after_btn2);
            tv.setEnabled(true);
        } else {
            tv.setTextColor(context.getResources().getColor(R.color.gray_des_text_color));
            tv.setBackgroundResource(R.drawable.order_sale_after_btn3);
            tv.setEnabled(false);
        }
    }
}
