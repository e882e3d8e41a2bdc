/*
 * Per-city record of a name, a fan count and a characteristic, all stored as strings.
 */
package com.qualarel.entity;

public class CityStatis {

	private String cityName;
	/**
	 * The count is kept as text, so callers must parse it before doing any arithmetic.
	 */
	private String funsNum;
	private String characteristic;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getFunsNum() {
		return funsNum;
	}

	public void setFunsNum(String funsNum) {
		this.funsNum = funsNum;
	}

	public String getCharacteristic() {
		return characteristic;
	}

	public void setCharacteristic(String characteristic) {
		this.characteristic = characteristic;
	}

}
