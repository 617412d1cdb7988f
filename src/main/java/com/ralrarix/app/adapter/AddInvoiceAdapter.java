/*
 * Lists saved invoice records and, in edit mode, lets each row be edited or deleted. Each row
 * shows the title, with a coloured "[默认]" prefix for the record flagged first, plus an invoice
 * type label. Editing opens AddInvoiceActivity for a result. Deleting asks for confirmation in a
 * dialog and sends a delete request through ConnUtil. The reply arrives on a main-looper handler,
 * which removes the matching record, makes the new head of the list the default and refreshes. The
 * list passed in is edited in place, so the caller sees the removals.
 */
package com.ralrarix.app.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.AddInvoiceActivity;
import com.ralrarix.app.AddInvoiceListActivity;
import com.ralrarix.app.R;
import com.ralrarix.app.bean.BillBean;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.view.DeleteShoppingDiaog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增票列表适配器
 *
 */
public class AddInvoiceAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private ArrayList<BillBean> ailist;
	private AddInvoiceListActivity context;//上下文
	/**
	 * 0 hides the edit and delete icons on every row, and any other value shows them. It is set
	 * through setIsshow and takes effect on the next getView.
	 */
	private int isshow=0;
	/**
	 * Holds the most recent confirmation dialog, so the reply handler can dismiss it after a
	 * successful delete.
	 */
	private DeleteShoppingDiaog Deleteshopping;
	private MessageHandler messageHandler;
	 public AddInvoiceAdapter(AddInvoiceListActivity context,ArrayList<BillBean> ailist) {
		 this.context = context;
			this.ailist = ailist;
			this.mInflater = LayoutInflater.from(this.context);
			// Bound to the main looper so replies are handled on the UI thread, where the list and
			// views may be changed.
			Looper looper = Looper.getMainLooper(); 
			messageHandler =new MessageHandler(looper);
	}

	@Override
	public int getCount() {

		return (ailist != null ) ? ailist.size() : 0;

	}

	@Override
	public Object getItem(int paramInt) {
		return (ailist == null )  ? null  : (BillBean) ailist.get(paramInt);
	}

	@Override
	public long getItemId(int paramInt) {
		return paramInt;
	}

	private static class ViewHolder {
		TextView name;
		ImageView edit;
		ImageView delete;
		TextView invoice_type;
	}

	@Override
	public View getView(final int paramInt, View paramView, ViewGroup paramViewGroup) {
		ViewHolder localViewHolder = null;
		if (paramView == null) {
			localViewHolder = new ViewHolder();
			paramView = this.mInflater.inflate(R.layout.addinvoice_item, null);
			localViewHolder.name=(TextView) paramView.findViewById(R.id.name);
			localViewHolder.edit=(ImageView) paramView.findViewById(R.id.edit);
			localViewHolder.delete=(ImageView) paramView.findViewById(R.id.delete);
			localViewHolder.invoice_type=(TextView) paramView.findViewById(R.id.invoice_type);
			paramView.setTag(localViewHolder);
		} else {
			localViewHolder = (ViewHolder) paramView.getTag();
		}
		// Listeners are recreated on each bind so they carry this position's record rather than
		// the one the recycled row showed before.
		if (ailist.get(paramInt) != null) {
			if(ailist.get(paramInt).getbFirst()==1)
			{
			localViewHolder.name.setText(setSelectName(ailist.get(paramInt).getTitle()));
			}else
			{
				localViewHolder.name.setText(ailist.get(paramInt).getTitle());
			}
			// Normal values 1, 2 and 3 each pick one of three invoice labels; any other value
			// leaves the label text unchanged.
			if(ailist.get(paramInt).getNormal()==1)
			{
				
				localViewHolder.invoice_type.setText("(个人)增值税普通发票");
			}else if(ailist.get(paramInt).getNormal()==2)
			{
				
				localViewHolder.invoice_type.setText("(企业)增值税专用发票");
			}
			else if(ailist.get(paramInt).getNormal()==3)
			{
				localViewHolder.invoice_type.setText("(企业)增值税普通发票");
			}
			
			if(isshow==0)
			{
				localViewHolder.edit.setVisibility(View.GONE);
				localViewHolder.delete.setVisibility(View.GONE);
			}else
			{
				localViewHolder.edit.setVisibility(View.VISIBLE);
				localViewHolder.delete.setVisibility(View.VISIBLE);
			}
			localViewHolder.edit.setOnClickListener(new onEditClickListener(ailist.get(paramInt)));
			localViewHolder.delete.setOnClickListener(new onDeleteClickListener(ailist.get(paramInt)));
		}
		return paramView;
	}
	
	class MessageHandler extends Handler {
        public MessageHandler(Looper looper){
            super(looper);
        }
        //通过覆写handleMessage来处理消息
        @Override
        public void handleMessage(Message msg) {
        	// 100 is the value passed to getDeleteInvoice, which marks this message as the delete
        	// reply. An arg1 of 1 leads to parsing obj as JSON; any other value shows the network
        	// error toast.
        	if(msg.arg2==100)
			{
				if(ProgressDialogs.isShowings())
				{
					ProgressDialogs.clones();
				}
				if(msg.arg1==1)
				{
					try {
						JSONObject mJSONObject = new JSONObject(msg.obj.toString());
						int status = mJSONObject.optInt("status");
						// On status 1, the record whose bill id equals data.id is removed. If any
						// records remain, the one now at index 0 becomes the default, and the
						// activity's billeeanobj is cleared. Any other status shows the error
						// toast and leaves the dialog open.
						if (status == 1) {
							JSONObject data = mJSONObject.getJSONObject("data");
							Intent intent =new Intent();
							intent.putExtra("id", data.optString("id"));
							for(int i =0;i<ailist.size();i++){
								if(ailist.get(i).getBillid().equals(data.optString("id")))
								{
									ailist.remove(i);
									if(ailist.size()!=0)
									{
										ailist.get(0).setbFirst(1);
									}
									context.billeeanobj =null;
									notifyDataSetChanged();
								}
							}
							Deleteshopping.dismiss();
						} else {
							Toast.makeText(context, R.string.net_work_error, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(AddInvoiceAdapter.this.context, R.string.net_work_error, Toast.LENGTH_LONG).show();
					}
				}else
				{
					Toast.makeText(AddInvoiceAdapter.this.context, R.string.net_work_error, Toast.LENGTH_LONG).show();
				}
			}
           
			
        }
    }
	
	public void setIsshow(int isshow) {
		this.isshow = isshow;
	}

	public int getIsshow() {
		return isshow;
	}
	public SpannableStringBuilder setSelectName(final String texts) {
		// The prefix is fixed, so indexOf finds its ']' at index 3 and indexs is 4. For the title
		// "ABC", s is "[默认]ABC": characters 0–4 get the selected colour and 4–7 the plain one.
		String s = "[默认]" + texts;
		SpannableStringBuilder builders = new SpannableStringBuilder(s);
		try {
			ForegroundColorSpan whiteSpans1;
			whiteSpans1 = new ForegroundColorSpan(context.getResources()
					.getColor(R.color.addinvoice_text));
			ForegroundColorSpan red_2 = new ForegroundColorSpan(context
					.getResources().getColor(R.color.addinvoice_select_text));
			int indexs = s.indexOf("]") + 1;
			builders.setSpan(red_2, 0, indexs, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builders.setSpan(whiteSpans1, indexs, s.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		} catch (Exception e) {
			// If a colour lookup fails, the exception is printed and the text is returned with
			// whatever spans were already set.
			e.printStackTrace();
		}
		return builders;
	}
 class onEditClickListener implements android.view.View.OnClickListener {
		
		BillBean invoice;
		onEditClickListener(BillBean invoice){
			this.invoice=invoice;
		}
		
		@Override
		public void onClick(View paramView) {
		       Intent intent = new Intent(AddInvoiceAdapter.this.context,AddInvoiceActivity.class);
		       intent .putExtra("invoice", invoice);
		       // The activity starts this with request code 300, so the result goes to the
		       // activity rather than the adapter.
		       context.startActivityForResult(intent, 300);
		}
		
 }
 class onDeleteClickListener implements android.view.View.OnClickListener {
		
		BillBean invoice;
		onDeleteClickListener(BillBean invoice){
			this.invoice=invoice;
		}
		
		@Override
		public void onClick(View paramView) {
		       //删除增票按钮点击事件
		       Deleteshopping = new DeleteShoppingDiaog(context) {
				
				@Override
				public void doGoToPost() {
				/**
				 * 初始化调用加载进度
				 */
					ProgressDialogs.commonDialog(context);
					ConnUtil.getDeleteInvoice(
							3,invoice.getBillid(),
							UserInfoManager
									.getInstance(context)
									.getUserid(),
									MainManager.getInstance(
											context).getPushindex(),
									UserInfoManager.getInstance(
											context).getUserCode(), 100,messageHandler);
				}
			};
			// The field is assigned before the dialog is shown, so the reply handler can dismiss
			// this dialog.
			Deleteshopping.show();
		}
		
 }
}
