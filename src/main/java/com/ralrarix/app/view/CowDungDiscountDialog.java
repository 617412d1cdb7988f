/*
 * Shows a full-width dialog where the user types a whole number of units and sees a highlighted
 * deduction equal to that number divided by 100, rounded to two decimals. The number is kept no
 * higher than the protected field rule and, while rule is nonzero, no lower than 1. onCreate
 * inflates the layout, wires the close icon, the outer layout and the confirm button to onClick,
 * calls initView and then attaches the text watcher. initView and setConfirm are empty here, so
 * overriding them is how rule, the total text and the confirm action get supplied.
 */
package com.ralrarix.app.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarix.app.MyApplication;
import com.ralrarix.app.R;

import java.math.BigDecimal;

@SuppressLint("InflateParams")
public class CowDungDiscountDialog extends Dialog implements View.OnClickListener{
	private LayoutInflater factory;
	private Context context;
	protected EditText edit_cowdung;
	protected TextView confirm;
	protected TextView total_cowdung;
	/**
	 * Upper bound for the entered number; it defaults to 0 and nothing in this class assigns it,
	 * so until an override sets it every positive entry is cut back to 0.
	 */
	protected int rule;
	private View layout;
	private ImageView mCancel;
	protected TextView toast_text;
	public CowDungDiscountDialog(Context context) {
		super(context, R.style.MyDialog);
        factory = LayoutInflater.from(context);
        this.context=context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.cowdung_discount_dialog, null));
		WindowManager.LayoutParams p = getWindow().getAttributes();// 获取对话框当前的参数值
		// The width is changed after setContentView so it applies to the window that holds the
		// inflated layout.
		p.width =MyApplication.width;
		getWindow().setAttributes(p);
		mCancel=(ImageView)findViewById(R.id.cancel);
		layout=findViewById(R.id.layout);
		total_cowdung=(TextView)findViewById(R.id.total_cowdung);
		edit_cowdung=(EditText)findViewById(R.id.edit_cowdung);
		toast_text=(TextView)findViewById(R.id.toast_text);
		confirm=(TextView)findViewById(R.id.confirm);
		mCancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
		layout.setOnClickListener(this);
		initView();
		// The watcher is attached only after initView, so text an override puts into edit_cowdung
		// there is not clamped or priced.
		edit_cowdung.addTextChangedListener(new addTextWatcher());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			break;
		case R.id.confirm:
			setConfirm();
			break;
		// Tapping the outer layout closes the dialog the same way as the cancel icon.
		case R.id.layout:
			dismiss();
			break;
		default:
			break;
		}
	}
	public void initView(){}
	public void setConfirm(){}
	 public SpannableStringBuilder setTextColor(String texts) {
		  SpannableStringBuilder builders = new SpannableStringBuilder(texts);   
		  ForegroundColorSpan whiteSpans1 = new ForegroundColorSpan(
				  context.getResources().getColor(R.color.main_color));  
		   // The text must contain the full-width colon followed later by 个, because a missing 个
		   // gives an end index of -1 for setSpan; for "总数：250个" only "250" is coloured.
		   int index1 = texts.indexOf("：");
		   int index2 = texts.indexOf("个");
		   builders.setSpan(whiteSpans1, index1+1,index2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return builders;
		 }
	 public SpannableStringBuilder setText2Color(String texts) {
		  SpannableStringBuilder builders = new SpannableStringBuilder(texts);   
		  ForegroundColorSpan whiteSpans1 = new ForegroundColorSpan(
				  context.getResources().getColor(R.color.main_color));  
		   // Same as setTextColor but ends before 元; the watcher passes "抵扣：2.5元", which colours
		   // "2.5".
		   int index1 = texts.indexOf("：");
		   int index2 = texts.indexOf("元");
		   builders.setSpan(whiteSpans1, index1+1, index2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return builders;
		 }
	 class addTextWatcher implements TextWatcher {
			@Override
			public void afterTextChanged(Editable s) {
				// An empty or blank field hides the deduction and greys the confirm button.
				if (!"".equals(edit_cowdung.getText().toString().trim())) {
					// setText here re-enters afterTextChanged for the new text, and the outer call
					// then re-reads the field, so it continues with "1".
					if(Integer.parseInt(edit_cowdung.getText().toString())==0&&rule!=0){
						edit_cowdung.setText("1");
						edit_cowdung.setSelection(edit_cowdung.getText().length());
					}
					if (Integer.parseInt(edit_cowdung.getText().toString()) > 0) {
						// Entries above rule are replaced by rule, for example 450 with rule 300
						// becomes "300".
						if(rule<Integer.parseInt(edit_cowdung.getText().toString())){
							edit_cowdung.setText(String.valueOf(rule));
							edit_cowdung.setSelection(edit_cowdung.getText().length());
						}
						toast_text.setVisibility(View.VISIBLE);
						confirm.setBackgroundResource(R.drawable.btn_bright);
						// Worked example: 250 gives 2.5f, BigDecimal rounds it half-up to two
						// places, and the float prints as "抵扣：2.5元" without a trailing zero.
						float yuan = Float.valueOf(edit_cowdung.getText().toString()).floatValue() / 100f;
						BigDecimal yuanDecimal = new BigDecimal(yuan);
						float deduction = yuanDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						toast_text.setText(setText2Color("抵扣：" + deduction + "元"));
					} else {
						// Only a zero value reaches here while rule is 0, and multi-digit zeros
						// such as "000" collapse to "0".
						if(edit_cowdung.getText().length()>1){
							edit_cowdung.setText("0");
							edit_cowdung.setSelection(edit_cowdung.getText().length());
						}
						confirm.setBackgroundResource(R.drawable.btn_dark_gray);
						toast_text.setVisibility(View.INVISIBLE);
					}
				} else {
					toast_text.setVisibility(View.INVISIBLE);
					confirm.setBackgroundResource(R.drawable.btn_dark_gray);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		}
}
