/*
 * Order record with ids for user, country, city and scenic spot, meeting and booking times, agent
 * and customer contact details, status strings and a score. Money amounts come in pairs, a local_
 * figure and a plain figure, both private doubles. They are read only through getters that format
 * them to two decimals, e.g. 99 becomes "99.00". DecimalFormat.format never returns null, so an
 * amount absent from the data shows "0.00".
 */
package com.privodex.daoyou.bean;

import java.text.DecimalFormat;

/**
 * 订单
 *
 */
public class OrderBean extends BaseBean {

	private static final long serialVersionUID = 1083164567335517088L;

	/**
	 * One shared formatter used by every amount getter in this class.
	 */
	private static DecimalFormat df = new DecimalFormat("0.00");

	/**
	 * 主键，唯一标识
	 */
	public String id;
	public String belong_id;
	/**
	 * 用户id
	 */
	public String users_id;
	/**
	 * 哪个国家
	 */
	public String countries_id;
	/**
	 * 哪个城市
	 */
	public String cities_id;
	/**
	 * 哪个景点（城市景点）
	 */
	public String scenicspots_id;
	/**
	 * 景点名称
	 */
	public String scenicspots_name;
	/**
	 * 导游报价
	 */
	private double local_pay_price;
	/**
	 * Plain counterpart of local_pay_price; each local_ amount below is paired the same way.
	 */
	private double pay_price;
	public String currency_symbol;
	/**
	 * 导游报价优惠礼金
	 */
	private double local_pay_discount;
	private double pay_discount;
	/**
	 * 实付金额
	 */
	private double local_pay_total;
	private double pay_total;
	/**
	 * 需要支付的订金
	 */
	private double local_pay_need;
	private double pay_need;
	/**
	 * 需要支付的全款
	 */
	private double local_pay_full;
	private double pay_full;
	/**
	 * 剩余待支付
	 */
	private double local_pay_wait;
	private double pay_wait;
	/**
	 * 支付方式
	 */
	public String pay_type;
	/**
	 * 到达时间
	 */
	public String arrival_time;
	/**
	 * 接头时间
	 */
	public String meet_time;
	/**
	 * 接头位置
	 */
	public String meet_site;
	/**
	 * 时间单位
	 */
	public String booking_time_unit;
	/**
	 * 订立时间
	 */
	public String booking_time;
	/**
	 * 开始时间
	 */
	public String begin_time;
	/**
	 * 完成时间
	 */
	public String finish_time;
	/**
	 * 销售代理名字
	 */
	public String agent_name;
	/**
	 * 联系方式
	 */
	public String agent_phone;
	/**
	 * 步骤
	 */
	public String step;
	/**
	 * 类型
	 */
	public String type;
	public String realname;
	public String sex;
	public String phone;
	/**
	 * 状态
	 */
	public String operate;
	/**
	 * 创建时间
	 */
	public String created_at;
	/**
	 * 修改时间
	 */
	public String updated_at;
	/**
	 * 评分
	 */
	public int score;
	public String guides_id;
	/**
	 * Income is formatted like the other amounts, through getIncome and getLocal_income.
	 */
	private double income;
	private double local_income;

	public String getLocal_pay_price() {
		return df.format(local_pay_price);
	}

	public String getLocal_pay_discount() {
		return df.format(local_pay_discount);
	}

	public String getLocal_pay_total() {
		return df.format(local_pay_total);
	}

	public String getLocal_pay_need() {
		return df.format(local_pay_need);
	}

	public String getLocal_pay_full() {
		return df.format(local_pay_full);
	}

	public String getLocal_pay_wait() {
		return df.format(local_pay_wait);
	}

	public String getPay_price() {
		return df.format(pay_price);
	}

	public String getPay_discount() {
		return df.format(pay_discount);
	}

	public String getPay_total() {
		return df.format(pay_total);
	}

	public String getPay_need() {
		return df.format(pay_need);
	}

	public String getPay_full() {
		return df.format(pay_full);
	}

	public String getPay_wait() {
		return df.format(pay_wait);
	}

	public String getIncome() {
		return df.format(income);
	}

	public String getLocal_income() {
		return df.format(local_income);
	}
}
