package com.ralnotec.xmteacher.orders;

import java.io.Serializable;

/**
 * Order details passed between screens as a one-element List in Intent extras. Keep
 * serialVersionUID fixed so serialized instances still read back.
 */
public class ChoosingItem implements Serializable {
	private static final long serialVersionUID = -3302451096320674979L;
	// 订单号
	public String orderNum;
	// 下单时间
	public String orderTime;
	// 学生
	public String name;
	// 费用合计
	public String classPrice;
	// 学习地点
	public String learnAddress;
	// 电话
	public String phoneNumber;
	// 老师姓名
	public String teacherName;
	// 课程名称
	public String className;
	// 上课方式
	public String teachStyle;
	// 课时数
	public String totalTime;
	// 每课时价格
	public String unitPrice;
	// 订单id
	public String orderId;
	// 老师id
	public String tuid;
	// 学生uid
	public String suid;
	//上课时间
	public String teachTime;
}
