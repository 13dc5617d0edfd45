package com.ralnotec.xmteacher.credit;

import java.io.Serializable;

/**
 * The teacher's evaluation summary, passed to TeacherCredit inside the "averCredit" list.
 */
public class TeacherCreditList implements Serializable {
	// 综合评分
	public float aver;
	// 沟通技巧
	public float averCommunication;
	// 教学态度
	public float averAttitude;
	// 服务
	public float averFigure;
	// 综合评分的文字
	public String grade;
	// 评价人数
	public String personNum;
}
