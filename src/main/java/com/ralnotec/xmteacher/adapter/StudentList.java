package com.ralnotec.xmteacher.adapter;

/**
 * 列表数据配置
 */
public class StudentList {
    public String studentName;   // 学生姓名
    public String studentClass;   // 学生关联课程
    public String studentPhone;  // 学生手机号码
    /**
     * Holds only the file name. StudentListAdapter prepends the image base path.
     */
    public String studentImg; // 学生头像
}
