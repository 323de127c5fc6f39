/*
 * Drives the money screens against the test server: the shop's price grids, the pay screen, Alipay
 * and WeChat payment completion, the diamond-to-gold exchange and the recharge records. Each test
 * first calls user(int), which logs in and sets the starting crystal on the server's user row.
 * crystal() reads that same row back, while User.diamond and User.gold give the app's side of the
 * balance. Tests that expect a payment to go through call PayTask.payNext or WXAPIFactory.payNext
 * before opening the pay screen; without it an order is still created but nothing is credited.
 */
package com.ralvinia.funs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralvinia.funs.R;
import com.ralvinia.funs.ServerBase;
import com.ralvinia.funs.common.util.HttpUtil;
import com.ralvinia.funs.db.User;
import com.ralvinia.funs.net.HiFunNet;
import com.ralvinia.funs.ui.RechargeActivity;
import com.ralvinia.funs.ui.RechargeDescribeActivity;
import com.ralvinia.funs.ui.RechargeRecordActivity;
import com.ralvinia.funs.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** Recharge, exchange and records, through the money screens and the stand-in server. */
public class MoneyTest extends ServerBase {

	/**
	 * The logged-in user's row from the server store, set by user(int). It stays null until then,
	 * so crystal() may only run after user(int).
	 */
	private JSONObject user;

	/**
	 * Logs in with a fixed phone and password and overwrites the row's crystal. For example,
	 * user(15) in the exchange test, where one exchange leaves 5, so an exchange costs 10.
	 */
	private void user(int crystal) throws Exception {
		user = loggedIn("13900000001", "secret1");
		user.put("crystal", crystal);
	}

	/**
	 * Reads under the store's monitor, so the read does not interleave with code that changes the
	 * row while holding that lock. optInt returns 0 if the key is missing.
	 */
	private int crystal() {
		synchronized (server.store) {
			return user.optInt("crystal");
		}
	}

	/**
	 * setup() runs create, start and resume, which sends the price list request. The diamond grid
	 * only gets an adapter once that answer is shown, so callers read the grids after this
	 * returns.
	 */
	private RechargeActivity shop() throws Exception {
		RechargeActivity shop = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		final GridView diamonds = (GridView) shop.findViewById(R.id.diamondList);
		until(() -> diamonds.getAdapter() != null);
		return shop;
	}

	/**
	 * Opens the pay screen directly with the extras of the shop's first diamond entry: product 1,
	 * price 6 and 60 units, with the des that priceListSplitsDiamondsAndGold checks. A successful
	 * payment therefore credits 60.
	 */
	private RechargeDescribeActivity payScreen() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), RechargeDescribeActivity.class)
				.putExtra("productId", "1").putExtra("price", "6").putExtra("count", "60").putExtra("des", "60福袋");
		return Robolectric.buildActivity(RechargeDescribeActivity.class, it).setup().get();
	}

	/**
	 * The price answer fills three diamond entries and two gold entries, and each price shows as
	 * the yen sign, a space and the amount.
	 */
	@Test
	public void priceListSplitsDiamondsAndGold() throws Exception {
		user(0);
		RechargeActivity shop = shop();
		GridView diamonds = (GridView) shop.findViewById(R.id.diamondList);
		GridView gold = (GridView) shop.findViewById(R.id.goldList);
		assertEquals(3, diamonds.getAdapter().getCount());
		assertEquals(2, gold.getAdapter().getCount());
		// getView with a null convertView binds a fresh row, so the text checked is what the
		// adapter writes, whether or not the row is on screen.
		TextView price = (TextView) diamonds.getAdapter().getView(0, null, diamonds).findViewById(R.id.price);
		assertEquals("\u00a5 6", price.getText().toString());

		// No view is passed, so the click can reach the next screen only through position 0.
		diamonds.performItemClick(null, 0, 0);
		Intent next = shadowOf(shop).getNextStartedActivity();
		assertEquals(RechargeDescribeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("60福袋", next.getStringExtra("des"));
	}

	/**
	 * Without payNext, the order is created on the server, but the pay screen stays open and
	 * neither balance moves from 0.
	 */
	@Test
	public void unpaidAlipayCreditsNothing() throws Exception {
		user(0);
		RechargeDescribeActivity pay = payScreen();
		pay.findViewById(R.id.OK).performClick();
		until(() -> store(() -> server.store.rows("orders").size()) == 1);
		// Lets queued work finish, so a late credit would show up in the asserts below.
		settle();
		assertFalse(pay.isFinishing());
		assertEquals(0, crystal());
		assertEquals(0, User.diamond);
	}

	/**
	 * A paid order credits its 60 once. Ending the same order a second time by hand is refused and
	 * leaves the balance at 60.
	 */
	@Test
	public void paidAlipayCreditsOnceAndCannotBeEndedAgain() throws Exception {
		user(0);
		PayTask.payNext();
		RechargeDescribeActivity pay = payScreen();
		pay.findViewById(R.id.OK).performClick();
		until(pay::isFinishing);
		assertEquals(60, crystal());
		assertEquals(60, User.diamond);

		String orderId = store(() -> server.store.rows("orders").get(0).getString("id"));
		// Builds an end request with the session's signID and the order's id nested as
		// alipay_trade_app_pay_response.out_trade_no, posted straight through HttpUtil rather than
		// through the screen.
		Map<String, Object> again = new HashMap<String, Object>();
		again.put("uid", HiFunNet.signID);
		again.put("dat", new JSONObject().put("alipay_trade_app_pay_response",
				new JSONObject().put("out_trade_no", orderId)).toString());
		JSONObject answer = new JSONObject(HttpUtil.pustRequest("http://user.payserver.example/cav/pay/end/alipay", again));
		assertFalse(answer.getBoolean("result"));
		assertEquals(60, crystal());
	}

	/**
	 * The second pay type leads through WXPayEntryActivity. Building that screen from the started
	 * intent is what credits the 60 and finishes the pay screen.
	 */
	@Test
	public void paidWeChatCreditsThroughItsEntryScreen() throws Exception {
		user(0);
		WXAPIFactory.payNext();
		RechargeDescribeActivity pay = payScreen();
		ListView types = (ListView) pay.findViewById(R.id.selectPayType);
		// Position 1 picks the second pay type, and settle() lets the choice apply before OK is
		// clicked.
		types.performItemClick(types.getChildAt(1), 1, 1);
		settle();
		pay.findViewById(R.id.OK).performClick();
		// The entry screen's intent is looked for among the application's started activities, not
		// the pay screen's.
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
		Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
		until(pay::isFinishing);
		assertEquals(60, crystal());
		assertEquals(60, User.diamond);
	}

	/**
	 * With 15 crystals, the first gold entry costs 10 and gives 100 gold, leaving 5. The second
	 * try, with doubleMark set to true, finds 5 short of 10 and must change neither counter.
	 */
	@Test
	public void exchangeMovesDiamondsToGoldAndAShortBalanceIsRefused() throws Exception {
		user(15);
		RechargeActivity shop = shop();
		GridView gold = (GridView) shop.findViewById(R.id.goldList);
		// The exchange asks for confirmation in an AlertDialog, and its positive button sends the
		// request.
		gold.performItemClick(null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("兑换成功");
		assertEquals(5, crystal());
		assertEquals(100, User.gold);

		shop.doubleMark = true;
		gold.performItemClick(null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("兑换失败");
		assertEquals(5, crystal());
		assertEquals(100, User.gold);
	}

	@Test
	public void recordsListTheUsersOrdersNewestFirst() throws Exception {
		user(0);
		PayTask.payNext();
		RechargeDescribeActivity pay = payScreen();
		pay.findViewById(R.id.OK).performClick();
		until(pay::isFinishing);
		// No payNext here, so this second order stays open. Row 0 showing 未完成 therefore proves the
		// newer order is listed first.
		payScreen().findViewById(R.id.OK).performClick();
		until(() -> store(() -> server.store.rows("orders").size()) == 2);

		RechargeRecordActivity records = Robolectric.buildActivity(RechargeRecordActivity.class).setup().get();
		final ListView list = (ListView) records.findViewById(R.id.list);
		until(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		TextView end = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.endTime);
		assertEquals("未完成", end.getText().toString());
		end = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.endTime);
		assertFalse("未完成".equals(end.getText().toString()));
	}
}
