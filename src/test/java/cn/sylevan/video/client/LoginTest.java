package cn.sylevan.video.client;

import static cn.sylevan.TestHelpers.useCatalog;
import static cn.sylevan.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.sylevan.video.client.db.DatabaseHelper;
import cn.sylevan.video.client.util.Md5Hasher;
import cn.sylevan.video.client.util.UserPrefs;
import standin.StandIns;

/** Login (password, QQ, Weibo) and register, with the account service stand-in and the catalog's two accounts. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	static LoginActivity login(Intent intent) {
		// setup() takes the screen through create, start, resume and visible, so clicks and edits
		// reach its views.
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/** The saved account's password column, null without a row. */
	static String savedPassword(String account) {
		Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("SELECT account_pwd FROM account WHERE account_number=?", new String[] { account });
		// No row gives null rather than throwing, and the cursor is closed either way.
		String pwd = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return pwd;
	}

	/** Password login from the user page's avatar: refused empty, a wrong password, then the account saved and shown. */
	@Test
	public void passwordLogin() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity main = controller.get();
		UserFragment user = new UserFragment();
		main.switchContent(user);
		controller.start().resume().visible();
		ImageView avatar = (ImageView) main.findViewById(R.id.imgAvatar);
		avatar.performClick();
		// With no account saved, the avatar click starts the login screen, and that intent builds
		// it.
		LoginActivity a = login(shadowOf(main).getNextStartedActivity());

		// Both fields are empty, so the login is refused at once and the toast is read without
		// waiting.
		a.findViewById(R.id.btnLoginCommit).performClick();
		assertEquals("请输入账号或密码！", ShadowToast.getTextOfLatestToast());
		a.nameEdit.setText("viewer2024");
		a.passwordEdit.setText("abc999");
		a.findViewById(R.id.btnLoginCommit).performClick();
		// The wrong password is refused through the service, so the toast only appears later and
		// has to be waited for.
		waitFor(() -> "账号或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertFalse(UserPrefs.hasAccount(a));

		a.passwordEdit.setText("abc123");
		a.findViewById(R.id.btnLoginCommit).performClick();
		waitFor(a::isFinishing);
		assertEquals("看客", UserPrefs.getShowName(a));
		main.getSlidingMenu().showMenu();
		assertEquals("看客", ((TextView) main.findViewById(R.id.lblUserName)).getText().toString());
		// Called by hand so the fragment reads the saved account again before the avatar is
		// checked.
		user.onResume();
		assertEquals(R.drawable.ic_main_pic_user, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		avatar.performClick();
		// Once logged in, the avatar starts no login screen.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** QQ and Weibo: each SDK stand-in's user, its bound account found by the signed third-party verify and saved. */
	@Test
	public void qqAndWeiboLogin() throws Exception {
		LoginActivity a = login(null);
		a.findViewById(R.id.btnQQLogin).performClick();
		waitFor(a::isFinishing);
		assertEquals("看客", UserPrefs.getShowName(a));
		// The password is saved as its MD5 hex, not as typed.
		assertEquals(Md5Hasher.md5Hex("abc123"), savedPassword("viewer2024"));

		LoginActivity b = login(null);
		b.findViewById(R.id.btnWeiboLogin).performClick();
		waitFor(b::isFinishing);
		assertEquals("蓝雨", UserPrefs.getShowName(b));
		assertEquals(Md5Hasher.md5Hex("pass888"), savedPassword("lanyu88"));
	}

	/** A bound account that the service sends without a stored password hash is saved and shown all the same. */
	@Test
	public void thirdPartyLoginWithoutPasswordHash() throws Exception {
		// Only this test's catalog loses the first account's password. The override is cleared in
		// finally so later tests get the full catalog.
		useCatalog(c -> c.getJSONArray("accounts").getJSONObject(0).remove("password"));
		try {
			LoginActivity a = login(null);
			a.findViewById(R.id.btnQQLogin).performClick();
			waitFor(a::isFinishing);
			assertEquals("看客", UserPrefs.getShowName(a));
		} finally {
			System.clearProperty("standin.catalog");
		}
	}

	/** Register from the login screen: the form's checks in order, the first failing one shown. */
	@Test
	public void register() {
		LoginActivity login = login(null);
		login.findViewById(R.id.btnRegist).performClick();
		RegistActivity a = Robolectric.buildActivity(RegistActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		// Each row fails only the check its message names, and the last row passes them all.
		// "abc12" is five characters, too short for the first check.
		String[][] cases = { { "abc12", "abc123", "abc123", "a@b.example", "账号长度必须大于6小于20！" },
				{ "123abc", "abc123", "abc123", "a@b.example", "账号必须为字母开头的数字和字母的组合！" },
				{ "abc123", "12ab34", "12ab34", "a@b.example", "密码必须为字母、数字、数字和字母的组合！" },
				{ "abc123", "abc123", "abc124", "a@b.example", "两次输入的密码必须一致！" },
				{ "abc123", "abc123", "abc123", "", "邮箱不能为空！" },
				{ "abc123", "abc123", "abc123", "a@b.example", "输入验证成功！" } };
		for (String[] c : cases) {
			a.nameEdit.setText(c[0]);
			a.passwordEdit.setText(c[1]);
			a.rePasswordEdit.setText(c[2]);
			a.emailEdit.setText(c[3]);
			a.findViewById(R.id.btnRegistCommit).performClick();
			// The name and password are in the message, so a failure shows which row broke.
			assertEquals(c[0] + "/" + c[1], c[4], ShadowToast.getTextOfLatestToast());
		}
	}

	/** The signed text: parameters decoded, sorted by name, percent-encoded (space %20, '*' %2A, '~' kept). */
	@Test
	public void signedQuery() {
		// Example: "X%2BY" decodes to X+Y and is encoded again as %2B. '*' becomes %2A, '~' is
		// kept, and appKey sorts first.
		assertEquals("appKey=1000001&thirdNickname=a%20b%2Ac~d&thirdNum=X%2BY&thirdType=2",
				LoginActivity.buildSignedQuery(LoginActivity.parseQuery(
						"?thirdNum=X%2BY&thirdType=2&appKey=1000001&thirdNickname=a%20b*c~d")));
	}
}
