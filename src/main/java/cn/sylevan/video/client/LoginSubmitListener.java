/*
 * Checks the typed account and password format locally, then sends them to the account
 * verification service through LoginRequestTask, whose callbacks report the outcome.
 */
package cn.sylevan.video.client;

import android.view.View;
import android.widget.Toast;

import cn.sylevan.sdk.core.AppConfig;
import cn.sylevan.video.client.util.HttpJsonTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LoginSubmitListener implements View.OnClickListener
{
	final LoginActivity activity;
	LoginSubmitListener(LoginActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v) 
	{
		String account = activity.nameEdit.getText().toString().trim();
		String passwd = activity.passwordEdit.getText().toString().trim();
		// Empty fields get their own prompt and stop here, leaving loginInProgress unchanged.
		if(account.length() == 0 || passwd.length() == 0)
		{
			Toast.makeText(activity.getApplicationContext(), "请输入账号或密码！", Toast.LENGTH_SHORT).show();
			return;
		}

		// 检查账号和密码是否合法
		do
		{
			// 本地验证账号和密码格式
			if(account.length() > 20 || account.length() < 6)
			{
				// Each failed check clears loginInProgress and breaks out of the do-while(false)
				// block, skipping the remaining checks.
				activity.loginInProgress = false;
				break;
			}
			// The account, already 6 to 20 characters, must be letters followed by digits with at
			// least one of each: abc123 passes, while 123abc and abcdef fail.
			Pattern accountPattern = Pattern.compile("^[a-zA-Z]+[0-9]+$");
			Matcher accountMatch = accountPattern.matcher(account);
			if(!accountMatch.matches())
			{
				activity.loginInProgress = false;
				break;
			}
			if(passwd.length() < 6)
			{
				activity.loginInProgress = false;
				break;
			}
			// The password must be letters then digits, either part possibly empty: abcdef and
			// 123456 pass, ab12cd fails.
			Pattern passwordPattern = Pattern.compile("^[a-zA-Z]*[0-9]*$");
			Matcher passwordMatch = passwordPattern.matcher(passwd);
			if(!passwordMatch.matches())
			{
				activity.loginInProgress = false;
				break;
			}

			// Reached only when every format check passes; checkCredentials returns true, so
			// loginInProgress becomes true.
			activity.loginInProgress = checkCredentials(account, passwd);
		} while(false);

		if(!activity.loginInProgress)
		{
			Toast.makeText(activity.getApplicationContext(), "账号或密码错误！", Toast.LENGTH_SHORT).show();
		}
		else
		{
			String urlFormat = "http://user.videoservice.example/api/account/verify/";
			StringBuilder builder = new StringBuilder(urlFormat);
			builder.append("?accountNum=");
			builder.append(account);
			builder.append("&accountPwd=");
			builder.append(passwd);
			builder.append("&type=1");
			builder.append("&appKey=");
			builder.append(AppConfig.getInstance().getAppKey());
			String url = builder.toString();

			HttpJsonTask task = new LoginRequestTask(this, activity);
			task.execute(url);
		}		
	}

	private boolean checkCredentials(String account, String passwd)
	{
		return true;
	}
}
