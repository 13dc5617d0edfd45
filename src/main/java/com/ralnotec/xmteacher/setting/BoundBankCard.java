/*
 * Plain data holder for one bank card binding; Bankcard_information fills it from the form and
 * sends its fields as request parameters.
 */
package com.ralnotec.xmteacher.setting;

/**
 * 绑定银行卡信息
 */
public class BoundBankCard {
	public String id;
	
	public String userid;
	
	/** 开户银行开户全名 */
	public String uname;
	
	/**银行卡号*/
	public String card_number;
	
	/**开户行地区*/
	public String address;
	
	/** 证件号 */
	public String id_number;
	
	/** 银行在列表中的序号 */
	public int bank;
	
	/** tel */
	public String tel;
	
	/** 支行名称 */
	public String subbranch;
	
}
