package com.qualarel.entity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryListDatas {
    private String openid;//用户openid
    private String fsname;//粉丝名
    private String fslogo;//粉丝头像
    private String fsendMsg;//粉丝发送的内容
    private String fsendMsgtime;//发送时间
    
    public String getOpenid() {
		return openid;
	}
	public void setOpenid(String openid) {
		this.openid = openid;
	}
	public String getFsname() {
		return fsname;
	}
	public void setFsname(String fsname) {
		this.fsname = fsname;
	}
	public String getFslogo() {
		return fslogo;
	}
	public void setFslogo(String fslogo) {
		this.fslogo = fslogo;
	}
	public String getFsendMsg() {
		// Returns messages longer than 40 characters cut to their first 40 plus "..."; the field
		// keeps the full text. Throws if the message was never set.
		if(fsendMsg.length()>40){
			String temp=fsendMsg.substring(0, 40);
			return temp+"...";
		}
		return fsendMsg;
	}
	public void setFsendMsg(String fsendMsg) {
		this.fsendMsg = fsendMsg;
	}
	public String getFsendMsgtime() {
		return fsendMsgtime;
	}
	public void setFsendMsgtime(String fsendMsgtime) {
        // 秒级时间戳转为毫秒
        String time=fsendMsgtime+"000";
        // Appending "000" multiplies by 1000, so 1500000000 s becomes 1500000000000 ms. Non-digit
        // input throws NumberFormatException.
        long lDate=Long.valueOf(time);
		// Formats in the default time zone. The field keeps only the formatted text, not the
		// timestamp.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(lDate);
		this.fsendMsgtime = sdf.format(date);
	}

}
