/*
 * Support-library fragment that listens for item clicks; its onItemClick does nothing with any
 * tap.
 */
package com.drarorel.cpad.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

public class LiteGroupFragment extends Fragment implements AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
