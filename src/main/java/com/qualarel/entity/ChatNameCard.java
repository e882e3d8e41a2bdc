/*
 * Mutable holder for one name card: an int id plus name, phone, QQ, email and company strings,
 * each read and written through plain getters and setters with no checks.
 */
package com.qualarel.entity;

public class ChatNameCard {
	/**
	 * Capitalised field; the setter assigns it without this. because its parameter is the
	 * lower-case id, so nothing is shadowed.
	 */
	private int Id;
	private String cardName;
	private String cardTel;
	private String cardQQ;
	private String cardEmail;
	private String cardCompany;
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public String getCardName() {
		return cardName;
	}
	public void setCardName(String cardName) {
		this.cardName = cardName;
	}
	public String getCardTel() {
		return cardTel;
	}
	public void setCardTel(String cardTel) {
		this.cardTel = cardTel;
	}
	public String getCardQQ() {
		return cardQQ;
	}
	public void setCardQQ(String cardQQ) {
		this.cardQQ = cardQQ;
	}
	public String getCardEmail() {
		return cardEmail;
	}
	public void setCardEmail(String cardEmail) {
		this.cardEmail = cardEmail;
	}
	public String getCardCompany() {
		return cardCompany;
	}
	public void setCardCompany(String cardCompany) {
		this.cardCompany = cardCompany;
	}

}
