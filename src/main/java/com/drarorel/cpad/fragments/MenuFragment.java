/*
 * Builds a two-level journal menu in an expandable list and swaps the detail pane to match the
 * tapped entry. The pack list is read from the database once into the shared
 * CommonVariables.JournalSubscribePacks and handed to the adapter. Group and child taps both pass
 * the item's code to showContent, which replaces the fragment in fl_detaile_content. They also
 * record mGroupPosition and mChildPosition so the adapter can highlight the chosen child. The
 * adapter collapses every other group when one expands, so at most one group stays open.
 */
package com.drarorel.cpad.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.drarorel.cpad.R;
import com.drarorel.cpad.bean.JournalSubscribeEntity;
import com.drarorel.cpad.bean.JournalSubscribePackEntity;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.variable.CommonVariables;

import java.util.ArrayList;

public class MenuFragment extends Fragment {
	private LinearLayout view;
	private ExpandableListView el_journal_center;
	private ExpListOnGroupClickListener onGroupClickListener;
	private ExpListOnChildClickListener onChildClickListener;
	private DBOprator oprator;
	private ExpListAdapter expListAdapter;

	/**
	 * Group expanded on first show; loadData also shows the content of pack 0, so both refer to
	 * the first group as long as this stays 0.
	 */
	private int mDexpandPosition = 0;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout root must be a LinearLayout, and initView looks up the list inside it, so
		// init can only run after this inflate.
		view = (LinearLayout) inflater.inflate(R.layout.menu_journal_subcenter,
				null);
		init();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this page to the statistics service; it is paired with the call in onPause.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	/**
	 * Child position meaning that a group, not one of its children, is selected; getChildView
	 * never highlights a child while mChildPosition holds this value.
	 */
	private int mInvalidPosition = -1;
	/**
	 * Position of the group whose content is shown; together with mChildPosition it tells
	 * getChildView which row to highlight.
	 */
	private int mGroupPosition;
	private int mChildPosition;
	/**
	 * Order matters: initData creates the adapter and listeners that initView attaches, and
	 * loadData expands a group of the list that initView found.
	 */
	private void init() {
		initData();
		initView();
		loadData();
	}
	/**
	 * Group logos, normal (_n) and expanded (_p); getGroupView reads them at the group's position,
	 * so each group index must fall within these ten entries.
	 */
	private int[] logo_n;
	private int[] logo_p;

	private void initData() {
		logo_n = new int[]{R.drawable.c_n,R.drawable.d_n,R.drawable.e_n,R.drawable.f_n,
				R.drawable.g_n,R.drawable.h_n,R.drawable.i_n,R.drawable.j_n,
				R.drawable.k_n,R.drawable.l_n};
		
		logo_p = new int[]{R.drawable.c_p,R.drawable.d_p,R.drawable.e_p,R.drawable.f_p,
				R.drawable.g_p,R.drawable.h_p,R.drawable.i_p,R.drawable.j_p,
				R.drawable.k_p,R.drawable.l_p};
		
		// The database is queried only while the shared cache is empty; later instances reuse the
		// list already stored in CommonVariables.
		if (CommonVariables.JournalSubscribePacks == null) {
			oprator = new DBOprator(getActivity());
			CommonVariables.JournalSubscribePacks = oprator
					.queryJournalSubscribePackInfo();
			Log.e("sunzn", "CommonVariables.JournalSubscribePacks = " + CommonVariables.JournalSubscribePacks);
		}
		// The adapter keeps a reference to the same shared list, not its own copy.
		expListAdapter = new ExpListAdapter(
				CommonVariables.JournalSubscribePacks);
		onGroupClickListener = new ExpListOnGroupClickListener();
		onChildClickListener = new ExpListOnChildClickListener();
	}

	private void initView() {
		el_journal_center = (ExpandableListView) view
				.findViewById(R.id.el_journal_center);

		el_journal_center.setAdapter(expListAdapter);
		el_journal_center.setOnGroupClickListener(onGroupClickListener);
		el_journal_center.setOnChildClickListener(onChildClickListener);
	}
	private void loadData() {
		el_journal_center.expandGroup(mDexpandPosition);
		// Shows the first pack's own content, not a child's, so no child row starts highlighted.
		String fatherCode = CommonVariables.JournalSubscribePacks.get(0).getCode();
		showContent(fatherCode);
		mGroupPosition = mDexpandPosition;
		mChildPosition = mInvalidPosition;
	}
	
	/**
	 * 在Fragment中显示内容：一级内容or二级内容
	 * @param code 一级代码、二级代码
	 */
	private void showContent(String code) {
		FragmentManager fragmentManager = getFragmentManager();
		ChildContentFragment fragment = (ChildContentFragment) fragmentManager.findFragmentById(R.id.fl_detaile_content);
		// Replaces the pane only when nothing is shown or its code differs. For example, tapping
		// the group already on screen leaves the current fragment in place.
		if (fragment == null || !TextUtils.equals(fragment.getCode(), code)) {
			fragment = ChildContentFragment.getInstance(code);
			// 开启Fragment事务
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// replace removes whatever fragment sits in the container before adding the new one,
			// so only one content fragment is shown at a time.
			transaction.replace(R.id.fl_detaile_content, fragment);
			transaction.commit();
		}
	}

	private class ExpListOnGroupClickListener implements
			ExpandableListView.OnGroupClickListener {

		@Override
		public boolean onGroupClick(ExpandableListView goupPosition,
				View view, int groupPosition, long childPosition) {
			String fatherCode = CommonVariables.JournalSubscribePacks
					.get(groupPosition).getCode();
			
			// 更改数据源即切换内容
			showContent(fatherCode);
			mGroupPosition = groupPosition;
			mChildPosition = mInvalidPosition;
			// Redraws the rows so a previously highlighted child loses its selected background.
			expListAdapter.notifyDataSetChanged();

			// Returning false lets ExpandableListView expand or collapse the group as usual, and
			// an expand then runs onGroupExpanded.
			return false;
		}

	}

	private class ExpListAdapter extends BaseExpandableListAdapter {
		private ArrayList<JournalSubscribePackEntity> journalSubscribePacks;

		public ExpListAdapter(
				ArrayList<JournalSubscribePackEntity> journalSubscribePacks) {
			this.journalSubscribePacks = journalSubscribePacks;
		}
		
		/**
		 * Called from ExpListOnChildClickListener; shows the child's code and makes that child the
		 * highlighted row.
		 */
		public void onChildClick(int groupPosition, int childPosition) {
			JournalSubscribeEntity data = (JournalSubscribeEntity) getChild(groupPosition, childPosition);
			String childCode = data.getCode();

			showContent(childCode);
			
			mGroupPosition = groupPosition;
			mChildPosition = childPosition;
			notifyDataSetChanged();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// A pack with no subscribe list yields null here, but getChildrenCount reports 0 for
			// it, so the list never asks for such a child.
			return journalSubscribePacks.get(groupPosition)
					.getSubscribeEntities() == null ? null : journalSubscribePacks.get(groupPosition)
							.getSubscribeEntities().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.item_journal_center_explist_child, null);
				holder = new ChildViewHolder();

				holder.sname = (TextView) convertView
						.findViewById(R.id.tv_secondary_name);
				holder.container = (LinearLayout) convertView.findViewById(R.id.ll_journalsubcenter_child_container);

				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}

			JournalSubscribeEntity data = (JournalSubscribeEntity) getChild(
					groupPosition, childPosition);
			
			holder.sname.setText(data.getName());
		
			// Highlights only the row matching both stored positions; the last check keeps a group
			// selection, where mChildPosition is -1, from highlighting any row.
			if ((groupPosition == mGroupPosition) && (childPosition == mChildPosition) && (childPosition != mInvalidPosition)) {
				holder.container.setBackgroundResource(R.drawable.bacground_journalsubcenter_child_select);
			} else {
				holder.container.setBackgroundResource(R.drawable.selector_bg_journal_center_submenu);
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return journalSubscribePacks.get(groupPosition)
					.getSubscribeEntities() == null ? 0 : journalSubscribePacks.get(groupPosition)
					.getSubscribeEntities().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return journalSubscribePacks.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return journalSubscribePacks.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.item_journal_center_explist_group, null);
				holder = new GroupViewHolder();
				holder.logo = (ImageView) convertView
						.findViewById(R.id.iv_tv_item_journal_center_logo);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_item_journal_center_name);
				holder.cursor = (ImageView) convertView
						.findViewById(R.id.iv_item_journal_center_cursor);

				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}

			JournalSubscribePackEntity data = (JournalSubscribePackEntity) getGroup(groupPosition);
			
			holder.name.setText(data.getName());
			
			// The expanded state picks the pressed logo, white text, a visible cursor and the
			// expanded background; collapsed groups get the normal set.
			holder.logo.setImageResource(isExpanded ? logo_p[groupPosition]
					: logo_n[groupPosition]);
			holder.name.setTextColor(isExpanded ?  getResources().getColor(R.color.cffffff)
					: getResources().getColor(R.color.c4a2f00));
			
			holder.cursor.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
			convertView
					.setBackgroundResource(isExpanded ? R.drawable.shape_lite_add_bg : R.drawable.bacground_journalsubcenter_group_noexpanded);
			
			convertView.setSelected(isExpanded);
			
			return convertView;
		}

		/**
		 * * * 仅仅展开一个组
		 */
		@Override
		public void onGroupExpanded(int groupPosition) {
			 // Collapse all previously expanded groups
			int cnt = getGroupCount();
			// Collapses each other open group. For example, with group 2 open, expanding group 4
			// collapses 2 before the base class records the expand.
			for (int i = 0; i < cnt; i++) {
				if ((groupPosition != i) && el_journal_center.isGroupExpanded(i)) {
					el_journal_center.collapseGroup(i);
				}
			}
			super.onGroupExpanded(groupPosition);
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, so they are not stable across data changes.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		private class GroupViewHolder {
			protected ImageView logo;
			protected TextView name;
			protected ImageView cursor;
		}
		
		private class ChildViewHolder {
		protected TextView sname;
		protected LinearLayout container;
		}
	}

	private class ExpListOnChildClickListener implements
	ExpandableListView.OnChildClickListener {
	
	@Override 
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		expListAdapter.onChildClick(groupPosition, childPosition);
		
		// Returning true marks the click as handled.
		return true;
	}
		}

}
