/*
 * Holds the bound account as plain strings: account, password and uid. ShareUI shows the account
 * and sends the uid.
 */
package com.sina.auto.autoshow.model;

/** 绑定的账号 */
public class UserInfo {
	private String account;
	private String password;
	private String uid;
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
}
