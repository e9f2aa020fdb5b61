package com.drarorel.cpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drarorel.cpad.act.BookShelfActivity;
import com.drarorel.cpad.act.JournalSearchActivity;
import com.drarorel.cpad.act.JournalSubCenterActivityB;
import com.drarorel.cpad.act.LoadingActivity;
import com.drarorel.cpad.variable.CommonVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Issue 14, jobs 3-4: the subscription centre and a journal's issues. */
@RunWith(RobolectricTestRunner.class)
public class JournalJobsTest {

	@Test
	public void subscriptionCentreCategoriesSearchAndPlusButton() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		TestApp.signIn(ctx, "center@cpad.example");
		TestApp.launch();
		BookShelfActivity shelf = TestApp.tab();
		final GridView grid = (GridView) shelf.findViewById(R.id.gdBookshelf);
		shelf.onItemClick(grid, null, grid.getAdapter().getCount() - 1, 0);
		final JournalSubCenterActivityB center = Robolectric.buildActivity(JournalSubCenterActivityB.class,
				shadowOf(shelf).getNextStartedActivity()).setup().get();
		// categories from the local database; the first (基础科学) opens with its journals, page 1
		ExpandableListView menu = (ExpandableListView) center.findViewById(R.id.el_journal_center);
		assertEquals(10, menu.getExpandableListAdapter().getGroupCount());
		final ListView list = (ListView) center.findViewById(R.id.lv_journal_center_detail_content);
		TestApp.waitFor(rows(list, 21), 5000);
		// scrolled to its end, the next page comes
		show(list);
		TestApp.waitFor(rows(list, 23), 5000);
		assertTrue(rowTexts(list).contains("物理学进展（第21辑）"));
		// the + button of 数学学报 subscribes; the shelf then shows it with its new-issue mark
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(TestApp.texts(row).startsWith("数学学报\n"));
		row.findViewById(R.id.ll_substate_bg).performClick();
		assertEquals(LoadingActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 2;
			}
		}, 5000);
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_new).getVisibility());
		assertTrue(TestApp.texts(list.getAdapter().getView(1, null, list)).contains("已订阅"));
		// another category from the menu
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(8)), 0);
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView l = (ListView) center.findViewById(R.id.lv_journal_center_detail_content);
				return l.getAdapter() != null && TestApp.texts(l.getAdapter().getView(1, null, l)).startsWith("计算机应用研究");
			}
		}, 5000);
		// an empty search word is refused
		center.findViewById(R.id.btn_journal_center_search).performClick();
		assertEquals("检索词不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(center).getNextStartedActivity());
		// search by title: two pages; the same button cancels 数学学报 again
		((EditText) center.findViewById(R.id.et_journal_center_key_word)).setText("学");
		center.findViewById(R.id.btn_journal_center_search).performClick();
		JournalSearchActivity search = Robolectric.buildActivity(JournalSearchActivity.class,
				shadowOf(center).getNextStartedActivity()).setup().get();
		final GridView found = (GridView) search.findViewById(R.id.gv_journal_search_result);
		TestApp.waitFor(rows(found, 20), 5000);
		show(found);
		TestApp.waitFor(rows(found, 23), 5000);
		int at = -1;
		for (int i = 0; i < found.getAdapter().getCount(); i++) {
			if (TestApp.texts(found.getAdapter().getView(i, null, found)).startsWith("数学学报\n")) {
				at = i;
			}
		}
		View hit = found.getAdapter().getView(at, null, found);
		assertTrue(TestApp.texts(hit).contains("已订阅"));
		hit.findViewById(R.id.ll_add_bg).performClick();
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 1;
			}
		}, 5000);
		assertTrue(!CommonVariables.subscribePykmList.contains("SXXB"));
	}

	/** The texts of all rows of a list's adapter. */
	static String rowTexts(AbsListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.append(TestApp.texts(list.getAdapter().getView(i, null, list)));
		}
		return out.toString();
	}

	/** Lays a list out tall enough to show all its rows, as scrolling to its end does. */
	private static void show(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 800, 100000);
		TestApp.idle();
	}

	/** Rows of a list's adapter (header and footer views included) reach n. */
	private static Callable<Boolean> rows(final AbsListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter a = list.getAdapter();
				return a != null && a.getCount() >= n;
			}
		};
	}
}
