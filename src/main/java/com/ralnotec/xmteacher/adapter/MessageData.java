package com.ralnotec.xmteacher.adapter;

import java.io.Serializable;

public class MessageData implements Serializable {


    private static final long serialVersionUID = -8601661043405262972L;

    /**
     * MessageListAdapter picks the icon and title from this code and handles only 1 to 5.
     */
    public int type; // 1：账单  2：订单 3：课程 4：评价 5：系统
    public String order;   // 订单号
    public String total;   // 价格
    public String payment;
    public String evaluation; // 评价
    public String system; // 系统内容
    public String course; // 课程
    public String content;  // 显示内容
    public String time; // 时间

}
