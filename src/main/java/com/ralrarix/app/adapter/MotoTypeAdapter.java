/*
 * Shows type entries grouped under capital-letter headers taken from each entry's sort key, with a
 * network logo per row. Entries marked as selected also show their brand names. The constructor
 * walks the list once and records, in alphaIndexer, the first position of each header letter, then
 * hands that map to the QuickAlphabeticBar. getView shows a header only where an entry's letter
 * differs from the previous entry's, so each letter forms one group only when entries with the
 * same letter sit next to each other. The row at selectposition is highlighted, and tapping a
 * brand name records an analytics event.
 */
package com.ralrarix.app.adapter;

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
import com.ralrarix.app.bean.Brand;
import com.ralrarix.app.bean.MotoTypeBean;
import com.ralrarix.app.view.QuickAlphabeticBar;
import com.ralrarix.app.view.UrlBitmapCache;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

@SuppressWarnings("ALL")
public class MotoTypeAdapter extends BaseAdapter {

    private Context ctx;
    private List<MotoTypeBean> list;
    private LayoutInflater inflater;
    /**
     * Filled only in the constructor, so it is not rebuilt when the list changes afterwards.
     */
    private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    private String[] sections;// 存放存在的汉语拼音首字母
    /**
     * -1 means no row is highlighted; a new value from setSelectposition is seen when rows are
     * next bound.
     */
    private int selectposition = -1;

    public MotoTypeAdapter(Context context, List<MotoTypeBean> list, QuickAlphabeticBar alpha) {
        this.ctx = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        alphaIndexer = new HashMap<String, Integer>();
        // Replaced below once the number of distinct letters is known.
        sections = new String[list.size()];

        // Example: sort keys apple, Audi, 3x, bmw give A mapped to 0, # to 2 and B to 3; the later
        // Audi leaves A at 0.
        for (int i = 0; i < list.size(); i++) {
            // 当前汉语拼音首字母
            String currentStr = getAlpha(list.get(i).getSortKey());
            // 汉语拼音首字母出现的位置
            if (!alphaIndexer.containsKey(currentStr)) {
                alphaIndexer.put(currentStr, i);
            }
        }
        Set<String> sectionLetters = alphaIndexer.keySet();

        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

        // Plain string order puts # before the letters A to Z.
        Collections.sort(sectionList);

        sections = new String[sectionList.size()];

        sectionList.toArray(sections);

        // The bar receives the letter-to-position map.
        alpha.setAlphaIndexer(alphaIndexer);
        // Reuses the static application-wide queue, creating it here only if no other adapter has
        // yet.
        if (MyApplication.mQueue == null)
            MyApplication.mQueue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(MyApplication.mQueue,
                new UrlBitmapCache());
    }

    @Override
    public int getCount() {
        // The list must not be null; the constructor has already read its size.
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private ImageLoader imageLoader;

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.moto_type_listitem, null);
            holder = new ViewHolder();
            holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.item_name_layout = (LinearLayout) convertView
                    .findViewById(R.id.item_name_layout);
            holder.brand_layout = (LinearLayout) convertView
                    .findViewById(R.id.brand_layout);
            holder.qcb = (NetworkImageView) convertView
                    .findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MotoTypeBean cb = list.get(position);
        // For entries with select 1, the brand rows are rebuilt on every bind. removeAllViews
        // clears the previous entry's brands from a recycled layout before new ones are added.
        if (cb.getSelect() == 1) {
            holder.brand_layout.setVisibility(View.VISIBLE);
            if (cb.getBrandlist() != null) {
                holder.brand_layout.removeAllViews();
                holder.brand_layout.setBackgroundColor(ctx.getResources().getColor(
                        R.color.white));
                for (int i = 0; i < cb.getBrandlist().size(); i++) {
                    View view = inflater.inflate(R.layout.brand_textview_list, null);
                    TextView name = (TextView) view.findViewById(R.id.name);
                    name.setText(((Brand) cb.getBrandlist().get(i)).getName());
                    // Each brand view gets its own listener holding the entry and the brand's
                    // index.
                    view.setOnClickListener(new onAllClickListener(cb, i));
                    holder.brand_layout.addView(view);
                }
            }
        } else {
            holder.brand_layout.setVisibility(View.GONE);
        }
        // Both branches set the background and text colour, so a recycled row never keeps a
        // highlight from its previous position.
        if (selectposition == position) {
            holder.item_name_layout.setBackgroundColor(ctx.getResources().getColor(
                    R.color.gray_backgroud_color));
            holder.name.setTextColor(ctx.getResources().getColor(
                    R.color.black_text_color));
        } else {
            holder.item_name_layout.setBackgroundColor(ctx.getResources().getColor(
                    R.color.white));
            holder.name.setTextColor(ctx.getResources().getColor(
                    2131230729));
        }
        String name = cb.getMotoName();
        holder.name.setText(name);
        String currentStr = getAlpha(cb.getSortKey());
        // Position 0 is compared with a single space, which getAlpha never returns, so the first
        // row always shows a header. Example: keys apple and Audi show A above row 0 and no header
        // above row 1.
        String previewStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1).getSortKey()) : " ";
        if (!previewStr.equals(currentStr)) {
            holder.alpha.setVisibility(View.VISIBLE);
            holder.alpha.setText(currentStr);
        } else {
            holder.alpha.setVisibility(View.GONE);
        }

        // The placeholder images are set on every bind, so a recycled row shows the logo until the
        // new URL loads, and again if loading fails.
        holder.qcb.setDefaultImageResId(R.drawable.logo);
        holder.qcb.setErrorImageResId(R.drawable.logo);
        holder.qcb.setScaleType(ImageView.ScaleType.FIT_XY);
        try {
            holder.qcb.setImageUrl(cb.getImageUrl(), imageLoader);
        } catch (Exception e) {
            holder.qcb.setImageUrl("", imageLoader);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView alpha;// 首字母标题
        TextView name;// 显示车型名称
        LinearLayout item_name_layout;// 整体布局
        LinearLayout brand_layout;// 品牌列表
        NetworkImageView qcb;
    }

    /**
     * 获取汉语拼音首字母，英文字母返回对应大写字母，其他一律返回 #。
     */
    private String getAlpha(String str) {
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        // Only the first character of the trimmed key is tested. Example: " bmw" becomes "bmw",
        // its first character b matches, and the result is "B"; a key starting with a digit or a
        // Chinese character gives "#".
        char c = str.trim().substring(0, 1).charAt(0);
        // 正则表达式，判断首字母是否是英文字母
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }

    /**
     * Takes effect on the next redraw; pass -1 to clear the highlight.
     */
    public void setSelectposition(int selectposition) {
        this.selectposition = selectposition;
    }

    class onAllClickListener implements View.OnClickListener {

        private MotoTypeBean cb;
        private int pos;

        onAllClickListener(MotoTypeBean cb, int pos) {
            this.pos = pos;
            this.cb = cb;
        }

        @Override
        public void onClick(View view) {

            // Records an analytics event named car_type with this adapter's context.
            MobclickAgent.onEvent(ctx, "car_type");


        }
    }
}
