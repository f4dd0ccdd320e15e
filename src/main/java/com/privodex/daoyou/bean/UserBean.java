/*
 * User profile stored as plain public string fields covering identity, contact, location, document
 * pictures and bank details. AppContext builds one at startup with only countries_id and
 * countries_name, taken from the stored country. Every other field stays null in that object.
 */
package com.privodex.daoyou.bean;

public class UserBean extends BaseBean{

	private static final long serialVersionUID = -2986610394098937389L;
	
	public String id;
	public String username;
	public String avatar;
	public String realname;
	public String sex;
	public String showname;
	public String nickname;
	public String countries_id;
	public String countries_name;
	public String cities_id;
	public String cities_name;
	public String phone;
	public String code;
	public String zonecode;
	public String email;
	public String school;
	public String proinfo;
	public String address;
	public String passport_pic;
	public String idcard_pic;
	public String created_at;
	public String updated_at;
	public String deposit_min_limit;
	public String contact_second;
	public String wechat;
	public String qq;
	public String bank_card;
	public String level_star;
	public String engname;
}
