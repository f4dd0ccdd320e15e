/*
 * One configuration entry held as a key string and value string.
 */
package com.privodex.daoyou.bean;

/**
 * 配置项
 *
 */
public class ConfigBean extends BaseBean {

	private static final long serialVersionUID = 5079555566946840060L;
	public String key;
	public String value;
}
