/*
 * Row in a fan list: user name, avatar, identity string and a selection flag, each with plain
 * accessors.
 */
package com.qualarel.entity;

public class CustomerToFunsData {
	private String suserName;//粉丝用户名
	private String suheaderpic;//头像
	private String suID;//用户身份标识
	/**
	 * Selection flag, false until setIsSel is called; it is read through getIsSel, not an
	 * is-prefixed getter.
	 */
	private boolean IsSel;
	public boolean getIsSel() {
		return IsSel;
	}
	public void setIsSel(boolean isSel) {
		IsSel = isSel;
	}
	
	public String getSuserName() {
		return suserName;
	}
	public void setSuserName(String suserName) {
		this.suserName = suserName;
	}
	public String getSuheaderpic() {
		return suheaderpic;
	}
	public void setSuheaderpic(String suheaderpic) {
		this.suheaderpic = suheaderpic;
	}
	public String getSuID() {
		return suID;
	}
	public void setSuID(String suID) {
		this.suID = suID;
	}
}
