/*
 * Service option with an id and Chinese and English names.
 */
package com.privodex.daoyou.bean;

/**
 * 可服务内容
 *
 */
public class OptionBean extends BaseBean {

	private static final long serialVersionUID = 9092282839042421934L;

	/**
	 * id
	 */
	public String id;
	/**
	 * 中文名
	 */
	public String name_cn;
	/**
	 * 英文名
	 */
	public String name_en;
}
