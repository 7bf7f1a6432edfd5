/*
 * Covers third-party login from the lesson page: a login saves the user name, media type, ids and
 * avatar address in the user settings, downloads the avatar and switches the bottom panel to the
 * logged-in view; a repeat login keeps the same social uid; logout clears the name and invalidates
 * both providers' tokens. A failed avatar download is reported and leaves the logged-in panel
 * hidden.
 */
package com.norletix.www.kouyuxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.baidu.sociallogin.BaiduSocialLogin;
import com.norletix.www.kouyuxiu.tools.FileManager;
import com.norletix.www.kouyuxiu.tools.UserConfigDatas;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	/**
	 * Resetting first keeps a toast from an earlier login from ending the wait; the name varies,
	 * so only the suffix is matched.
	 */
	private static void login(ContentActivity page, int button) throws Exception {
		ShadowToast.reset();
		page.findViewById(button).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().endsWith(" 登录成功!"));
	}

	@Test
	public void loginWithWeiboThenLogout() throws Exception {
		ContentActivity page = ContentActivityTest.openLesson(0);
		UserConfigDatas config = new UserConfigDatas(page);
		login(page, R.id.btn_denglu_sina);
		String name = config.getConfigString("username");
		// The generated name starts with "网友" and is echoed in the success toast.
		assertTrue(name.startsWith("网友"));
		assertEquals(name + " 登录成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("sinaweibo", config.getConfigString("mediatype"));
		assertEquals("http://www.audioclass.example/android/kouyubao/avatar.png", config.getConfigString("avatarurl"));
		assertNotNull(config.getConfigString("mediauid"));
		// The avatar is saved locally and shown in the logged-in panel.
		assertTrue(FileManager.isExists("avatar/avatar.jpg"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_content_logined).getVisibility());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.bottom_content_logouted).getVisibility());
		assertEquals(name, ContentActivityTest.text(page.getWindow().getDecorView(), R.id.user_name));
		assertNotNull(((ImageView) page.findViewById(R.id.touxiang)).getDrawable());

		// 令牌仍有效时只获取用户信息,仍是同一个用户
		String socialuid = config.getConfigString("socialuid");
		login(page, R.id.btn_denglu_sina);
		assertEquals(socialuid, config.getConfigString("socialuid"));

		// The second button switches the saved media type.
		login(page, R.id.btn_denglu_tecent);
		assertEquals("qqweibo", config.getConfigString("mediatype"));

		page.findViewById(R.id.btn_logout).performClick();
		waitFor(() -> "成功退出登录!".equals(ShadowToast.getTextOfLatestToast()));
		// Logout leaves the user name empty rather than absent.
		assertEquals("", config.getConfigString("username"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_content_logouted).getVisibility());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.bottom_content_logined).getVisibility());
		BaiduSocialLogin social = BaiduSocialLogin.getInstance(page, "");
		// Neither provider keeps a valid token after logout.
		assertFalse(social.isAccessTokenValid("sinaweibo") || social.isAccessTokenValid("qqweibo"));
	}

	@Test
	public void avatarFailureIsToasted() throws Exception {
		ContentActivity page = ContentActivityTest.openLesson(0);
		server.stopHttp();
		try {
			page.findViewById(R.id.btn_denglu_tecent).performClick();
			waitFor(() -> "头像获取失败!".equals(ShadowToast.getTextOfLatestToast()));
			// With HTTP stopped the avatar fails, and the logged-in panel stays hidden.
			assertEquals(View.INVISIBLE, page.findViewById(R.id.bottom_content_logined).getVisibility());
		} finally {
			server.startHttp();
		}
	}
}
