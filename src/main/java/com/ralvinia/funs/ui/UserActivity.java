/*
 * Fills the profile page from the static fields of User each time init runs, and opens
 * BuildPhoneActivity from the bind button.
 */
package com.ralvinia.funs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.common.image.ImageUtils;
import com.ralvinia.funs.common.util.StringUtils;
import com.ralvinia.funs.db.User;
import com.ralvinia.funs.logic.IdeaCodeActivity;

/**
 * 个人资料: the profile that User holds; an account without a phone number can bind one.
 */
public class UserActivity extends IdeaCodeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		findViewById(R.id.bindPhone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, BuildPhoneActivity.class));
			}
		});
	}

	@Override
	public void init() {
		setCustomActionBar(false, false, false, false);
		setTitle("个人资料");
		// The avatar is loaded only when an icon address is set; otherwise the layout's own image
		// stays.
		if (!StringUtils.isEmpty(User.icon)) {
			ImageUtils.downloadImageToCircle(this, User.icon, 1, (ImageView) findViewById(R.id.icon));
		}
		show(R.id.nickName, "昵称：", User.nickName);
		show(R.id.name, "姓名：", User.name);
		// Sex is stored as a code: "1" shows 男, "2" shows 女, and anything else, null included,
		// shows nothing after the label.
		show(R.id.sex, "性别：", "1".equals(User.sex) ? "男" : "2".equals(User.sex) ? "女" : "");
		show(R.id.birthday, "生日：", User.birthday);
		show(R.id.email, "邮箱：", User.email);
		show(R.id.address, "地址：", User.address);
		// An empty mobile both shows 未绑定 and reveals the bind button; with a number the button is
		// hidden.
		boolean noPhone = StringUtils.isEmpty(User.mobile);
		show(R.id.mobile, "手机：", noPhone ? "未绑定" : User.mobile);
		findViewById(R.id.bindPhone).setVisibility(noPhone ? View.VISIBLE : View.GONE);
	}

	@Override
	public void refresh(Object... param) {
	}

	/**
	 * Prefixes the label; a null value shows the bare label, such as "邮箱：" alone.
	 */
	private void show(int id, String label, String value) {
		((TextView) findViewById(id)).setText(label + (value == null ? "" : value));
	}
}
