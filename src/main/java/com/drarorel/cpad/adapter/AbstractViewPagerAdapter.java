/*
 * Supplies a swipeable pager with one FragLiteAbstracts page per LiteSearchBaseInfoEntity,
 * building each page once and keeping it in a map keyed by position. Each page receives this
 * adapter as its ICallBackEvent, so page events pass through CallBackEvent to the outer callback.
 * Reusing a cached page, or calling UpdateCallBack, sends that page's data_load_complated flag
 * again with its position.
 */
package com.drarorel.cpad.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.drarorel.cpad.bean.LiteSearchBaseInfoEntity;
import com.drarorel.cpad.fragments.FragLiteAbstracts;
import com.drarorel.cpad.interfaces.ICallBackEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbstractViewPagerAdapter extends FragmentStatePagerAdapter implements ICallBackEvent {
	
	private List<LiteSearchBaseInfoEntity> entities = null;
	
	/**
	 * Pages already built, keyed by position; a page found here is returned again instead of a new
	 * one.
	 */
	private Map<Integer , FragLiteAbstracts> fragments = null;
	
	private ICallBackEvent callback = null;
	
	public AbstractViewPagerAdapter(FragmentManager fm , List<LiteSearchBaseInfoEntity> entities , ICallBackEvent callback) {
		super(fm);
		this.entities = entities;
		this.callback = callback;
		fragments = new HashMap<Integer, FragLiteAbstracts>();
	}

	@Override
	public Fragment getItem(int position) {
		return getItem(position , true);
	}
	

	/**
	 * With canCallback false a cached page is returned without notifying the callback; a newly
	 * built page never notifies from here.
	 */
	public Fragment getItem(int position , boolean canCallback) {
		
		FragLiteAbstracts f;
		if(fragments.containsKey(position) && fragments.get(position) != null)
		{
			f = fragments.get(position);
			if(callback != null && canCallback) callback.CallBackEvent(f.data_load_complated, position);
		}
		else 
		{
			f = new FragLiteAbstracts(position , this);
	        Bundle args = new Bundle();
	        args.putSerializable("BaseInfoEntity", entities.get(position));
	        args.putInt("position", position);
	        f.setArguments(args);
	        
	        fragments.put(position, f);
		}

        return f;
	}
	
	@Override
	public int getCount() {
		return entities.size();
	}
	
	@Override
	public void CallBackEvent(boolean complated , int flag) {
		if(callback != null) callback.CallBackEvent(complated , flag);
	}

	public void UpdateCallBack(int position) {
		
		FragLiteAbstracts f;
		if(fragments.containsKey(position) && fragments.get(position) != null)
		{
			f = fragments.get(position);
			if(callback != null) callback.CallBackEvent(f.data_load_complated, position);
		}
	}

}
