/*
 * Logs the player in through a normal account, Facebook or quick guest login, and registers new
 * accounts. Each entry point records the pending type and credentials, rebuilds one shared form
 * body in a StringBuilder, and posts it through Request. On success, the type and any credentials
 * are saved to the "usercache" preferences and UserInfo is filled in. finishLogin then fetches the
 * player's stats before the callback hears of success. autologin replays the saved type, and
 * logout resets it to none. A second call made before the first answers overwrites the pending
 * fields and the body.
 */
package com.rennovel.ddtr.game.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.rennovel.ddtr.platform.GamePlatform;
import com.rennovel.ddtr.platform.UserLoginProvider;
import com.rennovel.httpconnect.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserLoginHelper {
    private static final String LAST_USER_NAME = "LAST_USER_NAME";
    private static final String LAST_PASS_WORD = "LAST_PASS_WORD";
    private static final String QUICK_USER_NAME = "QUICK_USER_NAME";
    private static final String LAST_LOGIN_TYPE = "LAST_LOGIN_TYPE";
    /**
     * These codes are sent as the "type" form value and stored under LAST_LOGIN_TYPE; LOGIN_NONE
     * means no login is saved.
     */
    private static final String LOGIN_NONE = "0";
    private static final String LOGIN_NORMAL = "1";
    private static final String LOGIN_FACEBOOK = "2";
    private static final String LOGIN_QUICK = "3";
    private String pendingUserName;
    private String pendingPassWord;
    private String pendingLoginType = LOGIN_NONE;
    /**
     * Set through setCallback before any login starts; each result, success or failure, is
     * reported through it.
     */
    private LoginCallback _Callback;
    private Preferences preferences = Gdx.app.getPreferences("usercache");
    /**
     * One reused buffer: each entry point empties it with delete before calling
     * prepareSharedParameter.
     */
    private StringBuilder _StringBuilder = new StringBuilder(100);

    /**
     * True once any login or register has succeeded and logout has not reset the saved type since.
     */
    public boolean isLogined() {
        return !preferences.getString(LAST_LOGIN_TYPE, LOGIN_NONE)
                .equalsIgnoreCase(LOGIN_NONE);
    }

    public static enum UserLoginState {
        STATE_SUCCESSFULLY, STATE_FAIL
    }

    public static interface LoginCallback {
        public void onStateChanged(UserLoginState state, String description);
    }

    public void setCallback(LoginCallback callback) {
        _Callback = callback;
    }

    /**
     * Writes the first pairs with no leading "&", so it must run right after the buffer is
     * cleared; later pairs start with "&". Only the username is encoded, e.g. "a&b" becomes
     * "a%26b".
     */
    private void prepareSharedParameter() {
        _StringBuilder.append("username").append("=")
                .append(encode(pendingUserName));
        _StringBuilder.append("&").append("devices_id").append("=")
                .append(GamePlatform.deviceProvider.getDeviceId_2());
        _StringBuilder.append("&").append("devices_name")
                .append("=")
                .append(GamePlatform.deviceProvider.getDeviceName());
        _StringBuilder.append("&").append("version")
                .append("=")
                .append(GamePlatform.deviceProvider.getVersionCode());
        _StringBuilder.append("&").append("game_id")
                .append("=")
                .append(GameConfig.GAME_ID);
    }

    /**
     * Form-encodes a value typed by the player or given by Facebook, so that "&" or "=" in it
     * stays part of the value.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void loginfb() {
        pendingLoginType = LOGIN_FACEBOOK;
        GamePlatform.userLoginProvider
                .loginFaceBook(new UserLoginProvider.LoginFacebookCallback() {

                    @Override
                    public void success(String id, String title) {
                        // The Facebook display title is sent as the username, and the Facebook id
                        // is sent as a separate field.
                        pendingUserName = title;
                        _StringBuilder.delete(0, _StringBuilder.length());
                        prepareSharedParameter();
                        _StringBuilder.append("&").append("id").append("=")
                                .append(id);
                        _StringBuilder.append("&").append("type").append("=")
                                .append(LOGIN_FACEBOOK);
                        postLogin();
                    }

                    @Override
                    public void fail() {
                        try {
                            _Callback.onStateChanged(
                                    UserLoginState.STATE_FAIL,
                                    "Không kết nối được tới Facebook!");
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void loginguest() {
        pendingLoginType = LOGIN_QUICK;
        // Uses the name the server returned on the last successful quick login; before any quick
        // login, the stored default "null" is sent.
        pendingUserName = preferences.getString(QUICK_USER_NAME, "null");
        _StringBuilder.delete(0, _StringBuilder.length());
        prepareSharedParameter();
        _StringBuilder.append("&").append("type").append("=")
                .append(LOGIN_QUICK);
        postLogin();
    }

    public void loginnormal(String userName, String password) {
        pendingLoginType = LOGIN_NORMAL;
        pendingUserName = userName;
        pendingPassWord = password;
        _StringBuilder.delete(0, _StringBuilder.length());
        prepareSharedParameter();
        _StringBuilder.append("&").append("password").append("=")
                .append(encode(password));
        _StringBuilder.append("&").append("type").append("=")
                .append(LOGIN_NORMAL);
        postLogin();
    }

    /**
     * Posts the built body; the success branch saves data that depends on the pending type before
     * it fetches the stats.
     */
    private void postLogin() {
        Request.getInstance().login(_StringBuilder.toString(),
                new Request.LoginState() {

                    @Override
                    public void success(int id, String userName, String title) {
                        // The saved type is what autologin replays and what isLogined checks.
                        preferences.putString(LAST_LOGIN_TYPE, pendingLoginType);
                        if (pendingLoginType
                                .equalsIgnoreCase(LOGIN_FACEBOOK)) {

                            UserInfo.getInstance().setGuest(false);

                        } else if (pendingLoginType
                                .equalsIgnoreCase(LOGIN_NORMAL)) {
                            preferences.putString(LAST_USER_NAME,
                                    pendingUserName);
                            preferences.putString(LAST_PASS_WORD,
                                    pendingPassWord);
                            UserInfo.getInstance().setGuest(false);
                        } else if (pendingLoginType
                                .equalsIgnoreCase(LOGIN_QUICK)) {
                            // A quick login stores the name the server returned, not the one that
                            // was sent, so later guest logins reuse that server-issued name.
                            preferences.putString(QUICK_USER_NAME,
                                    userName);
                            UserInfo.getInstance().setGuest(true);
                        }
                        // One flush commits every put made in this branch together.
                        preferences.flush();
                        UserInfo.getInstance().setName(title);
                        UserInfo.getInstance().setGameID(id);
                        // Success is reported only after getInfo answers; if getInfo fails, the
                        // caller gets STATE_FAIL even though the login type is already saved.
                        finishLogin("Đăng nhập thành công");
                    }

                    @Override
                    public void fail(String error) {
                        try {
                            _Callback.onStateChanged(UserLoginState.STATE_FAIL,
                                    error);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Fetches the player's stats and copies them into UserInfo; money and lives pass through the
     * clamping setters, so negative values become 0.
     */
    private void finishLogin(final String message) {
        Request.getInstance().getInfo(new Request.InfoState() {

            @Override
            public void success(int id, int money, int lives, int countplay,
                                 boolean like, boolean rate, boolean share,
                                Request.CardGiftInfo cardGiftInfo) {
                UserInfo.getInstance().setMoney(money);
                UserInfo.getInstance().setLife(lives);
                UserInfo.getInstance().set_fb_liked(like);
                UserInfo.getInstance().set_fb_share(share);
                UserInfo.getInstance().setAppRated(rate);
                UserInfo.getInstance().setCountPlay(countplay);
                UserInfo.getInstance().pendingCardGiftInfo = cardGiftInfo ;
                try {
                    _Callback.onStateChanged(UserLoginState.STATE_SUCCESSFULLY,
                            message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail() {
                try {
                    _Callback.onStateChanged(UserLoginState.STATE_FAIL,
                            "Đăng nhập thất bại!");
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * NONE and QUICK both lead to the guest login; NORMAL resends the stored name and password;
     * FACEBOOK reopens the Facebook flow; any other stored value does nothing.
     */
    public void autologin() {
        String lastLoginType = preferences.getString(LAST_LOGIN_TYPE,
                LOGIN_NONE);
        if (lastLoginType.equalsIgnoreCase(LOGIN_NONE)) {
            // guest user
            loginguest();
        } else if (lastLoginType.equalsIgnoreCase(LOGIN_NORMAL)) {
            // login normal user
            loginnormal(preferences
                    .getString(LAST_USER_NAME), preferences.getString(LAST_PASS_WORD));
        } else if (lastLoginType.equalsIgnoreCase(LOGIN_FACEBOOK)) {
            // login fb user
            loginfb();
        } else if (lastLoginType.equalsIgnoreCase(LOGIN_QUICK)) {
            // login quick user
            loginguest();
        }
    }

    /**
     * Builds the same body as loginnormal. On success it saves the account as a normal login, so
     * autologin later reuses these credentials. The name comes from pendingUserName, because the
     * reply carries only the id, money and lives.
     */
    public void register(String userName, String password) {
        pendingLoginType = LOGIN_NORMAL;
        pendingUserName = userName;
        pendingPassWord = password;
        _StringBuilder.delete(0, _StringBuilder.length());
        prepareSharedParameter();
        _StringBuilder.append("&").append("password").append("=")
                .append(encode(password));
        _StringBuilder.append("&").append("type").append("=")
                .append(LOGIN_NORMAL);
        Request.getInstance().register(_StringBuilder.toString(),
                new Request.RegisterState() {

                    @Override
                    public void success(int id, int money, int lives) {
                        preferences.putString(LAST_LOGIN_TYPE, pendingLoginType);
                        preferences.putString(LAST_USER_NAME,
                                pendingUserName);
                        preferences.putString(LAST_PASS_WORD,
                                pendingPassWord);
                        UserInfo.getInstance().setGuest(false);
                        preferences.flush();
                        UserInfo.getInstance().setName(pendingUserName);
                        UserInfo.getInstance().setGameID(id);
                        UserInfo.getInstance().setMoney(money);
                        UserInfo.getInstance().setLife(lives);
                        // Success is told once, when the user's info has arrived.
                        finishLogin("Đăng ký thành công!");
                    }

                    @Override
                    public void fail(String error) {
                        _Callback.onStateChanged(UserLoginState.STATE_FAIL,
                                error);

                    }
                });
    }

    /**
     * Resetting the type to NONE makes isLogined false and sends the next autologin to the guest
     * path; the values already in UserInfo are left as they are.
     */
    public void logout() {
        preferences.putString(LAST_LOGIN_TYPE, LOGIN_NONE);
        preferences.flush();
        GamePlatform.gameSocialProvider.logOutFacebook();
    }
}
