/*
 * Wallet and bill data that DepositFragment fills with Gson from the server's income response.
 * Amounts are private doubles exposed only through getters that format them to two decimals, so
 * 12.5 reads as "12.50". Wallet and Bill are inner classes that share one static DecimalFormat. An
 * amount absent from the JSON stays 0.0 and shows as "0.00".
 */
package com.privodex.daoyou.bean;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 导游收入
 *
 */
public class IncomeBean extends BaseBean {

	private static final long serialVersionUID = 1601471306830760641L;

	/**
	 * Pattern 0.00 always prints two decimals and at least one integer digit, e.g. 0.5 becomes
	 * "0.50".
	 */
	private static DecimalFormat df = new DecimalFormat("0.00");

	/**
	 * 钱包
	 */
	public Wallet wallet;
	/**
	 * 账单
	 */
	public List<Bill> bill;

	public class Wallet {
		private double deposit;
		private double money;
		private double month_income;
		private double local_deposit;
		private double local_money;
		private double local_month_income;
		public String currency_symbol;

		public String getDeposit() {
			return df.format(deposit);
		}

		public String getMoney() {
			return df.format(money);
		}

		public String getMonth_income() {
			return df.format(month_income);
		}

		public String getLocalDeposit() {
			return df.format(local_deposit);
		}

		public String getLocalMoney() {
			return df.format(local_money);
		}

		public String getLocalMonth_income() {
			return df.format(local_month_income);
		}
	}

	public class Bill {
		private double carry;
		private double local_carry;
		/**
		 * 创建时间
		 */
		public String created_at;
		public String order_id;
		public String order_type;
		public String remark;
		/**
		 * 修改时间
		 */
		public String updated_at;
		public String balance;

		public String getCarry() {
			return df.format(carry);
		}

		public String getLocalCarry() {
			return df.format(local_carry);
		}
	}
}
