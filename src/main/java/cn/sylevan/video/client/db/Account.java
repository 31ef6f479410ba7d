/*
 * Plain holder of an account's number, password and nickname, passed from AccountManager to
 * AccountDao, which maps them to columns of the account table.
 */
package cn.sylevan.video.client.db;

public class Account {
	private String accountNumber;
	private String password;
	private String nickname;

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
