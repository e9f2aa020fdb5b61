/*
 * Callback that reports a boolean result together with an int code.
 */
package com.drarorel.cpad.interfaces;

public interface ICallBackEvent {
	
	void CallBackEvent(boolean result, int code);
}
