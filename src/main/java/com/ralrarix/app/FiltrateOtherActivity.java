/*
 * Lets the user pick one value from a server-supplied list at one level of a parts or vehicle
 * filter, then returns the pick to the caller through setResult. The launching intent's state
 * picks both the list adapter and which ConnUtil request onCreate starts, with messageHandler and
 * the state passed along. MessageHandler then parses the JSON reply on the main thread into
 * dislist, the Displacement list the adapter shows, and refreshes it. Tapping a single-choice row
 * finishes with result code state times 100 plus the row's id and name, while multi-choice rows
 * only toggle a select flag.
 */
package com.ralrarix.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.adapter.FiltrateOtherAdapter;
import com.ralrarix.app.adapter.FiltrateOtherImageAdapter;
import com.ralrarix.app.bean.Displacement;
import com.ralrarix.app.bean.Motoyearban;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.util.ConnUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FiltrateOtherActivity extends TitleActivity {

    private Button back;
    private ListView listview;
    /**
     * Rows shown by adapter; the same list instance is handed to the adapter in initView, so the
     * handler changes it in place and then calls notifyDataSetChanged rather than building a new
     * list.
     */
    private ArrayList<Displacement> dislist;
    /**
     * Either FiltrateOtherImageAdapter (state 2 or lower) or FiltrateOtherAdapter (any higher
     * state); the click listener casts it back using the same state test, so the two tests must
     * stay in step.
     */
    private BaseAdapter adapter;
    private MessageHandler messageHandler;
    /**
     * Parent category id sent with the brand request in state 2; stays null when the intent lacks
     * it.
     */
    private String sKindid;
    private TextView topbar_title;
    private int state = 0;// 1配件品类 2配件品牌 4车系 5排量 6年份
    /**
     * Passed unchanged to the category and brand requests; 0 when the intent has no type extra.
     */
    private int type;
    /**
     * When non-null, the state 1 parser flattens each category's sub-kinds into rows of their own
     * instead of nesting them under the category.
     */
    private String shareid;
    /**
     * Vehicle filter ids forwarded to the series, displacement and year requests; each falls back
     * to the string "0" when the intent omits it.
     */
    private String brandid = "0";
    private String mrandid = "0";
    private String outid = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtrate_other);
        // Registers this screen in the application-wide list; onDestroy removes it again, so the
        // two calls must stay paired.
        MyApplication.listactivity.add(this);
        // Bound to the main looper so handleMessage can touch the adapter, views and toasts
        // directly, whatever thread posts the reply.
        messageHandler = new MessageHandler(getMainLooper());
        // State must be read before initView, which picks the adapter class from it; with no extra
        // it stays 0, gets the image adapter and matches none of the request branches below, so
        // nothing is loaded.
        state = getIntent().getIntExtra("state", 0);
        sKindid = getIntent().getStringExtra("sKindid") == null ? null : getIntent().getStringExtra("sKindid");
        // A missing extra becomes "0" rather than null, so the vehicle requests receive a string
        // id.
        brandid = getIntent().getStringExtra("brandid") == null ? "0" : getIntent().getStringExtra("brandid");
        mrandid = getIntent().getStringExtra("mrandid") == null ? "0" : getIntent().getStringExtra("mrandid");
        outid = getIntent().getStringExtra("outid") == null ? "0" : getIntent().getStringExtra("outid");
        // No default here: whether shareid is null decides how the state 1 reply is laid out.
        shareid = getIntent().getStringExtra("shareid");
        type = getIntent().getIntExtra("type", 0);
        // Builds dislist and the adapter, so it has to run before the branches below call
        // dislist.clear().
        initView();

        // Each branch sets the title and starts one request, passing state as the last argument
        // next to messageHandler; the handler's blocks are keyed by the same values in msg.arg2.
        if (state == 1) {
            topbar_title.setText("配件品类");
            // The category request sends the user id, push index, shareid and type.
            ConnUtil.getAutoPartsKind("main/getAutoPartsKind", UserInfoManager
                            .getInstance(this).getUserid(),
                    MainManager.getInstance(this).getPushindex(), shareid, type,
                    messageHandler, state);
        } else if (state == 2) {
            topbar_title.setText("配件品牌");
            ConnUtil.getAutoPartsBrand("main/getAutoPartsBrand", type,
                    UserInfoManager.getInstance(this).getUserid(),
                    MainManager.getInstance(this).getPushindex(), sKindid,
                    messageHandler, state);
        } else if (state == 4) {
            topbar_title.setText("车系");
            // Clearing here leaves the list empty before the reply arrives; the handler blocks for
            // states 4 to 6 append to dislist without clearing it.
            dislist.clear();
            ConnUtil.getCarModel(UserInfoManager.getInstance(this).getUserid(),
                    MainManager.getInstance(this).getPushindex(), brandid, messageHandler, state);

        } else if (state == 5) {
            dislist.clear();
            topbar_title.setText("排量");
            ConnUtil.getCarOut(UserInfoManager.getInstance(this).getUserid(),
                    MainManager.getInstance(this).getPushindex(), brandid, mrandid, 1, messageHandler, state);

        } else if (state == 6) {
            dislist.clear();
            topbar_title.setText("年份");
            // The year request is narrowed by brandid, mrandid and outid together, the most
            // filters of any level.
            ConnUtil.getCarYear(UserInfoManager.getInstance(this).getUserid(),
                    MainManager.getInstance(this).getPushindex(), brandid, mrandid, outid, messageHandler, state);

        }
    }

    public void initView() {

        listview = (ListView) findViewById(R.id.activity_filrf_listview);
        back = (Button) findViewById(R.id.top_goback_btn);
        topbar_title = (TextView) findViewById(R.id.topbar_title);

        dislist = new ArrayList<Displacement>();
        // States 1 and 2 list rows with pictures, which the parser fills from pic; the vehicle
        // levels 4 to 6 fill no picture and use the text adapter.
        if (state <= 2) {
            adapter = new FiltrateOtherImageAdapter(this, dislist, state);
            listview.setAdapter(adapter);
        } else {
            adapter = new FiltrateOtherAdapter(this, dislist, state);
            listview.setAdapter(adapter);
        }
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Rows are taken from the adapter rather than dislist directly; a null item makes
                // the tap do nothing.
                Displacement cb = (Displacement) adapter.getItem(position);
                if (cb != null) {
                    // Same state split as at adapter creation, so the cast matches the class built
                    // in initView; the tapped position is handed to the adapter.
                    if (state <= 2) {
                        ((FiltrateOtherImageAdapter) adapter).setSelectposition(position);
                    } else {
                        ((FiltrateOtherAdapter) adapter).setSelectposition(position);
                    }

                    // 判断是否是多选
                    if (cb.getWhether() == 0) {
                        // Single-choice row: id and name go back to the caller, and for categories
                        // also istype, read from the reply's type field.
                        Intent intent = new Intent();
                        intent.putExtra("id", cb.getId());
                        intent.putExtra("name", cb.getName());
                        // Result code is state times 100, e.g. state 5 gives 500, so the caller
                        // can tell which level answered; a state outside 1 to 6 keeps the default
                        // 100, the same code as categories.
                        int result = 100;
                        if (state == 1) {
                            result = 100;
                            intent.putExtra("istype", cb.getIstype());
                        } else if (state == 2) {
                            result = 200;
                        } else if (state == 3) {
                            result = 300;
                        } else if (state == 4) {
                            result = 400;
                        } else if (state == 5) {
                            result = 500;
                        } else if (state == 6) {
                            result = 600;
                        }
                        // The result is set before finish so it is delivered to the launching
                        // activity.
                        setResult(result, intent);
                        FiltrateOtherActivity.this.finish();
                    } else {
                        // Multi-choice row: select flips between 1 and 0 and the screen stays
                        // open, so several rows can be marked; any value other than 1 counts as
                        // unselected and becomes 1.
                        if (cb.getSelect() == 1) {
                            cb.setSelect(0);
                            adapter.notifyDataSetChanged();
                        } else {
                            cb.setSelect(1);
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
            }
        });
        // Back closes without calling setResult, so the caller gets no id or name.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Runs on the main looper given in onCreate and turns each reply into rows of dislist.
     */
    class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        /**
         * The blocks below are tested one after another on msg.arg2, one per state value; inside
         * each, arg1 == 1 means the request succeeded and msg.obj holds the response text.
         */
        @Override
        public void handleMessage(Message msg) {
            // At every level, a failed request, a status other than 1 or bad JSON shows a toast.
            if (msg.arg2 == 1) {
                if (msg.arg1 == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // Only status 1 is parsed; data.fkind holds the top-level categories.
                        if (jsonObject.getInt("status") == 1) {
                            JSONArray sList = jsonObject.getJSONObject("data")
                                    .getJSONArray("fkind");
                            // The list is replaced rather than appended to, so a repeated reply
                            // does not duplicate rows.
                            dislist.clear();
                            for (int js = 0; js < sList.length(); js++) {
                                JSONObject obj = sList.getJSONObject(js);
                                Displacement dis = new Displacement();
                                dis.setId(obj.getString("id"));
                                dis.setName(obj.getString("name"));
                                dis.setImageUrl(obj.getString("pic"));
                                // optInt yields 0 when type is absent, unlike the getString reads
                                // above, which throw into the catch when a key is missing.
                                dis.setIstype(obj.optInt("type"));
                                // getJSONArray throws when skind is missing, so every category
                                // must carry the array, even if it is empty.
                                JSONArray skind = obj.getJSONArray("skind");
                                ArrayList<Motoyearban> yearlist = new ArrayList<Motoyearban>();
                                // A category with sub-kinds is marked whether 1, which turns a tap
                                // on it into a select toggle instead of an immediate result.
                                if (skind.length() != 0) {
                                    dis.setWhether(1);
                                    // Without a shareid the sub-kinds stay nested: each becomes a
                                    // Motoyearban with id and name in the category's yearlist, and
                                    // only the category itself becomes a row.
                                    if (shareid == null) {
                                        for (int is = 0; is < skind.length(); is++) {
                                            JSONObject objbrand = skind
                                                    .getJSONObject(is);
                                            Motoyearban brand = new Motoyearban();
                                            brand.setId(objbrand.getString("id"));
                                            brand.setName(objbrand.getString("name"));
                                            yearlist.add(brand);
                                        }
                                        dis.setYearlist(yearlist);
                                        // Names are blank-tested after removing spaces only, e.g.
                                        // "  " becomes "" and the row is dropped, while a name
                                        // holding a tab is kept.
                                        if (!(obj.getString("name").replaceAll(" ", "")
                                                .equals(""))) {
                                            dislist.add(dis);
                                        }
                                    } else {
                                        // With a shareid the category itself is not added; each
                                        // sub-kind becomes its own Displacement row with id, name
                                        // and picture.
                                        for (int is = 0; is < skind.length(); is++) {
                                            JSONObject objbrand = skind
                                                    .getJSONObject(is);
                                            Displacement brand = new Displacement();
                                            // optString gives "" for a missing id or name, so a
                                            // sub-kind without a name is dropped by the blank test
                                            // below instead of throwing.
                                            brand.setId(objbrand.optString("id"));
                                            brand.setName(objbrand.optString("name"));
                                            brand.setImageUrl(objbrand
                                                    .optString("pic"));
                                            // Sub-kind rows take the parent category's type, since
                                            // istype is read from obj, not objbrand.
                                            brand.setIstype(obj.optInt("type"));
                                            dis.setYearlist(yearlist);
                                            // The blank-name test checks the sub-kind's name.
                                            if (!(objbrand.optString("name").replaceAll(" ", "")
                                                    .equals(""))) {
                                                dislist.add(brand);
                                            }
                                        }
                                    }
                                } else {
                                    // A category with no sub-kinds is single-choice: tapping it
                                    // returns its id, name and istype at once.
                                    dis.setWhether(0);
                                    dis.setYearlist(yearlist);
                                    if (!(obj.getString("name").replaceAll(" ", "")
                                            .equals(""))) {
                                        dislist.add(dis);
                                    }
                                }
                            }
                            // One refresh after the whole array has been parsed.
                            adapter.notifyDataSetChanged();

                        } else {
                            Toast.makeText(FiltrateOtherActivity.this,
                                    R.string.networkerror, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(FiltrateOtherActivity.this,
                                R.string.networkerror, Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(FiltrateOtherActivity.this,
                            R.string.networkerror, Toast.LENGTH_LONG).show();
                }
            }
            // Brands are read from the same data.fkind key as categories, but only id, name and
            // pic are taken; skind is not read and whether is not set here.
            if (msg.arg2 == 2) {
                if (msg.arg1 == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        if (jsonObject.getInt("status") == 1) {
                            JSONArray sList = jsonObject.getJSONObject("data")
                                    .getJSONArray("fkind");
                            dislist.clear();
                            for (int js = 0; js < sList.length(); js++) {
                                JSONObject obj = sList.getJSONObject(js);
                                Displacement dis = new Displacement();
                                dis.setId(obj.getString("id"));
                                dis.setName(obj.getString("name"));
                                dis.setImageUrl(obj.getString("pic"));
                                if (!(obj.getString("name").replaceAll(" ", "")
                                        .equals(""))) {
                                    dislist.add(dis);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // For this level the status and parse failures show a literal message,
                            // while a failed request still uses the networkerror resource.
                            Toast.makeText(FiltrateOtherActivity.this, "网络连接失败，请重试！",
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(FiltrateOtherActivity.this, "网络连接失败，请重试！",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(FiltrateOtherActivity.this,
                            R.string.networkerror, Toast.LENGTH_LONG).show();
                }
            }
            // Series rows come from data.model with id and name only; they are appended to the
            // list onCreate cleared, not cleared again here.
            if (msg.arg2 == 4) {
                if (msg.arg1 == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        if (jsonObject.getInt("status") == 1) {
                            JSONArray model = jsonObject.getJSONObject("data")
                                    .getJSONArray("model");

                            for (int js = 0; js < model.length(); js++) {
                                JSONObject obj = model.getJSONObject(js);
                                Displacement dis = new Displacement();
                                dis.setId(obj.getString("id"));
                                dis.setName(obj.getString("name"));
                                if (!(obj.getString("name").replaceAll(" ", "")
                                        .equals(""))) {
                                    dislist.add(dis);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(FiltrateOtherActivity.this,
                                    R.string.networkerror, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(FiltrateOtherActivity.this,
                                R.string.networkerror, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(FiltrateOtherActivity.this,
                            R.string.networkerror, Toast.LENGTH_LONG).show();
                }
            }
            // Displacements are parsed from data.out the same way as series, appending to dislist.
            if (msg.arg2 == 5) {
                if (msg.arg1 == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        if (jsonObject.getInt("status") == 1) {
                            JSONArray model = jsonObject.getJSONObject("data")
                                    .getJSONArray("out");
                            for (int js = 0; js < model.length(); js++) {
                                JSONObject obj = model.getJSONObject(js);
                                Displacement dis = new Displacement();
                                dis.setId(obj.getString("id"));
                                dis.setName(obj.getString("name"));
                                if (!(obj.getString("name").replaceAll(" ", "")
                                        .equals(""))) {
                                    dislist.add(dis);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(FiltrateOtherActivity.this,
                                    R.string.networkerror, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(FiltrateOtherActivity.this,
                                R.string.networkerror, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(FiltrateOtherActivity.this,
                            R.string.networkerror, Toast.LENGTH_LONG).show();
                }
            }
            // Years are parsed from data.year; like levels 4 and 5, rows carry no picture,
            // matching the text adapter used above state 2.
            if (msg.arg2 == 6) {
                if (msg.arg1 == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        if (jsonObject.getInt("status") == 1) {
                            JSONArray model = jsonObject.getJSONObject("data")
                                    .getJSONArray("year");
                            for (int js = 0; js < model.length(); js++) {
                                JSONObject obj = model.getJSONObject(js);
                                Displacement dis = new Displacement();
                                dis.setId(obj.getString("id"));
                                dis.setName(obj.getString("name"));
                                if (!(obj.getString("name").replaceAll(" ", "")
                                        .equals(""))) {
                                    dislist.add(dis);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(FiltrateOtherActivity.this,
                                    R.string.networkerror, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(FiltrateOtherActivity.this,
                                R.string.networkerror, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(FiltrateOtherActivity.this,
                            R.string.networkerror, Toast.LENGTH_LONG).show();
                }
            }

        }

    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, balancing the add in onCreate.
        MyApplication.listactivity.remove(this);
        super.onDestroy();
    }
}
