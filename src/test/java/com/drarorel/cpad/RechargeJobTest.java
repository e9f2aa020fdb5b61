/*
 * Walks the recharge centre reached from the user-centre tab. It waits for the centre's session
 * check, then opens each of the six recharge methods by grid position. Where a screen validates
 * input, it first tries an invalid value, and it expects the UNPAID toast for every order that
 * reaches the server. Each method screen is the activity started by the centre, so the centre
 * stays the launcher throughout. It ends on the result screen built from a pending-order intent,
 * whose back button must finish both the result screen and the centre.
 */
package com.drarorel.cpad;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.drarorel.cpad.act.HomeActivity;
import com.drarorel.cpad.act.UcenterActivity;
import com.drarorel.cpad.recharge.act.ActAlipayCenter;
import com.drarorel.cpad.recharge.act.ActCNKICardCenter;
import com.drarorel.cpad.recharge.act.ActMobileMsgCenter;
import com.drarorel.cpad.recharge.act.ActPhoneRechargeCenter;
import com.drarorel.cpad.recharge.act.ActRechargeCenter;
import com.drarorel.cpad.recharge.act.ActRechargeResult;
import com.drarorel.cpad.recharge.act.ActTelecomMsgCenter;
import com.drarorel.cpad.recharge.act.ActWxPayCenter;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.variable.CommonVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The recharge centre, its six methods and the result screen. */
@RunWith(RobolectricTestRunner.class)
public class RechargeJobTest {
	/** What the recharge stand-in answers every order and query with. */
	private static final String UNPAID = "充值失败：充值服务暂不可用";

	/**
	 * performItemClick needs a child view, so a fresh adapter view for the position is passed, and
	 * the position also serves as the id.
	 */
	static void tapItem(Activity screen, int gridId, int position) {
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(gridId);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** Types into a field as the user does: focus it, then type (leaving a field checks it). */
	static void type(Activity screen, int id, String text) {
		EditText field = (EditText) screen.findViewById(id);
		// Focusing first means the field that had focus before loses it, which is when a field is
		// checked.
		field.requestFocus();
		field.setText(text);
	}

	/** Waits until the screen shows this toast. */
	static void waitToast(final String text) {
		// Only the latest toast is compared, so an identical toast shown earlier also satisfies
		// the wait; callers reset ShadowToast first where that matters.
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 5000);
	}

	@Test
	public void rechargeCentreMethodsAndResult() {
		HomeActivity home = TestApp.launch();
		AccountUtil.putUserName(home, AccountJobsTest.DEMO);
		AccountUtil.putPassWord(home, AccountJobsTest.PASSWORD);
		AccountUtil.putLoginUID(home, "");
		UcenterActivity ucenter = TestApp.embed(home, HomeActivity.TAB_TAG_UCENTER);
		ucenter.findViewById(R.id.btn_recharge).performClick();
		final ActRechargeCenter centre = AccountJobsTest.next(ucenter, ActRechargeCenter.class);
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Success's ordinal is compared with the displayed child index, so the switcher's
				// children must stay in the enum's order.
				return ((ViewAnimator) centre.findViewById(R.id.recharge_switcher)).getDisplayedChild()
						== ActRechargeCenter.RechargeState.Success.ordinal();
			}
		}, 5000);
		// The server's session check hands back the user's UID, which is stored.
		assertEquals(false, AccountUtil.getLoginUID(home).isEmpty());
		AdapterView<?> methods = (AdapterView<?>) centre.findViewById(R.id.recharge_way);
		assertEquals(6, methods.getAdapter().getCount());

		tapItem(centre, R.id.recharge_way, 0);
		Activity alipay = AccountJobsTest.next(centre, ActAlipayCenter.class);
		// The fee grid's second item is chosen before ordering.
		tapItem(alipay, R.id.grideview_recharge_fee, 1);
		alipay.findViewById(R.id.btn_alipay_client).performClick();
		waitToast(UNPAID);

		tapItem(centre, R.id.recharge_way, 1);
		Activity wechat = AccountJobsTest.next(centre, ActWxPayCenter.class);
		tapItem(wechat, R.id.grideview_recharge_fee, 1);
		wechat.findViewById(R.id.btn_wxpay_client).performClick();
		// The second method fails synchronously because its client app is not installed on the
		// emulated device.
		assertEquals("您当前设备上未安装微信客户端，无法使用微信充值", ShadowToast.getTextOfLatestToast());

		tapItem(centre, R.id.recharge_way, 2);
		Activity card = AccountJobsTest.next(centre, ActCNKICardCenter.class);
		type(card, R.id.et_recharge_cnkicard_num, "ABCD1234EFGH5678IJKL");
		// A 3-character password is refused by the screen's own check; the 4-character one below
		// passes and goes to the server.
		type(card, R.id.et_recharge_cnkicard_pas, "123");
		card.findViewById(R.id.btn_recharge_cnkicard_confirm).performClick();
		assertEquals("知网卡密码格式填写错误或为空", ShadowToast.getTextOfLatestToast());
		type(card, R.id.et_recharge_cnkicard_pas, "1234");
		card.findViewById(R.id.btn_recharge_cnkicard_confirm).performClick();
		waitToast(UNPAID);

		tapItem(centre, R.id.recharge_way, 3);
		Activity phoneCard = AccountJobsTest.next(centre, ActPhoneRechargeCenter.class);
		// Next step is clicked before any field is filled, and no outcome is asserted for it.
		phoneCard.findViewById(R.id.btn_recharge_phone_nextstep).performClick();
		type(phoneCard, R.id.et_recharge_phone_num, "12345678901234567");
		type(phoneCard, R.id.et_recharge_phone_pas, "123456789012345678");
		// Cleared so that the earlier UNPAID toast cannot satisfy the wait below before this order
		// answers.
		ShadowToast.reset();
		phoneCard.findViewById(R.id.btn_recharge_phone_confirm).performClick();
		waitToast(UNPAID);

		tapItem(centre, R.id.recharge_way, 4);
		Activity mobile = AccountJobsTest.next(centre, ActMobileMsgCenter.class);
		// Confirming with no number is refused locally.
		mobile.findViewById(R.id.activity_recharge_mobile_confirm).performClick();
		assertEquals("请您输入手机号", ShadowToast.getTextOfLatestToast());
		type(mobile, R.id.activity_recharge_mobilemsg_num, "13800138000");
		mobile.findViewById(R.id.activity_recharge_mobile_confirm).performClick();
		waitToast(UNPAID);

		tapItem(centre, R.id.recharge_way, 5);
		Activity telecom = AccountJobsTest.next(centre, ActTelecomMsgCenter.class);
		// The first number is refused by the screen's own check; the second is accepted and
		// reaches the server.
		type(telecom, R.id.activity_recharge_mobilemsg_num, "13800138000");
		telecom.findViewById(R.id.activity_recharge_mobile_confirm).performClick();
		assertEquals("请输入正确的电信手机号", ShadowToast.getTextOfLatestToast());
		type(telecom, R.id.activity_recharge_mobilemsg_num, "18912345678");
		telecom.findViewById(R.id.activity_recharge_mobile_confirm).performClick();
		waitToast(UNPAID);

		// The result screen, as a card screen opens it for an order still in progress.
		Intent pending = new Intent(home, ActRechargeResult.class).putExtra("RechargeFlag", 1)
				.putExtra("TradeNum", "T1").putExtra("RechargeSourceFlag", CommonVariables.RECHARGE_SOURCE_FLAG_UCENTER);
		final ActRechargeResult result = Robolectric.buildActivity(ActRechargeResult.class, pending).setup().get();
		// The account details load asynchronously; the user name appearing marks the end of that
		// load.
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AccountJobsTest.DEMO.equals(((TextView) result.findViewById(R.id.tv_recharge_result_uname)).getText().toString());
			}
		}, 5000);
		assertEquals("0.00", ((TextView) result.findViewById(R.id.tv_recharge_result_account_balances)).getText().toString());
		// Opened from the user centre, the screen hides the back-to-article button.
		assertEquals(View.GONE, result.findViewById(R.id.btn_recharge_back_to_article).getVisibility());
		result.findViewById(R.id.ll_result_recharging).performClick();
		// Reset after the click because the query answers asynchronously, so its toast still
		// arrives later.
		ShadowToast.reset();
		waitToast(UNPAID);
		result.findViewById(R.id.btn_recharge_back_to_mycnki).performClick();
		TestApp.idle();
		// One click on back-to-user-centre must finish the result screen and the centre it was
		// reached through.
		assertEquals(true, result.isFinishing() && centre.isFinishing());
	}
}
