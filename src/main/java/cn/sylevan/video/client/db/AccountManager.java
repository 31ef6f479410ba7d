/*
 * Saves an account as an upsert: it builds an Account, asks the DAO whether that number exists,
 * then either updates or inserts.
 */
package cn.sylevan.video.client.db;

import cn.sylevan.video.client.domain.ImCategory;

import java.util.ArrayList;
import java.util.List;

public class AccountManager {
	private List<ImCategory> categories = new ArrayList<ImCategory>();
	private AccountDao accountDao;
	
	/**
	 * Package-private, so instances come from AccountManagerProvider, which shares a single one.
	 */
	AccountManager(AccountDao accountDao){
		this.accountDao = accountDao;
	}
	
	public void saveAccount(String accountNumber, String nickname,String password){
		Account account = new Account();
		account.setAccountNumber(accountNumber);
		account.setNickname(nickname);
		account.setPassword(password);
		
		if(accountDao.exists(account)){
			accountDao.updateAccount(account);
		}else{
			accountDao.insertAccount(account);
		}
	}
}
