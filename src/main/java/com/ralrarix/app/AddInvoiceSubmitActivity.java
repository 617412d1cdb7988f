package com.ralrarix.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.bean.BillBean;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second step of a dedicated VAT invoice (normal 2): AddInvoiceActivity has filled the company
 * fields; this screen shows them, asks for the invoice content and posts the whole bean. The saved
 * bean (with its billid and the server's tax, person and empower) goes back with RESULT_OK.
 */
public class AddInvoiceSubmitActivity extends TitleActivity implements View.OnClickListener {

	private BillBean invoice;
	/** 1 new invoice, 2 editing one (its billid is sent instead of "0"). */
	private int type;
	private EditText content;
	private MessageHandler messageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_invoice_submit);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		invoice = (BillBean) getIntent().getSerializableExtra("invoice");
		type = getIntent().getIntExtra("type", 1);
		ImageView back = (ImageView) findViewById(R.id.topbar_btn_return_iv);
		TextView info = (TextView) findViewById(R.id.add_invoice_submit_info);
		content = (EditText) findViewById(R.id.add_invoice_submit_content);
		Button submit = (Button) findViewById(R.id.add_invoice_submit_btn);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		// The bank is stored as "name|branch"; shown without the separator.
		info.setText("单位名称：" + invoice.getTitle() + "\n纳税人识别号：" + invoice.getIdnumber()
				+ "\n注册地址：" + invoice.getAddress() + "\n注册电话：" + invoice.getPhone()
				+ "\n开户银行：" + invoice.getBank().replace("|", " ") + "\n银行账户：" + invoice.getAccount());
		// isupdate 2: an existing dedicated VAT invoice is edited, so its content is shown again.
		if (getIntent().getIntExtra("isupdate", -1) == 2 && invoice.getContent() != null) {
			content.setText(invoice.getContent());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_btn_return_iv:
			finish();
			break;
		case R.id.add_invoice_submit_btn:
			if (content.getText().toString().trim().equals("")) {
				Toast.makeText(this, "还没有填写发票内容", Toast.LENGTH_SHORT).show();
				break;
			}
			invoice.setContent(content.getText().toString().trim());
			invoice.setNormal(2);
			String invoiceid = type == 2 ? invoice.getBillid() : "0";
			ProgressDialogs.commonDialog(this);
			ConnUtil.getInvoice(1, invoiceid, 2, invoice, null, UserInfoManager.getInstance(this).getUserid(),
					MainManager.getInstance(this).getPushindex(), UserInfoManager.getInstance(this).getUserCode(),
					100, messageHandler);
			break;
		}
	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg2 != 100) {
				return;
			}
			if (ProgressDialogs.isShowings()) {
				ProgressDialogs.clones();
			}
			if (msg.arg1 != 1) {
				Toast.makeText(AddInvoiceSubmitActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				JSONObject dataJson = jsonObject.optJSONObject("data");
				// Same success test as AddInvoiceActivity: non-zero status and data.status 1.
				if (jsonObject.getInt("status") != 0 && dataJson != null && dataJson.optInt("status") == 1) {
					invoice.setBillid(dataJson.optString("id"));
					invoice.setTax(dataJson.optString("tax"));
					invoice.setPerson(dataJson.optString("person"));
					invoice.setEmpower(dataJson.optString("empower"));
					Intent intent = new Intent();
					intent.putExtra("invoice", invoice);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(AddInvoiceSubmitActivity.this, "提交失败了！", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(AddInvoiceSubmitActivity.this, "数据格式错误", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
