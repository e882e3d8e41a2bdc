/*
 * Groups operation log content entries under one mmdd key, as the nested level inside
 * OperationLogEntity data.
 */
package com.qualarel.entity;

import java.util.List;

public class OpLogChildEntity {
	private String mmdd;
	private List<OpLogContentEntity> nextdata;

	public String getMmdd() {
		return mmdd;
	}

	public void setMmdd(String mmdd) {
		this.mmdd = mmdd;
	}

	public List<OpLogContentEntity> getNextdata() {
		return nextdata;
	}

	public void setNextdata(List<OpLogContentEntity> nextdata) {
		this.nextdata = nextdata;
	}

	/**
	 * Prints mmdd and the nested list through each element's toString.
	 */
	@Override
	public String toString() {
		return "OpLogChildEntity [mmdd=" + mmdd + ", nextdata=" + nextdata + "]";
	}

}
