/*
 * Lets the user pick one of three payment channels, asks the server for payment data, and hands
 * that data to the matching payment SDK. Tapping a channel row marks it through setSelectPay and
 * stores paytype. The pay button sends the user, order code, price and paytype to
 * ConnUtil.getAgentOrderPayInfo. MessageHandler parses the reply and calls setpay only when status
 * is non-zero and data.target is 1. Alipay results arrive through mHandler and UnionPay results
 * through onActivityResult; on success every activity in both MyApplication lists is finished and
 * the lists cleared, while onCreate and onDestroy add and remove this activity.
 */
package com.ralrarix.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.pay.Result;
import com.ralrarix.app.pay.Rsa;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.RandomStringUtils;
import com.ralrarix.app.util.StringUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CowbigHelpPayMoneyActivity extends TitleActivity implements
        IWXAPIEventHandler {
    /**
     * Built with the no-argument Handler constructor during activity construction, so it runs on
     * the main looper. It receives what=1 from the Alipay worker thread, with the raw result
     * string in obj. what=2 only shows a failure toast and logs the cancel event; nothing in this
     * class sends it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    Result resultObj = new Result((String) msg.obj);
                    String resultStatus = resultObj.resultStatus;

                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        setResult(RESULT_OK);
                        // finish() only schedules destruction, so the remove calls in each
                        // onDestroy run later and do not shift indexes during these loops; the
                        // explicit clear() calls below then empty both lists.
                        for (int i = 0; i < MyApplication.listactivity2.size(); i++) {
                            MyApplication.listactivity2.get(i).finish();
                        }
                        for (int i = 0; i < MyApplication.listactivity.size(); i++) {
                            MyApplication.listactivity.get(i).finish();
                        }

                        finish();
                        MyApplication.listactivity2.clear();
                        MyApplication.listactivity.clear();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        finish();
                    } else {
                        // 其余状态按支付失败处理
                        finish();
                        MobclickAgent.onEvent(CowbigHelpPayMoneyActivity.this, "cancel_pay");
                        Toast.makeText(CowbigHelpPayMoneyActivity.this, "支付失败",
                                Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                case 2: {
                    Toast.makeText(CowbigHelpPayMoneyActivity.this, "支付失败",
                            Toast.LENGTH_SHORT).show();
                    MobclickAgent.onEvent(CowbigHelpPayMoneyActivity.this, "cancel_pay");
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * paymentlist and select are parallel arrays of length 3; index i holds the row and check
     * image for channel i+1.
     */
    private LinearLayout[] paymentlist;
    private ImageView[] select;
    private Button paymoney;
    /**
     * Stays -1 until a row is tapped; values 1, 2 and 3 match rows paytype1, paytype2 and paytype3
     * and choose the branch in setpay.
     */
    private int paytype = -1;


    private boolean isPaySupported;
    private MessageHandler messageHandler;
    private IWXAPI api;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        MyApplication.listactivity2.add(this);
        MyApplication.listactivity.add(this);
        setContentView(R.layout.cowbighelppaymoney);
        Looper mainLooper = Looper.getMainLooper();
        messageHandler = new MessageHandler(mainLooper);
        api = WXAPIFactory.createWXAPI(this, MyApplication.wxappId);
        // 微信客户端版本是否支持支付
        isPaySupported = api.getWXAppSupportAPI() >= 570425345;
        // price and code come from the launching intent and feed both the server request and the
        // locally built Alipay order.
        price = this.getIntent().getStringExtra("price");
        code = this.getIntent().getStringExtra("code");
        req = new PayReq();
        inti();
        // Lets the WeChat API pass any request or response carried by the launching intent to
        // onReq or onResp.
        api.handleIntent(getIntent(), this);


    }

    /**
     * Looks up the three rows, their check images and the pay button, and forces the second row
     * visible. A fresh selistener goes on every clickable view, and each one dispatches on the
     * view id.
     */
    public void inti() {
        back = (ImageView) findViewById(R.id.back);
        findViewById(R.id.paytype2).setVisibility(View.VISIBLE);
        paymentlist = new LinearLayout[3];
        select = new ImageView[3];
        paymentlist[0] = (LinearLayout) findViewById(R.id.paytype1);
        paymentlist[1] = (LinearLayout) findViewById(R.id.paytype2);
        paymentlist[2] = (LinearLayout) findViewById(R.id.paytype3);
        select[0] = (ImageView) findViewById(R.id.select1);
        select[1] = (ImageView) findViewById(R.id.select2);
        select[2] = (ImageView) findViewById(R.id.select3);
        paymoney = (Button) findViewById(R.id.payedrep);

        paymentlist[0].setOnClickListener(new selistener());
        paymentlist[1].setOnClickListener(new selistener());
        paymentlist[2].setOnClickListener(new selistener());

        paymoney.setOnClickListener(new selistener());
        back.setOnClickListener(new selistener());
    }

    /**
     * Enables the pay button and shows the selected image only at the index whose row id equals
     * id. For example, R.id.paytype3 marks select[2] and unmarks select[0] and select[1].
     */
    public void setSelectPay(int id) {
        paymoney.setEnabled(true);
        for (int i = 0; i < paymentlist.length; i++) {
            if (paymentlist[i].getId() == id) {
                select[i].setImageResource(R.drawable.selected);
            } else {
                select[i].setImageResource(R.drawable.unselected);
            }

        }
    }

    private String code;
    private String price;

    PayReq req;

    /**
     * Appended last in payInfo as sign_type="RSA".
     */
    private String getSignType() {
        return "sign_type=\"" + "RSA" + "\"";
    }

    /**
     * Passed as the mode argument to UnionPay's startPayByJAR.
     */
    private final String mMode = "00";

    /**
     * paytype 1 builds and RSA-signs an Alipay order locally and ignores dataJson. paytype 2 fills
     * the WeChat PayReq from dataJson's prepay_id, nonceStr, timeStamp and sign. paytype 3 passes
     * dataJson's tn to UnionPay. Any other value does nothing.
     */
    public void setpay(JSONObject dataJson) {
        if (paytype == 1) {
            MobclickAgent.onEvent(this, "pay_channel3");
            // 订单
            String orderInfo = StringUtil.getOrderInfo(code + "PAY"
                            + RandomStringUtils.random(6, "0123456789"),
                    (code + "  速配订单"), price);

            // 对订单做RSA 签名
            String sign = Rsa.sign(orderInfo);
            try {
                // 仅需对sign 做URL编码
                if (sign != null) {
                    sign = URLEncoder.encode(sign, "UTF-8");
                } else {
                    Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // 完整的符合支付宝参数规范的订单信息
            final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                    + getSignType();
            // PayTask.pay blocks until the Alipay flow returns, so it runs on a new thread. The
            // result string is posted as what=1 to mHandler, which handles it on the main thread.
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(CowbigHelpPayMoneyActivity.this);
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(payInfo);

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            // 在子线程中发起支付
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else if (paytype == 2) {
            try {
                MobclickAgent.onEvent(this, "pay_channel2");
                req.appId = MyApplication.wxappId;
                req.partnerId = "YOUR_WX_PARTNER_ID";
                req.prepayId = dataJson.getString("prepay_id");
                req.packageValue = "Sign=WXPay";
                req.nonceStr = dataJson.getString("nonceStr");
                req.timeStamp = dataJson.getString("timeStamp");
                req.sign = dataJson.getString("sign");
                // The app id is registered with the API right before the request is sent.
                api.registerApp(MyApplication.wxappId);
                api.sendReq(req);

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            }
            // Runs right after sendReq, or after a JSON failure, so this screen does not stay open
            // for a WeChat result; onResp here only shows a toast.
            finish();
        } else if (paytype == 3) {
            MobclickAgent.onEvent(this, "pay_channel3");
            try {
                // The UnionPay control starts as a separate screen; its outcome comes back to
                // onActivityResult as the pay_result extra.
                UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null,
                        dataJson.getString("tn"), mMode);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only shows a toast with the callback name; no state changes.
     */
    @Override
    public void onReq(BaseReq arg0) {
        Toast.makeText(this, "onReq", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a toast only; payment outcome is not read here.
     */
    @Override
    public void onResp(BaseResp arg0) {
        Toast.makeText(this, "onResp", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The first back press (repeat count 0) finishes the screen; returning false reports the key
     * as not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without result data nothing happens. Otherwise pay_result is compared
        // case-insensitively, and a value other than success, fail or cancel leaves the screen
        // open.
        if (data == null) {
            return;
        }

        /*************************************************
         * 处理银联手机支付控件返回的支付结果
         ************************************************/
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            // Success mirrors the Alipay path in mHandler and adds a success toast.
            setResult(RESULT_OK);
            for (int i = 0; i < MyApplication.listactivity2.size(); i++) {
                MyApplication.listactivity2.get(i).finish();
            }
            for (int i = 0; i < MyApplication.listactivity.size(); i++) {
                MyApplication.listactivity.get(i).finish();
            }

            finish();
            MyApplication.listactivity2.clear();
            MyApplication.listactivity.clear();
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
        } else if (str.equalsIgnoreCase("fail")) {
            finish();
            MobclickAgent.onEvent(this, "cancel_pay");
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        } else if (str.equalsIgnoreCase("cancel")) {
            finish();
            MobclickAgent.onEvent(this, "cancel_pay");
            Toast.makeText(this, "用户取消了支付", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One listener class serves the rows, the pay button and back. Choosing WeChat while
     * isPaySupported is false returns before selection, so paytype keeps its previous value.
     */
    class selistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.paytype1:
                    setSelectPay(R.id.paytype1);
                    paytype = 1;
                    break;
                case R.id.paytype2:
                    if (!isPaySupported) {
                        Toast.makeText(CowbigHelpPayMoneyActivity.this, "请安装微信支付！",
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    setSelectPay(R.id.paytype2);
                    paytype = 2;
                    break;
                case R.id.paytype3:
                    setSelectPay(R.id.paytype3);
                    paytype = 3;
                    break;
                case R.id.payedrep:
                    MobclickAgent.onEvent(CowbigHelpPayMoneyActivity.this, "pay_now");
                    // Shows a progress dialog and requests order pay info. The tag 100 returns as
                    // msg.arg2, letting MessageHandler recognise the reply.
                    ProgressDialogs.commonDialog(CowbigHelpPayMoneyActivity.this);
                    ConnUtil.getAgentOrderPayInfo(UserInfoManager
                                    .getInstance(CowbigHelpPayMoneyActivity.this).getUserid(),
                            MainManager.getInstance(CowbigHelpPayMoneyActivity.this)
                                    .getPushindex(), UserInfoManager.getInstance(
                                    CowbigHelpPayMoneyActivity.this).getUserCode(), code,
                            price, paytype, 100, messageHandler);
                    break;
                case R.id.back:
                    finish();
                    break;
            }
        }

    }

    /**
     * Bound to the main looper through its constructor. It handles only messages with arg2 == 100
     * and dismisses the progress dialog first. arg1 == 1 means obj holds JSON text; any other arg1
     * means obj is a message string shown as a toast.
     */
    class MessageHandler extends Handler {

        public MessageHandler(Looper ll) {
            super(ll);
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg.arg2 == 100) {
                if (ProgressDialogs.isShowings()) {
                    ProgressDialogs.clones();
                }
                if (msg.arg1 == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // A non-zero status with data.target equal to 1 leads to setpay; status 0
                        // or any other target gives a failure toast. For example,
                        // {"status":1,"data":{"target":1,"tn":"x"}} with paytype 3 starts UnionPay
                        // with tn "x".
                        if (jsonObject.getInt("status") != 0) {
                            JSONObject dataJson = jsonObject
                                    .optJSONObject("data");
                            if (dataJson.optInt("target") == 1) {
                                setpay(dataJson);
                            } else {
                                Toast.makeText(CowbigHelpPayMoneyActivity.this,
                                        "支付调用失败!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(CowbigHelpPayMoneyActivity.this,
                                    "支付调用失败!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(CowbigHelpPayMoneyActivity.this,
                                "数据格式错误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String msgs = (String) msg.obj;
                    Toast.makeText(CowbigHelpPayMoneyActivity.this, msgs,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes this activity from both shared lists so later success paths do not finish it
        // again.
        MyApplication.listactivity.remove(this);
        MyApplication.listactivity2.remove(this);
        super.onDestroy();
    }
}
