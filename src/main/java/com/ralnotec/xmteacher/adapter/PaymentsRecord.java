/*
 * Serializable payment entry whose public fields hold ready-to-show strings for one list row.
 */
package com.ralnotec.xmteacher.adapter;

import java.io.Serializable;

public class PaymentsRecord implements Serializable {


    private static final long serialVersionUID = -8601661043405262972L;


    public String rname = "";   // 类型
    public String rmoney;  // 金额
    public String createDate;  // 时间
    public String recordType;  // 标题
    public String detail;  // 留言
     /**
      * Codes "1", "2" and "3" become withdrawal, lesson fee received and credits. Any other code,
      * or null, leaves recordType unchanged.
      */
     public void setRecordType(String recordType) {
         if("1".equals(recordType)){
             this.recordType = "提现";
         }else if("2".equals(recordType)){
             this.recordType = "课时费到帐";
         }else if("3".equals(recordType)){
             this.recordType = "学分";
         }
    }



}
