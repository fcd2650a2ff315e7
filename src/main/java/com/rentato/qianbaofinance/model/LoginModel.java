package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * Login reply: the session token and the member id.
 */
public class LoginModel implements Serializable {

	private String token;
	private String memberId;

	public String getToken() {
		return token;
	}

	public String getMemberId() {
		return memberId;
	}
}
