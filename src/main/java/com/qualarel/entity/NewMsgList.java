package com.qualarel.entity;

/**
 * 有新消息的会话，data为null时没有新消息
 */
public class NewMsgList extends ChatFansDatas {
}
