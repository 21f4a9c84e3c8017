/*
 * Holds only string constants that name the fields of a message record: send date, first line,
 * title, three keywords, remark, click-through link and type. Nothing here reads or checks those
 * fields.
 */
package com.caldanor.hcm.hcmcloud.model;

/**
 * 消息模板
 */
public class Message {
    public static final String SEND_DATE = "send_date";  //推送时间
    public static final String FIRST     = "first";      //第一行
    public static final String TITLE     = "title";      //消息标题
    public static final String KEYWORD1  = "keyword1";   //关键字1
    public static final String KEYWORD2  = "keyword2";   //关键字2
    public static final String KEYWORD3  = "keyword3";   //关键字3
    public static final String REMARK    = "remark";     //备注
    public static final String URL       = "url";        //点击之后跳转链接
    public static final String TYPE      = "type";       //消息类型
}
