/*
 * Shows a report dialog that lists every entry of the reportItem string array in a multiple-choice
 * grid, with an editable text field and confirm and cancel buttons. Each entry becomes a map
 * holding its text under "data" and a "select" flag that starts false. The list and the text field
 * are public, so the caller can read them, for instance from its positive listener. Button
 * handlers are attached in onCreate only for listeners set before creation.
 */
package com.ralvinia.funs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.adapter.ReportAdapter;
import com.ralvinia.funs.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReportDialog extends Dialog {
	private TextView cancel;        //取消按钮
	private TextView ok ;           //确认按钮
	public EditText title;			//标题
	/**
	 * Self-reference used by the anonymous click handlers, where this would be the
	 * View.OnClickListener.
	 */
	private ReportDialog reportDialog;
	private MyGridView reportList;
	private String topicID,replyID,type,groupID;
	/**
	 * Stays null until onCreate runs, and is replaced with a fresh list each time onCreate runs.
	 */
	public ArrayList<Map<String, Object>> reportData;
	private OnClickListener positiveButtonClickListener; //确定按钮被点击了的监听器
	private OnClickListener negativeButtonClickListener; //取消按钮被点击了的监听器
	
	public ReportDialog(Context context) {
		super(context);
	}

	public ReportDialog(Context context, int theme) {
		super(context, theme);
	}
	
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
		reportDialog = this;
		setContentView(R.layout.dialog_report);
		
		ok = (TextView) findViewById(R.id.ok);
		cancel = (TextView) findViewById(R.id.cancel);
		title = (EditText) findViewById(R.id.title);
		reportList = (MyGridView) findViewById(R.id.reportList);
		
		String [] reportArray = getContext().getResources().getStringArray(R.array.reportItem);
		
		// One map per array entry in array order, so a three-item array yields three maps at
		// positions 0 to 2.
		reportData = new ArrayList<Map<String, Object>>();
		for(int i = 0 ; i < reportArray.length ; i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("data", reportArray[i]);
			// Every entry starts unselected, so a newly built list has no marked items.
			map.put("select", false);
			reportData.add(map);
		}
		
		ReportAdapter reportAdapter = new ReportAdapter(getContext(),reportData);
		// Multiple-choice mode lets more than one entry be checked at the same time.
		reportList.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		reportList.setAdapter(reportAdapter);
		

		// A listener set after onCreate is never attached to the button.
		if (positiveButtonClickListener != null) {
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					positiveButtonClickListener.onClick(reportDialog, BUTTON_POSITIVE);
				}
			});
		}
		
		// 若设置了取消按钮的监听器，则为取消按钮绑定点击事件
		if (negativeButtonClickListener != null) {
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					negativeButtonClickListener.onClick(reportDialog, BUTTON_NEGATIVE);
				}
			});
		}
	}


	

}
