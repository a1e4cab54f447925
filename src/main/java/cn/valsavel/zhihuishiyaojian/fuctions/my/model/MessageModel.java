/*
 * Message list entry: id, content, read state, send time raw and as text, type and related object
 * id.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.model;

public class MessageModel {
    public int messId;
    public String messContent;
    public int isRead;  // 1:未读 2：已读
    public String sendTime;
    public String sendTimeStr;
    public String messType;
    public int objectId;  // 消息对应的服务类型
}
