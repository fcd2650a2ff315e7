/*
 * Holds one boolean flag, false until set, exposed both as a public field and through accessors.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

public class IsAuthModel implements Serializable{
	public boolean isRealAuth;

	public boolean isRealAuth() {
		return isRealAuth;
	}

	public void setIsRealAuth(boolean isRealAuth) {
		this.isRealAuth = isRealAuth;
	}

}
