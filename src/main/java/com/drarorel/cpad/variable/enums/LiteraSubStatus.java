/*
 * Derives a library subscription's display state from two lists: codes with a request in flight in
 * the click listener, and the loaded subscribed codes.
 */
package com.drarorel.cpad.variable.enums;

import com.drarorel.cpad.listener.OnLiteraSubscribeBtnClickListener;
import com.drarorel.cpad.variable.CommonVariables;

/**
 * 文献馆订阅状态
 */
public enum LiteraSubStatus {
	未订阅, 已订阅, 订阅中;

	/**
	 * 请求尚未返回的code为订阅中；已加载的订阅列表中有的为已订阅；其余为未订阅
	 */
	public static LiteraSubStatus getStatus(String code) {
		// Checked first, so an in-flight code reads as in progress even if it is already in the
		// subscribed list.
		if (OnLiteraSubscribeBtnClickListener.sLiteraSubCodes.contains(code)) {
			return 订阅中;
		}
		if (CommonVariables.sLiteraSubCodes != null && CommonVariables.sLiteraSubCodes.contains(code)) {
			return 已订阅;
		}
		return 未订阅;
	}
}
