/*
 * Sends pushed messages as broadcasts to the app's own receiver and follows them to the
 * notification count, the user centre badge and the message centre list, where items are opened
 * and one is deleted. push is the sending helper, and find does a depth-first search for the first
 * view with an exact text. The test signs in by storing the demo account's name and password with
 * an empty UID, and pushes while the user centre tab is embedded so its badge updates.
 */
package com.drarorel.cpad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.cpad.act.HomeActivity;
import com.drarorel.cpad.act.LiteratureAbstractsActivity;
import com.drarorel.cpad.act.MessageCenterActivity;
import com.drarorel.cpad.act.SystemMessageHolderActivity;
import com.drarorel.cpad.act.UcenterActivity;
import com.drarorel.cpad.bean.MessageBean;
import com.drarorel.cpad.database.table.PushMesage;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Pushed messages, from the push receiver to the message centre. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {

	/** Sends a pass-through push as the push service does, to the manifest's receiver. */
	static void push(String title, String customContent) {
		Context app = RuntimeEnvironment.getApplication();
		// setPackage limits the broadcast to this app's receivers. The title is sent again as the
		// content.
		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
				.putExtra("title", title).putExtra("content", title).putExtra("custom_content", customContent));
		// Messages are ordered by arrival time: let the clock move on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/** The first view under root showing this text, or null. */
	static View find(View root, String text) {
		// The match is on the view's whole text, so a view that only contains the text does not
		// count.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			// Children are searched in order and depth first, and the first hit is returned, so
			// earlier siblings take precedence.
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void pushedMessagesReachTheMessageCentre() {
		HomeActivity home = TestApp.launch();
		AccountUtil.putUserName(home, AccountJobsTest.DEMO);
		AccountUtil.putPassWord(home, AccountJobsTest.PASSWORD);
		AccountUtil.putLoginUID(home, "");
		UcenterActivity ucenter = TestApp.embed(home, HomeActivity.TAB_TAG_UCENTER);
		push("系统通知", "{\"type\":\"S\",\"code\":\"http://127.0.0.1/notice.html\",\"title\":\"系统维护通知\"}");
		push("文献推荐", "{\"type\":\"J\",\"code\":\"JSJY201604001\",\"title\":\"移动互联网流量研究\"}");
		push("无类型", "{\"code\":\"x\"}");
		NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// Three pushes give two notifications: the third has no type and is dropped.
		assertEquals(2, shadowOf(notifications).size());
		assertEquals("2", ((TextView) ReflectionHelpers.getField(ucenter, "mCounterBadge")).getText().toString());

		ucenter.findViewById(R.id.layout_ucenter_msgcenter).performClick();
		MessageCenterActivity centre = AccountJobsTest.next(ucenter, MessageCenterActivity.class);
		// Opening the message centre leaves no unread messages counted for the account.
		assertEquals(0, PushMesage.getInstance(home).queryMsgCount(AccountJobsTest.DEMO));
		View screen = centre.getWindow().getDecorView();
		// Without a measure and layout pass the list creates no child views, and getChildAt would
		// return null.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		ListView list = (ListView) centre.findViewById(R.id.content_msg_center_msglist);
		assertEquals(2, list.getAdapter().getCount());
		// Newest first: the article, then the system message.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(LiteratureAbstractsActivity.class.getName(),
				shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent system = shadowOf(centre).getNextStartedActivity();
		assertEquals(SystemMessageHolderActivity.class.getName(), system.getComponent().getClassName());
		// The system message's code is handed to SystemMessageHolderActivity inside the serialized
		// MessageBean.
		assertEquals("http://127.0.0.1/notice.html", ((MessageBean) system.getSerializableExtra("MessageBean")).getCode());

		((SwipeMenuListView) list).smoothOpenMenu(0);
		// smoothOpenMenu reveals row 0's swipe menu, and find locates its 删除 button by text.
		find(list.getChildAt(0), "删除").performClick();
		// Two seconds of looper time let the swipe and the delete work posted to the main looper
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Only the system message is left, showing that row 0 was the article.
		assertEquals(1, PushMesage.getInstance(home).queryPushMesage(AccountJobsTest.DEMO).size());
		assertEquals("S", PushMesage.getInstance(home).queryPushMesage(AccountJobsTest.DEMO).get(0).getType());
	}
}
