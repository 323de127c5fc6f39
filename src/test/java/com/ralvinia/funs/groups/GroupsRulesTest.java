package com.ralvinia.funs.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.ralvinia.funs.R;
import com.ralvinia.funs.db.User;
import com.ralvinia.funs.ui.CreateGroup2Activity;
import com.ralvinia.funs.ui.GroupActivity;
import com.ralvinia.funs.ui.GroupListActivity;
import com.ralvinia.funs.ui.LoginActivity;
import com.ralvinia.funs.view.pullrefreshview.layout.BaseFooterView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules that the station jobs rest on. */
public class GroupsRulesTest extends GroupsBase {

	@Test
	public void joiningNeedsALogin() throws Exception {
		JSONObject owner = user("站长");
		String groupId = station("星河站", owner);

		GroupActivity station = station(groupId);
		until(() -> station.findViewById(R.id.addLayout).isShown());
		station.findViewById(R.id.addLayout).performClick();
		started(station, LoginActivity.class);

		GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
		ListView recommended = (ListView) list.findViewById(R.id.groupList);
		count(recommended, 1);
		rows(recommended).getView(0, null, recommended).findViewById(R.id.go).performClick();
		toast("请先登录");
		assertEquals(1, count(recommended));
		assertEquals(1, (int) store(() -> server.store.rows("members").size()));
	}

	@Test
	public void aStationTakesOneCheckInADay() throws Exception {
		JSONObject me = loggedIn("13800000001", "pwd");
		String groupId = station("星河站", user("站长"));
		join(groupId, me);
		GroupActivity first = station(groupId);
		GroupActivity second = station(groupId);
		until(() -> "签到".equals(text(first, R.id.signIn)) && "签到".equals(text(second, R.id.signIn)));

		first.findViewById(R.id.signInLayout).performClick();
		until(() -> "已签到".equals(text(first, R.id.signIn)));
		second.findViewById(R.id.signInLayout).performClick();
		toast("今日已签到");
		assertEquals("签到", text(second, R.id.signIn));
		assertEquals(1, (int) store(() -> server.store.rows("signs").size()));
		assertEquals(5, (long) store(() -> server.store.table("members").get(groupId + "-" + me.getString("id"))
				.getLong("contribution")));
		GroupActivity again = station(groupId);
		until(() -> "已签到".equals(text(again, R.id.signIn)));
	}

	@Test
	public void tooFewDiamondsCreateNoStation() throws Exception {
		JSONObject me = loggedIn("13800000001", "pwd");
		me.put("crystal", 60);
		User.diamond = 60;
		CreateGroup2Activity create = create(true, null);
		until(() -> "发布(消耗100福袋)".equals(text(create, R.id.create)));
		star(create, "1", "林星河");
		pick(create, R.id.icon);
		pick(create, R.id.bgImageView);
		((EditText) create.findViewById(R.id.data)).setText("星河站");
		create.findViewById(R.id.create).performClick();
		settle();
		assertTrue(store(() -> server.store.rows("images").isEmpty()));

		// with the app's count of diamonds out of date, the server refuses
		User.diamond = 100;
		create.findViewById(R.id.create).performClick();
		toast("福袋不足");
		assertFalse(create.isFinishing());
		assertTrue(store(() -> server.store.rows("groups").isEmpty()));
		assertEquals(60, me.getInt("crystal"));
		assertEquals(100, User.diamond);
	}

	@Test
	public void pagingPastTheEndOfTheRecommendedStations() throws Exception {
		JSONObject owner = user("站长");
		for (int i = 1; i <= 12; i++) {
			station("站" + i, owner);
		}
		GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
		ListView recommended = (ListView) list.findViewById(R.id.groupList);
		count(recommended, 10);
		BaseFooterView footer = (BaseFooterView) list.findViewById(R.id.footer);
		list.onLoad(footer);
		count(recommended, 12);
		list.onLoad(footer);
		toast(list.getString(R.string.no_more));
		assertEquals(12, count(recommended));
	}
}
