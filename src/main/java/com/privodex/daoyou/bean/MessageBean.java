/*
 * Notification holding its content text and update time.
 */
package com.privodex.daoyou.bean;

/**
 * 消息
 *
 */
public class MessageBean extends BaseBean {

	private static final long serialVersionUID = -8474310687762277767L;
	/**
	 * 通知内容
	 */
	public String content;
	/**
	 * 通知时间
	 */
	public String updated_at;
}
