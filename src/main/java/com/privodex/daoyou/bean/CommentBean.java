/*
 * Comment record: text, time, integer score, and the author's id and real name.
 */
package com.privodex.daoyou.bean;

/**
 * 评论
 *
 */
public class CommentBean extends BaseBean {

	private static final long serialVersionUID = -1602306569765750456L;

	public String comment;
	public String comment_time;
	public int score;
	public String users_id;
	public String users_realname;
}
