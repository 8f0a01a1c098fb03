package com.talrabex.sync;

public interface MessageListener {
	/** 
	 * 发生了消息事件
	 * @param message
	 */  
	public void onMessage(String message);    
}
