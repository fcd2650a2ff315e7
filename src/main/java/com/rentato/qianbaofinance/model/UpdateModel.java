/*
 * Serializable holder for app update details, filled and read only through its getters and
 * setters. Every field, including the force-update flag, is kept as a String, so callers must
 * compare or parse the text themselves.
 */
package com.rentato.qianbaofinance.model;

import java.io.Serializable;

/**
 * Implementing Serializable lets an instance be put in an Intent or Bundle extra as one object. No
 * serialVersionUID is declared.
 */
public class UpdateModel implements Serializable{
	private String version;
	private String versionInstruction;
	private String forceUpdate;
	private String appPackageUrl;
	private String remind;
	
	public String getRemind() {
		return remind;
	}
	public void setRemind(String remind) {
		this.remind = remind;
	}
	public String getAppPackageUrl() {
		return appPackageUrl;
	}
	public void setAppPackageUrl(String appPackageUrl) {
		this.appPackageUrl = appPackageUrl;
	}
	public String getForceUpdate() {
		return forceUpdate;
	}
	public void setForceUpdate(String forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
	public String getVersionInstruction() {
		return versionInstruction;
	}
	public void setVersionInstruction(String versionInstruction) {
		this.versionInstruction = versionInstruction;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
}
