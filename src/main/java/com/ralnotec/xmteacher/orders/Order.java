package com.ralnotec.xmteacher.orders;

/**
 * Plain holder for one entry of the order/findOrderByPage response, filled by
 * OrderActivity.addOrders.
 */
public class Order {
	/**
	 * 订单号
	 */
	public String orderNo;
	public String orderid;
	/**
	 * 订单状态
	 */
	public int status;
	/**
	 * 总课时
	 */
	public String total;
	/**
	 * 课程类别
	 */
	public String classType;
	/**
	 * 每课时价格
	 */
	public String unitPrice;
	/**
	 * 课程名称
	 */
	public String courseName;
	/**
	 * teachDate holds only the first entry of orderTeachDates and stays null when that array is
	 * empty.
	 */
	public String orderDate;
	public String totalPrice;
	public String schoolAddress;
	/**
	 * 老师ID
	 */
	public String tuid;
	/**
	 * 老师姓名
	 */
	public String tuname;
	/**
	 * 老师手机
	 */
	public String tuphone;
	/**
	 * 老师头像
	 */
	public String tuavatar;
	/**
	 * 学生ID
	 */
	public String suid;
	/**
	 * 学生姓名
	 */
	public String suname;
	/**
	 * 学手机
	 */
	public String suphone;
	/**
	 * 学生头像
	 */
	public String suavatar;
	/**
	 * 时间
	 */
	public String teachDate;

}
