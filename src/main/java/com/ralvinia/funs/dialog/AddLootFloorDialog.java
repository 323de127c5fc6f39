/*
 * Shows a dialog with one text field and confirm and cancel buttons. When it opens, it focuses the
 * field and asks for the soft keyboard. Taps on the buttons go to listeners that the caller
 * supplies. The listeners must be set before the dialog is created, because onCreate attaches a
 * button handler only for a listener that is non-null at that moment. getFloor reads the field, so
 * it is meant for use once onCreate has run, for example inside those listeners.
 */
package com.ralvinia.funs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.common.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AddLootFloorDialog extends Dialog {
	private LinearLayout linearLayout;
	private TextView cancel;        //取消按钮
	private TextView ok ;           //确认按钮
	private EditText floor;        	//第一个文本框
	private TextView title;			//标题
	private OnClickListener positiveButtonClickListener; //确定按钮被点击了的监听器
	private OnClickListener negativeButtonClickListener; //取消按钮被点击了的监听器
	/**
	 * Self-reference so the anonymous click handlers can pass the dialog to the listener; inside
	 * them, plain this is the View.OnClickListener.
	 */
	private AddLootFloorDialog addLootFloorDialog;
	
	public AddLootFloorDialog(Context context) {
		super(context);
	}

	public AddLootFloorDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * 获取第一个输入框的内容
	 * @return
	 */
	public String getFloor() {
		// Returns the digits converted to an int and back to text, so the value comes from
		// StringUtils.toInt rather than the raw text; calling this before onCreate throws, since
		// floor is still null.
		return StringUtils.toInt(floor.getText().toString()) + "";
	}

	/**
	 * 设置确定按钮的被点击事件
	 * @param listener
	 */
	public void setPositiveButton(OnClickListener listener) {
		this.positiveButtonClickListener = listener;
	}

	/**
	 * 设置取消按钮的被点击事件
	 * @param listener
	 */
	public void setNegativeButton(OnClickListener listener) {
		this.negativeButtonClickListener = listener;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be assigned before the button handlers below, which read this field when a tap
		// arrives.
		addLootFloorDialog = this;
		setContentView(R.layout.dialog_add_loot_floor);
		
		// 找到控件
		linearLayout = (LinearLayout) findViewById(R.id.LinearLayout);
		cancel = (TextView) findViewById(R.id.cancel);
		ok = (TextView) findViewById(R.id.OK);
		floor = (EditText) findViewById(R.id.phone);
		title = (TextView)findViewById(R.id.title);
		
		// An alpha of 210 out of 255 leaves the panel background about 82% opaque.
		linearLayout.getBackground().setAlpha(210);//0~255透明度值
		
		floor.setFocusable(true);
		floor.setFocusableInTouchMode(true);
		floor.requestFocus();
		// 延迟弹出软键盘
		Timer timer = new Timer();
		// The task runs once, 100 ms later, on the Timer's own thread, after the field has
		// requested focus above.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) floor.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(floor, 0);
			}
		}, 100);
		
		// An immediate keyboard request made alongside the delayed one above.
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInputFromInputMethod(floor.getWindowToken(), 0); 

		// 若设置了确定按钮的监听器，则为确定按钮绑定点击事件
		if (positiveButtonClickListener != null) {
			// The dialog is not dismissed here; whether it closes is left to the listener.
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// BUTTON_POSITIVE is the DialogInterface constant, so one listener can tell
					// which button fired.
					positiveButtonClickListener.onClick(addLootFloorDialog, BUTTON_POSITIVE);
				}
			});
		}
		
		// 若设置了取消按钮的监听器，则为取消按钮绑定点击事件
		if (negativeButtonClickListener != null) {
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					negativeButtonClickListener.onClick(addLootFloorDialog, BUTTON_NEGATIVE);
				}
			});
		}
	}


	

}
