/*
 * Callback pair: Success with a result object, Failure with a message.
 */
package com.drarorel.cpad.interfaces;

public interface IDataViewCallBacks {
	
	public void Success(Object item);
	
	public void Failure(String errorMsg);
	
}
