/*
 * Holds the signed-in user's account number, nickname and face image URL as plain getters and
 * setters, each field null until its setter runs.
 */
package cn.sylevan.video.client.domain;

/**
 * The signed-in user as the account server returns it.
 */
public class ImUser {

	private String accountNum;
	private String nickName;
	private String faceUrl;

	public String getAccountNum() {
		return accountNum;
	}

	public void setAccountNum(String accountNum) {
		this.accountNum = accountNum;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getFaceUrl() {
		return faceUrl;
	}

	public void setFaceUrl(String faceUrl) {
		this.faceUrl = faceUrl;
	}
}
