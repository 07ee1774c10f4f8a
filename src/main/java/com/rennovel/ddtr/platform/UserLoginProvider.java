/*
 * Platform hook for Facebook login; the outcome arrives through the nested callback's success or
 * fail.
 */
package com.rennovel.ddtr.platform;

public interface UserLoginProvider {
	public void loginFaceBook(LoginFacebookCallback callback);

	/**
	 * Called on the render thread.
	 */
	public static interface LoginFacebookCallback {
		public void success(String id, String title);

		public void fail();
	}
}
