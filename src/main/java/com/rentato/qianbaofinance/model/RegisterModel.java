package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * Register reply: the session token and the member id of the new member.
 */
public class RegisterModel implements Serializable {

	private String token;
	private String memberId;

	public String getToken() {
		return token;
	}

	public String getMemberId() {
		return memberId;
	}
}
