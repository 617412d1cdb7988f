/*
 * Lets the user request a return of items from one order, or edit an existing return, with a
 * quantity, a reason, a remark and up to five photos. onCreate calls init, setData, initListener,
 * initPop and loadUpdateData in that order, because each one reads views or fields that the
 * earlier ones set. Photos sit in the shared static Bimp.tempSelectBitmap list. onResume encodes
 * them into images on a background thread, and loadData waits for that thread before ConnUtil
 * sends them. Replies reach MessageHandler on the main thread, keyed by arg2: 100 for submit, 200
 * for loading a return to edit, 300 for edit.
 */
package com.ralrarix.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ralrarix.app.bean.CancelOrder;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.Bimp;
import com.ralrarix.app.util.BitmapManager;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.FileUtils;
import com.ralrarix.app.util.ImageItem;
import com.ralrarix.app.util.PublicWay;
import com.ralrarix.app.util.Res;
import com.ralrarix.app.util.StringUtil;
import com.ralrarix.app.util.Utils;
import com.ralrarix.app.view.UrlBitmapCache;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, and onClick dispatches on the view id. All photo state
 * is shared through Bimp.tempSelectBitmap rather than held here, so the album, gallery and camera
 * flows see the same list.
 */
public class SalereturnActivity extends TitleActivity implements
        OnClickListener {
    private Context mSelf;

    private final String TAG = "SalereturnActivity";

    private GridView noScrollgridview;
    private GridAdapter adapter;
    public static Bitmap bimap;
    private TextView minus, add, maxmoney, add_cattle, reason;
    private CheckBox check_btn;
    private ImageView back;
    private EditText remark;
    private TextView submit;
    protected EditText count;
    private View parentView;
    private int sum;// 订单中此类活体总数量
    private int maxNum;// 此类活体最大可退货数量
    /**
     * Unit price kept as a string: from the intent in new-request mode, or from the server reply
     * in edit mode. Float.parseFloat parses it each time a total is computed, so it must hold a
     * number before the quantity text changes.
     */
    private String price;
    private String orderid;
    private String id;

    /**
     * One map per selected photo, keyed "pic", holding StringUtil.sendPhoto output. The encoding
     * thread and edit-mode downloads fill it, and loadData passes it to ConnUtil.
     */
    public ArrayList<LinkedHashMap<String, String>> images = new ArrayList<LinkedHashMap<String, String>>();
    /**
     * Holds the encoding thread most recently started by onResume; awaitImages joins it before the
     * main thread touches images.
     */
    private Thread encoding;

    private LinearLayout ll_popup;

    private MessageHandler messageHandler;

    /**
     * Starts false. It becomes true only when the plus tile is tapped in edit mode, and from then
     * on grid taps behave as they do for a new request.
     */
    private boolean isLoad;

    public boolean isUpdate; // 是否为修改
    private int update;// 是否为编辑已退货单 0申请退货 1编辑已退货单
    private int type; // 退货申请原因类型  1 不想采购了 2 信息填写错误  3 其他原因
    /**
     * The return loaded from the server in edit mode, set in MessageHandler's 200 branch. While it
     * is null, grid taps use the new-request behaviour.
     */
    private CancelOrder cOrder;

    private BitmapManager bmpManager;

    private ImageLoader imageLoader;

    /**
     * setData must run after init, because it writes to the count, maxmoney, add and minus views
     * that init looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Res.init(this);
        bimap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.icon_addpic_focused);
        // Registration lets the back key and a successful submit finish this screen together with
        // the other listed activities.
        PublicWay.activityList.add(this);
        parentView = getLayoutInflater().inflate(R.layout.activity_selectimg,
                null);
        setContentView(parentView);
        init();
        setData();
        initListener();
        initPop();

        // Runs last, because it needs both update from setData and messageHandler from init.
        loadUpdateData();
    }

    // 编辑已有退货单时加载其数据
    public void loadUpdateData() {
        // Only an update value of exactly 1 fetches the existing return; request code 200 matches
        // the arg2 branch in MessageHandler that fills cOrder.
        if (update == 1) {
            // 做编辑
            if (!ProgressDialogs.isShow()) {
                ProgressDialogs.commonDialog(mSelf);
            }

            ConnUtil.getCancelOrder(UserInfoManager.getInstance(mSelf)
                    .getUserid(), MainManager.getInstance(mSelf)
                    .getPushindex(), UserInfoManager.getInstance(mSelf)
                    .getUserCode(), id, orderid, 200, messageHandler);
        }
    }

    /**
     * 初始化
     */
    public void init() {
        // Creates the Volley queue once and keeps it in MyApplication, so later screens reuse the
        // same queue.
        if (MyApplication.mQueue == null) {
            MyApplication.mQueue = Volley.newRequestQueue(this);
        }
        imageLoader = new ImageLoader(MyApplication.mQueue, new UrlBitmapCache());
        mSelf = this;
        bmpManager = new BitmapManager(R.drawable.new_icon);
        Looper looper = Looper.getMainLooper();
        // Bound to the main looper, so handleMessage runs on the UI thread and can update views
        // and show toasts.
        messageHandler = new MessageHandler(looper);
        count = (EditText) findViewById(R.id.count);
        minus = (TextView) this.findViewById(R.id.minus);
        add = (TextView) this.findViewById(R.id.add);
        maxmoney = (TextView) this.findViewById(R.id.maxmoney);
        add_cattle = (TextView) this.findViewById(R.id.add_cattle);

        back = (ImageView) parentView.findViewById(R.id.back);
        reason = (TextView) parentView.findViewById(R.id.reason);

        remark = (EditText) parentView.findViewById(R.id.remark);
        check_btn = (CheckBox) parentView.findViewById(R.id.check_btc);
        submit = (TextView) parentView.findViewById(R.id.submit);

        // The submit button is only enabled and highlighted while the checkbox is checked;
        // unchecking it disables submit again.
        check_btn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                if (isChecked) {
                    submit.setEnabled(true);
                    submit.setBackgroundResource(R.drawable.btn_select);
                } else {
                    submit.setEnabled(false);
                    submit.setBackgroundResource(R.drawable.button_normal);
                }

            }
        });

        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        noScrollgridview.setAdapter(adapter);
        // The tap behaviour depends on the mode: the plus tile opens the camera or album popup,
        // and a photo tile opens GalleryActivity with its index as "ID".
        noScrollgridview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tile at index tempSelectBitmap.size() is the plus tile; with 2 photos,
                // position 2 opens the popup and positions 0 and 1 open the gallery.
                if (isLoad) {// 以前已选有图 或者是点加号更换图片
                    if (position == Bimp.tempSelectBitmap.size()) {
                        ll_popup.startAnimation(AnimationUtils.loadAnimation(
                                SalereturnActivity.this, R.anim.activity_translate_in));
                        pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                    } else {
                        Intent intent = new Intent(SalereturnActivity.this,
                                GalleryActivity.class);
                        intent.putExtra("position", "1");
                        intent.putExtra("ID", position);
                        startActivity(intent);
                    }
                } else {// 编辑已申请退货单,点击查看
                    // Edit mode with server images: only a tap at index images.length goes
                    // straight to AlbumActivity and switches isLoad on; taps on other tiles do
                    // nothing here.
                    if (update == 1 && cOrder != null
                            && cOrder.getImages() != null) {
                        if ((cOrder.getImages().length > 0 && position == cOrder
                                .getImages().length)) {
                            // 点击加号
                            isLoad = true;
                            Intent intent = new Intent(SalereturnActivity.this,
                                    AlbumActivity.class);
                            startActivity(intent);
                            overridePendingTransition(
                                    R.anim.activity_translate_in,
                                    R.anim.activity_translate_out);
                            pop.dismiss();
                            ll_popup.clearAnimation();
                        }
                    } else {
                        // New-request mode, or edit mode before cOrder has loaded.
                        if (position == Bimp.tempSelectBitmap.size()) {
                            ll_popup.startAnimation(AnimationUtils.loadAnimation(
                                    SalereturnActivity.this, R.anim.activity_translate_in));
                            pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                        } else {
                            Intent intent = new Intent(SalereturnActivity.this,
                                    GalleryActivity.class);
                            intent.putExtra("position", "1");
                            intent.putExtra("ID", position);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * 设置各个数据
     */
    public void setData() {
        // Any nonzero update takes the edit branch here, but loadUpdateData and onClick only treat
        // the value 1 as editing.
        update = getIntent().getIntExtra("update", 0);// 是否更新
        sum = getIntent().getIntExtra("sum", 0);// 订单中此类活体总数量
        id = getIntent().getStringExtra("id");
        orderid = getIntent().getStringExtra("orderid");
        // In edit mode, maxNum, price and the count text are filled later by setUpdateData from
        // the server reply.
        if (update == 0) {
            // 默认为申请退货则，最大数量maxNum等于 count
            maxNum = getIntent().getIntExtra("count", 0);// 订单活体数量
            price = getIntent().getStringExtra("price");
            count.setText(String.valueOf(maxNum));
            // 设置总价
            setTotal();
            // 设置减号and加号 按钮的图片
            setCountBtn(maxNum);
        } else {
            isUpdate = true;
        }
    }

    /**
     * Total is price times maxNum, rounded half up to two places; for example "12.5" with maxNum 3
     * shows 37.5. An empty price leaves the text unchanged.
     */
    public void setTotal() {
        if (!"".equals(price)) {
            float total = Float.parseFloat(price) * maxNum;
            float sum = new BigDecimal(total).setScale(2,
                    BigDecimal.ROUND_HALF_UP).floatValue();
            maxmoney.setText("最多可退 ￥ " + sum + " 元");
        }
    }

    /**
     * Only swaps the button backgrounds; the limits themselves are enforced in onClick and the
     * text watcher. When maxNum is 1, both buttons get their limit images. Otherwise add shows
     * add_disable once count reaches maxNum, and minus shows minus_disable at 1 or below.
     */
    public void setCountBtn(int count) {
        if (maxNum == 1) {
            add.setBackgroundResource(R.drawable.add_disable);
            minus.setBackgroundResource(R.drawable.minus_disable);
        } else {
            if (count >= maxNum) {
                add.setBackgroundResource(R.drawable.add_disable);
            } else {
                add.setBackgroundResource(R.drawable.add_disabled);
            }
            if (count <= 1) {
                minus.setBackgroundResource(R.drawable.minus_disable);
            } else {
                minus.setBackgroundResource(R.drawable.minus_disabled);
            }
        }
    }

    /**
     * The text watcher recomputes the total and button images whenever the quantity text changes,
     * including changes made by the minus and add buttons.
     */
    private void initListener() {
        back.setOnClickListener(this);
        reason.setOnClickListener(this);
        submit.setOnClickListener(this);
        minus.setOnClickListener(this);
        add.setOnClickListener(this);
        add_cattle.setOnClickListener(this);

        count.addTextChangedListener(new addTextWatcher());
    }

    private PopupWindow pop = null;

    /**
     * Builds the bottom sheet offering camera, album and cancel. Every choice dismisses the sheet
     * and clears the slide-in animation that the grid click started.
     */
    private void initPop() {

        pop = new PopupWindow(this);

        View view = getLayoutInflater().inflate(R.layout.dialog_item_style2,
                null);

        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

        pop.setWidth(LayoutParams.FILL_PARENT);
        pop.setHeight(LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with outside-touchable, so touches outside the
        // popup dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        // Tapping the dimmed area around the buttons closes the sheet just as cancel does.
        parent.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // photo() launches the camera before the sheet closes; the picture comes back through
        // onActivityResult with request code 1.
        bt1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                photo();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // AlbumActivity adds to Bimp.tempSelectBitmap. The grid is refreshed in onRestart, and the
        // new picks are encoded in onResume.
        bt2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SalereturnActivity.this,
                        AlbumActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_translate_in,
                        R.anim.activity_translate_out);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Refreshes through the handler, so notifyDataSetChanged runs as a queued message on the
         * thread that created the adapter.
         */
        public void update() {
            loading();
        }

        /**
         * The grid shows one extra cell for the plus tile until five photos are selected; for
         * example, 3 photos give 4 cells and 5 photos give 5 cells.
         */
        public int getCount() {
            if (Bimp.tempSelectBitmap.size() > 0
                    && Bimp.tempSelectBitmap.size() == 5) {
                return Bimp.tempSelectBitmap.size();
            }
            return (Bimp.tempSelectBitmap.size() + 1);
        }

        public Object getItem(int arg0) {

            return null;
        }

        public long getItemId(int arg0) {

            return 0;
        }

        private int selectedPosition = -1;

        @SuppressWarnings("deprecation")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_gridview, parent,
                        false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 根据item类型判断绘制加号或者数据图像
            if (Bimp.tempSelectBitmap.size() > 0) {
                if (position == Bimp.tempSelectBitmap.size()) {
                    holder.image
                            .setImageResource(R.drawable.icon_addpic_focused);
                    if (position == 5) {
                        holder.image.setVisibility(View.GONE);
                    }
                } else {
                    holder.image.setImageBitmap(Bimp.tempSelectBitmap
                            .get(position).getBitmap());
                }
            } else {
                holder.image.setImageResource(R.drawable.icon_addpic_focused);
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * Created without a looper argument, so it is bound to the thread that builds the adapter,
         * which is the main thread in init.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * Posts message 1, which the handler above turns into a refresh of the outer adapter
         * field.
         */
        public void loading() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * Called on return from the album, gallery or camera screens, so the grid picks up any change
     * to the shared selection.
     */
    @Override
    protected void onRestart() {
        adapter.update();
        super.onRestart();
    }

    @SuppressLint("SimpleDateFormat")
    public void photo() {
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(openCameraIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // -1 is Activity.RESULT_OK. A cancelled capture, or one taken when five photos are
                // already selected, is dropped.
                if (Bimp.tempSelectBitmap.size() < 5 && resultCode == -1) {
                    String fileName = String
                            .valueOf(System.currentTimeMillis());
                    // The thumbnail is saved under the current time in milliseconds and appended
                    // to the shared list; onResume, which runs after this, encodes it into images.
                    Bitmap bm = (Bitmap) data.getExtras().get("data");
                    FileUtils.saveBitmap(bm, fileName);

                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setBitmap(bm);
                    Bimp.tempSelectBitmap.add(takePhoto);
                }
                break;
        }
    }

    /**
     * Back clears the shared photo selection and finishes every registered activity. The method
     * returns true for every key code, so no key reaches the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bimp.tempSelectBitmap.clear();
            for (int i = 0; i < PublicWay.activityList.size(); i++) {
                PublicWay.activityList.get(i).finish();
            }
            return true;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The text watcher keeps the field non-empty by resetting it to "1", so parsing happens up
        // front for every click.
        int c = Integer.parseInt(count.getText().toString());
        switch (v.getId()) {
            case R.id.back:
                Bimp.tempSelectBitmap.clear();
                for (int i = 0; i < PublicWay.activityList.size(); i++) {
                    PublicWay.activityList.get(i).finish();
                }
                break;
            case R.id.minus:
                if (c > 1) {
                    // Setting the text fires addTextWatcher, which updates the total and the
                    // button images; minus stops at 1 and add stops at maxNum.
                    count.setText(c - 1 + "");
                }
                break;
            case R.id.add:
                if (c < maxNum) {
                    count.setText(c + 1 + "");
                }
                break;
            case R.id.add_cattle:
                startActivity(new Intent(this, CattlePenActivity.class));
                break;
            case R.id.reason:
                showPopUp(v);
                break;
            // Request types: 1 submits a new return, and 3 edits the loaded one.
            case R.id.submit:
                if (update == 1) {
                    // 编辑 已退，待退货
                    loadData(3);
                } else {
                    // 申请退货
                    loadData(1);
                }
                break;
        }
    }

    /**
     * Shows the three reasons as a dropdown under the tapped view, built anew on each tap. Each
     * row stores its type, updates the label and closes the dropdown.
     */
    private void showPopUp(View v) {
        ViewGroup vg = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.item_salereturn_reason, null);
        LinearLayout ll1 = (LinearLayout) vg.findViewById(R.id.ll1);
        LinearLayout ll2 = (LinearLayout) vg.findViewById(R.id.ll2);
        LinearLayout ll3 = (LinearLayout) vg.findViewById(R.id.ll3);
        final PopupWindow popupWindow = new PopupWindow();
        popupWindow.setContentView(vg);
        // Matches the dropdown's width to the reason field it drops from.
        popupWindow.setWidth(v.getWidth());
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(v);
        ll1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                type = 1;
                setReason();
                popupWindow.dismiss();
            }
        });
        ll2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                type = 2;
                setReason();
                popupWindow.dismiss();
            }
        });
        ll3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                type = 3;
                setReason();
                popupWindow.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds images from the shared selection on a background thread every time the screen
        // resumes, so photos picked in the album or taken with the camera get encoded. Entries
        // without a bitmap still add an empty map, so index i in images matches index i in
        // tempSelectBitmap. With no photos selected, images keeps its previous contents. The main
        // thread waits for it (awaitImages) before it adds to or sends images.
        encoding = new Thread(new Runnable() {

            @Override
            public void run() {
                long c = System.currentTimeMillis() / 1000;
                if (Bimp.tempSelectBitmap.size() > 0) {
                    images.clear();
                    for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                        LinkedHashMap<String, String> lhm = new LinkedHashMap<String, String>();
                        if (Bimp.tempSelectBitmap.get(i) != null
                                && Bimp.tempSelectBitmap.get(i).getBitmap() != null) {
                            lhm.put("pic", StringUtil.sendPhoto(Bimp.tempSelectBitmap.get(i)
                                    .getBitmap()));
                        }
                        images.add(lhm);
                    }
                }
                Log.e("", "耗时:" + (System.currentTimeMillis() / 1000 - c));
            }
        });
        encoding.start();
    }

    /**
     * Blocks the calling thread until the last encoding pass ends. If the wait is interrupted, the
     * exception is logged and images is used as it stands.
     */
    private void awaitImages() {
        try {
            if (encoding != null) {
                encoding.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * type maps to reasons[type - 1]; type 0 or any other value leaves the label unchanged.
     */
    public void setReason() {
        switch (type) {
            case 1:
                reason.setText(reasons[0]);
                break;
            case 2:
                reason.setText(reasons[1]);
                break;
            case 3:
                reason.setText(reasons[2]);
                break;
        }
    }

    // 1 提交申请退货 3编辑待退货的信息
    public void loadData(int types) {
        String remarks = remark.getText().toString().trim();
        float num = Float.parseFloat(count.getText().toString().trim());
        // The total is sent unrounded; for example, price "10" with quantity 2 sends "20.0", while
        // the on-screen total is rounded to two places.
        float total = Float.parseFloat(price) * num;
        if (orderid == null || orderid.equals("")) {
            Toast.makeText(mSelf, "订单id错误", Toast.LENGTH_SHORT).show();
        } else {
            if (type == 0) {
                Toast.makeText(mSelf, "请选择退货原因!", Toast.LENGTH_SHORT).show();
            } else if (Bimp.tempSelectBitmap.size() <= 0) {// 必须上传图片
                Toast.makeText(mSelf, "请选择上传图片!", Toast.LENGTH_SHORT).show();
            } else {
                if (!ProgressDialogs.isShow()) {
                    ProgressDialogs.commonDialog(mSelf);
                }
                // The main thread waits here so that images holds every encoded photo before
                // ConnUtil receives it.
                awaitImages();
                switch (types) {
                    case 1:// 申请退货
                        // Request code 100 matches MessageHandler's submit branch, and 300 below
                        // matches its edit branch.
                        ConnUtil.submitCancelOrder(UserInfoManager.getInstance(
                                        mSelf).getUserid(), MainManager
                                        .getInstance(mSelf).getPushindex(),
                                UserInfoManager.getInstance(mSelf).getUserCode(),
                                id, orderid, images, type, remarks, (int) num,
                                String.valueOf(total), 100, messageHandler);
                        break;
                    case 3:// 编辑
                        ConnUtil.editCancelOrder(UserInfoManager.getInstance(
                                        mSelf).getUserid(), MainManager
                                        .getInstance(mSelf).getPushindex(),
                                UserInfoManager.getInstance(mSelf)
                                        .getUserCode(), id, orderid, images,
                                type, remarks, (int) num, String.valueOf(total),
                                300, messageHandler);
                        break;
                }
            }
        }
    }

    /**
     * Fills the form from a loaded return. In edit mode, the quantity limit becomes the order's
     * total for this item, sum.
     */
    private void setUpdateData(CancelOrder cOrder) {
        type = cOrder.getType();
        setReason();
        maxNum = sum;
        price = cOrder.getPrice();
        // price must be set before this line, because setText triggers the watcher, which parses
        // price and checks the new count against maxNum.
        count.setText(String.valueOf(cOrder.getNum()));
        // Overwrites the total the watcher just computed with the server's stored total.
        maxmoney.setText("最多可退 ￥ " + cOrder.getTotal() + " 元");
        remark.setText(cOrder.getRemark());
        setCountBtn(maxNum);

        // 设置已退图片集
        if (cOrder.getImages() != null && cOrder.getImages().length > 0) {
            for (int i = 0; i < cOrder.getImages().length; i++) {
                try {
                    URL url = new URL(cOrder.getImages()[i]);
                    // Each server image is downloaded, then appended to both the grid selection
                    // and the upload list. The progress dialog closes after the first download
                    // that ends, loaded or not. Malformed URLs are skipped.
                    Utils.onLoadImage(url, new Utils.OnLoadImageListener() {

                        @Override
                        public void OnLoadImage(Bitmap bitmap,
                                                String bitmapPath) {
                            // Waits for any running encoding pass, so its clear-and-rebuild of
                            // images is done before this photo is appended to both lists at
                            // matching positions.
                            awaitImages();
                            if (bitmap != null) {
                                ImageItem takePhoto = new ImageItem();
                                takePhoto.setBitmap(bitmap);
                                Bimp.tempSelectBitmap.add(takePhoto);
                                LinkedHashMap<String, String> lhm = new LinkedHashMap<String, String>();
                                lhm.put("pic", StringUtil.sendPhoto(bitmap));
                                images.add(lhm);
                                adapter.notifyDataSetChanged();
                            }
                            if (ProgressDialogs.isShowings()) {
                                ProgressDialogs.clones();
                            }
                        }
                    });
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                }
            }
        } else if (ProgressDialogs.isShowings()) {
            ProgressDialogs.clones();
        }
    }

    /**
     * Keeps the quantity between 1 and maxNum and refreshes the total and button images after each
     * edit.
     */
    class addTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        /**
         * Calling setText inside this callback re-enters the watcher; the nested call sees a valid
         * value and finishes first, then this call continues with the corrected text.
         */
        @Override
        public void afterTextChanged(Editable s) {
            // 控制改变输入框内容，且不能大于最大值
            if (SalereturnActivity.this.count.getText().length() == 0) {
                // An emptied field becomes "1", with the cursor moved to the end so typing
                // continues after it.
                SalereturnActivity.this.count.setText("1");
                SalereturnActivity.this.count
                        .setSelection(SalereturnActivity.this.count.getText()
                                .length());
            }
            // For example, with maxNum 3, typing 5 shows the limit toast and resets the text to 3.
            if (Integer.parseInt(SalereturnActivity.this.count.getText()
                    .toString()) > maxNum) {
                Toast.makeText(mSelf, "最大退货数量为：" + maxNum, Toast.LENGTH_SHORT)
                        .show();
                SalereturnActivity.this.count.setText(String.valueOf(maxNum));
            }
            // Uses the current quantity, not maxNum; for example, "12.5" times 2 shows 25.0.
            float pie = Float.parseFloat(price) * Float.parseFloat(SalereturnActivity.this.count.getText().toString());
            float sum = new BigDecimal(pie).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            SalereturnActivity.this.maxmoney.setText("最多可退 ￥ " + sum + " 元");

            setCountBtn(Integer.parseInt(SalereturnActivity.this.count.getText().toString()));

        }

    }

    /**
     * Dispatches on arg2, the request code given to ConnUtil; arg1 equal to 1 is treated as a
     * delivered reply, whose JSON text is in obj.
     */
    class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            // For submit, the progress dialog is closed before the reply is parsed, so every
            // outcome below leaves it closed.
            if (msg.arg2 == 100) {
                // 申请退货
                if (ProgressDialogs.isShowings()) {
                    ProgressDialogs.clones();
                }
                if (msg.arg1 == 1) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(msg.obj.toString());
                        int status = jsonObject.getInt("status");
                        Log.e("SalereturnActivity", "status:" + status);
                        if (status == 1) {
                            JSONObject json = jsonObject.getJSONObject("data");
                            Log.e("SalereturnActivity", "data:" + json);
                            // Success needs both the outer status and data.status to be 1. If only
                            // the outer one is 1, the screen stays open with no message.
                            if (json.optInt("status") == 1) {
                                Bimp.tempSelectBitmap.clear();
                                for (int i = 0; i < PublicWay.activityList.size(); i++) {
                                    PublicWay.activityList.get(i).finish();
                                }
                                Toast.makeText(mSelf, "提交成功！",
                                        Toast.LENGTH_LONG).show();
                                // A successful submit also refreshes the order list, if that
                                // screen is still alive.
                                if (MyApplication.orderActivity != null) {
                                    MyApplication.orderActivity.refreshData();
                                }
                            }
                        } else {
                            Toast.makeText(mSelf, R.string.data_error,
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mSelf, R.string.data_error,
                            Toast.LENGTH_LONG).show();
                }
            } else if (msg.arg2 == 200) {
                // 加载订单退货数据
                if (msg.arg1 == 1) {
                    JSONObject jsonObject;
                    try {
                        // For this load, the progress dialog stays open on success; setUpdateData
                        // closes it, either at once when there are no images or when the first
                        // download ends.
                        jsonObject = new JSONObject(msg.obj.toString());
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            JSONObject json = jsonObject.getJSONObject("data");
                            Log.e("SalereturnActivity", "data:" + json);
                            CancelOrder cOrder = new CancelOrder();
                            // Each array entry is an object whose "pic" string is a URL that
                            // setUpdateData downloads. If the array is missing or empty, images
                            // stays unset.
                            JSONArray cancelStatusList = json.optJSONArray("image");
                            if (cancelStatusList!=null && cancelStatusList.length() > 0) {
                                String[] images = new String[cancelStatusList.length()];
                                for (int i = 0; i < cancelStatusList.length(); i++) {
                                	images[i] = cancelStatusList.optJSONObject(i).optString("pic");
                                }
                                cOrder.setImages(images);
                            }
                            cOrder.setType(json.optInt("type"));
                            cOrder.setRemark(json.optString("remark"));
                            cOrder.setNum(json.optInt("num"));
                            cOrder.setPrice(json.optString("price"));
                            cOrder.setTotal(json.optString("total"));
                            // Stored on the activity so grid taps can tell server images apart
                            // from the plus tile.
                            SalereturnActivity.this.cOrder = cOrder;
                            setUpdateData(cOrder);
                        } else {
                            // Every failure path in this branch closes the dialog itself, because
                            // setUpdateData is not reached.
                            if (ProgressDialogs.isShowings()) {
                                ProgressDialogs.clones();
                            }
                            Toast.makeText(mSelf, R.string.data_error,
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (ProgressDialogs.isShowings()) {
                            ProgressDialogs.clones();
                        }
                    }

                } else {
                    if (ProgressDialogs.isShowings()) {
                        ProgressDialogs.clones();
                    }
                    Toast.makeText(mSelf, R.string.data_error,
                            Toast.LENGTH_LONG).show();
                }

            } else if (msg.arg2 == 300) {
                // The edit reply is handled like submit, except that the order list is not
                // refreshed.
                if (ProgressDialogs.isShowings()) {
                    ProgressDialogs.clones();
                }
                if (msg.arg1 == 1) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(msg.obj.toString());
                        int status = jsonObject.getInt("status");
                        Log.e("SalereturnActivity", "status:" + status);
                        if (status == 1) {
                            JSONObject json = jsonObject.getJSONObject("data");
                            Log.e("SalereturnActivity", "data:" + json);
                            // As with submit, data.status must also be 1 before the selection is
                            // cleared and the screens are closed.
                            if (json.optInt("status") == 1) {
                                Bimp.tempSelectBitmap.clear();
                                for (int i = 0; i < PublicWay.activityList.size(); i++) {
                                    PublicWay.activityList.get(i).finish();
                                }
                                Toast.makeText(mSelf, "提交成功！",
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(mSelf, R.string.data_error,
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mSelf, R.string.data_error,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Indexed by type minus 1 in setReason, so the order must match the type codes sent to the
     * server.
     */
    final String[] reasons = new String[]{"不想采购了", "信息填写错误", "其他原因"};

}
