/*
 * Lets the user pick a motorcycle brand from a grouped list with a QuickAlphabeticBar beside it,
 * and returns the choice to the calling screen. onCreate builds a handler on the main looper
 * before initView, which calls ConnUtil.getAutoPartsKind for main/getCarBrand with request code
 * 100. handleMessage flattens the reply's named groups of brands into MotoTypeBean entries and
 * passes them to setAdapter. setAdapter binds the list to the bar and installs a click listener
 * that returns the chosen brand's id and name with result code 300.
 */
package com.ralrarix.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ralrarix.app.adapter.MotoTypeAdapter;
import com.ralrarix.app.bean.MotoTypeBean;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.view.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FiltrateMotorcycleActivity extends TitleActivity {

    private QuickAlphabeticBar alpha;
    private Button back;
    private ListView personList;
    private MessageHandler messageHandler;
    private MotoTypeAdapter motoListAdapter;
    /**
     * Shared with handleMessage, which clears and refills it; setAdapter receives this same list
     * object.
     */
    private List<MotoTypeBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered_mototype);
        // The handler has to exist before initView runs, because initView sends the request with
        // it.
        Looper looper = getMainLooper();
        messageHandler = new MessageHandler(looper);
        initView();
    }

    public void initView() {
        list = new ArrayList<MotoTypeBean>();
        back = (Button) findViewById(R.id.back);
        personList = (ListView) findViewById(R.id.paixu_list);
        alpha = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);

        View hView = new View(this);
        hView.setBackgroundColor(android.graphics.Color.TRANSPARENT);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 100 is the request code that handleMessage compares with msg.arg2.
        ConnUtil.getAutoPartsKind("main/getCarBrand", UserInfoManager.getInstance(this).getUserid(), MainManager.getInstance(this).getPushindex(),
                messageHandler, 100);
    }

    /**
     * Builds a new adapter on each call, then ties the alphabet bar to the list and makes the bar
     * visible.
     */
    private void setAdapter(List<MotoTypeBean> list) {
        motoListAdapter = new MotoTypeAdapter(this, list, alpha);

        personList.setAdapter(motoListAdapter);
        alpha.init(this);
        alpha.setListView(personList);
        alpha.setHight(alpha.getHeight());
        alpha.setVisibility(View.VISIBLE);
        personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item at the tapped position supplies the id and name; the calling
                // screen has to check for result code 300 to read them.
                MotoTypeBean cb = (MotoTypeBean) motoListAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("id", cb.getMotoId());
                intent.putExtra("name", cb.getMotoName());
                setResult(300, intent);
                finish();
            }
        });

    }

    class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only messages with arg2 100, arg1 1 and status 1 are handled; anything else is
            // dropped without any message to the user.
            if (msg.arg2 == 100) {
                if (msg.arg1 == 1) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(msg.obj.toString());
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONArray indexList = data.getJSONArray("index");
                            // list is cleared before parsing; if a later get call throws, the
                            // catch only prints the trace and setAdapter is skipped, leaving list
                            // partly filled.
                            list.clear();
                            for (int i = 0; i < indexList.length(); i++) {
                                JSONObject obj = indexList.getJSONObject(i);
                                JSONArray arraylis = obj.getJSONArray("brand");
                                for (int js = 0; js < arraylis.length(); js++) {
                                    MotoTypeBean dis = new MotoTypeBean();
                                    JSONObject jsonmoto = arraylis.getJSONObject(js);
                                    dis.setMotoId(jsonmoto.getString("id"));
                                    dis.setMotoName(jsonmoto.getString("name"));
                                    dis.setImageUrl(jsonmoto.getString("pic"));
                                    // Each brand takes its group's name as its sort key, so a
                                    // group named A with three brands gives three beans keyed A.
                                    dis.setSortKey(obj.getString("name"));
                                    list.add(dis);
                                }
                            }
                            setAdapter(list);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

}
