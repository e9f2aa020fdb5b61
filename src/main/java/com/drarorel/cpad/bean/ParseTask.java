/*
 * Pairs a Thread with an int count through plain accessors. Nothing here starts, joins or inspects
 * the thread.
 */
package com.drarorel.cpad.bean;

public class ParseTask {

	/**
	 * 解析文献具体的方法
	 */
	private Thread thread;
	
	/**
	 * 正在下载的线程数
	 */
	private int num;
	
	public ParseTask(){
		
	}
	
	public ParseTask(Thread thread, int num) {
		super();
		this.thread = thread;
		this.num = num;
	}
	public Thread getThread() {
		return thread;
	}
	public void setThread(Thread thread) {
		this.thread = thread;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	
	
}
