/*
 * Opens the screen that matches a tapped message's type. MsgType maps the type string to a case.
 * P, S, J and G each build the extras their activity reads, start it and apply a slide-in
 * transition. U only shows a toast, and any other case does nothing. Each branch that launches a
 * screen casts the context to Activity, so the caller must pass an Activity. A null context or
 * message returns at once.
 */
package com.drarorel.cpad.utils.switcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.drarorel.cpad.R;
import com.drarorel.cpad.act.BookListActivity;
import com.drarorel.cpad.act.LiteratureAbstractsActivity;
import com.drarorel.cpad.act.LiteratureDetailActivityB;
import com.drarorel.cpad.act.SystemMessageHolderActivity;
import com.drarorel.cpad.bean.JournalsEntity;
import com.drarorel.cpad.bean.LiteSearchBaseInfoEntity;
import com.drarorel.cpad.bean.LiteratureBean;
import com.drarorel.cpad.bean.MessageBean;
import com.drarorel.cpad.bean.SearchConditionEntity;
import com.drarorel.cpad.variable.enums.MsgType;

import java.util.ArrayList;
import java.util.List;

public class Switcher {
	// Opens the screen matching the message type
	public static void switchCatalog(Context context,MessageBean messageBean){
		
		if(context==null||messageBean==null)	return;
		switch (MsgType.getMsgType(messageBean.getType())) {
		case P: {
			// Only the user name, code and title come from the message; every other JournalsEntity
			// field is an empty string.
			JournalsEntity mEntity =new JournalsEntity(messageBean.getUsername(), messageBean.getCode(), "", "", messageBean.getTitle(), "", "", "", "", "", "", "", "", "", "");
			Intent intentJournal = new Intent(context, BookListActivity.class);
			intentJournal.putExtra("JournalsEntity", mEntity); 
			context.startActivity(intentJournal);
			((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold_still);
		}
			break;
		case S: {
			Intent sysMsgIntent = new Intent(context, SystemMessageHolderActivity.class);
			sysMsgIntent.putExtra("MessageBean", messageBean);
			context.startActivity(sysMsgIntent);
			((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold_still);
		}
			break;
		case J: {
			List<LiteSearchBaseInfoEntity>  mLIteraBaseInfoEntities=new ArrayList<LiteSearchBaseInfoEntity>();
			// The message code becomes the only base-info entry, and the search condition wraps it
			// with both int arguments set to 1.
			LiteSearchBaseInfoEntity mBaseInfoEntity=new LiteSearchBaseInfoEntity(messageBean.getCode(), "","", "", "", "", "", "", "", "", "", "", "", "");
			mLIteraBaseInfoEntities.add(mBaseInfoEntity);
			SearchConditionEntity conditionEntity=new SearchConditionEntity("", "", "", "", 1, 1, "", mLIteraBaseInfoEntities);
			Intent intentHownet = new Intent(context, LiteratureAbstractsActivity.class);
			intentHownet.putExtra("SearchCondition", conditionEntity);
			context.startActivity(intentHownet);
			((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold_still);
		}
			break;
		case G: {
			// The detail screen gets a LiteratureBean built from the user name, code and title
			// under the extra "literature".
			LiteratureBean entity =new LiteratureBean(messageBean.getUsername(), messageBean.getCode(), messageBean.getTitle());
			Intent intentLitera = new Intent(context, LiteratureDetailActivityB.class);
			intentLitera.putExtra("literature", entity);
			context.startActivity(intentLitera);
			((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold_still);
		}
			break;
		case U: {
			// The toast text says the subscription type is not included, and no screen is opened.
			Toast.makeText(context, "订阅类型不包含", Toast.LENGTH_SHORT).show();
		}
			break;

		default:
			break;
		}
	}
}
