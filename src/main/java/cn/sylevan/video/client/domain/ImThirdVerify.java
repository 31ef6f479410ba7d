/*
 * Serializable holder for a third-party account check: a result code, the account's avatar URL,
 * nickname, account number, a password string, a third-party number and a type code, all set and
 * read through plain accessors.
 */
package cn.sylevan.video.client.domain;

import java.io.Serializable;

public class ImThirdVerify implements Serializable {

	private String faceUrl; // 第三方帐号的头像图片地址

	/**
	 * 0 until a caller sets it; this class gives no meaning to any value.
	 */
	private int result;

	private String nickname;
	private String accountNum;
	/**
	 * Stored and returned exactly as given; nothing in this class hashes or checks it.
	 */
	private String md5AccountPwd;
	private String thirdNum;
	private int thirdType;

	public String getFaceUrl() {
		return faceUrl;
	}

	public void setFaceUrl(String faceUrl) {
		this.faceUrl = faceUrl;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAccountNum() {
		return accountNum;
	}

	public void setAccountNum(String accountNum) {
		this.accountNum = accountNum;
	}

	public String getMd5AccountPwd() {
		return md5AccountPwd;
	}

	public void setMd5AccountPwd(String md5AccountPwd) {
		this.md5AccountPwd = md5AccountPwd;
	}

	public String getThirdNum() {
		return thirdNum;
	}

	public void setThirdNum(String thirdNum) {
		this.thirdNum = thirdNum;
	}

	public int getThirdType() {
		return thirdType;
	}

	public void setThirdType(int thirdType) {
		this.thirdType = thirdType;
	}

}
