/*
 * Holds one boolean, isSupporded, which reads false until setIsSupporded stores true.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

public class IsSupportQuickModel implements Serializable{
	private boolean isSupporded;

	public boolean isSupporded() {
		return isSupporded;
	}

	public void setIsSupporded(boolean isSupporded) {
		this.isSupporded = isSupporded;
	}
}
