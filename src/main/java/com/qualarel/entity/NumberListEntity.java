/*
 * One account entry: name, token, avatar, creation time, company name and a marking string, all
 * stored as text with plain accessors.
 */
package com.qualarel.entity;

public class NumberListEntity {
	private String wxname;
	private String token;
	private String headerpic;
	/**
	 * Creation time is kept as the text it was given; no parsing or formatting happens here.
	 */
	private String createtime;
	private String companyName;
	/**
	 * This field is not among those that toString below prints.
	 */
	private String weixinMarking;

	public String getWeixinMarking() {
		return weixinMarking;
	}

	public void setWeixinMarking(String weixinMarking) {
		this.weixinMarking = weixinMarking;
	}

	public String getWxname() {
		return wxname;
	}

	public void setWxname(String wxname) {
		this.wxname = wxname;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getHeaderpic() {
		return headerpic;
	}

	public void setHeaderpic(String headerpic) {
		this.headerpic = headerpic;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	/**
	 * Builds a one-line summary from five of the six fields; weixinMarking is left out.
	 */
	@Override
	public String toString() {
		return "NumberListEntity [wxname=" + wxname + ", token=" + token + ", headerpic=" + headerpic + ", createtime="
				+ createtime + ", companyName=" + companyName + "]";
	}

}
