/*
 * Holds the signed-in player's profile in one lazily created shared instance: game id, money,
 * lives, name, play count, social flags and a gift-card record. Only the guide flag is persisted,
 * in the "ddtrpuser" preferences store. It is read once when the instance is built, and it is
 * written and flushed on each setGuide. Every other value lives only in memory and is filled in by
 * the login helper. Money and lives are clamped at zero when set.
 */
package com.rennovel.ddtr.game.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.rennovel.httpconnect.Request;

public class UserInfo {
    /**
     * Assigned directly by the login helper from the info response; no method in this class reads
     * or clears it.
     */
    public Request.CardGiftInfo pendingCardGiftInfo;
    private static UserInfo instance;
    private int gameID;
    private long money;
    private int life;
    private String name;
    private boolean share_fb;
    private boolean like_fb;
    private boolean rate;
    private boolean guest;
    private int countPlay;
    private boolean guide;
    private Preferences pref;
    private static final String GUIDED = "GUIDE";

    /**
     * Built on the first call, so Gdx.app must already exist, because the constructor opens the
     * preferences store.
     */
    public final static UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }

    private UserInfo() {
        pref = Gdx.app.getPreferences("ddtrpuser");
        guide = pref.getBoolean(GUIDED, false);
    }

    public int getCountPlay() {
        return countPlay;

    }

    public void setCountPlay(int c) {
        countPlay = c;
    }

    public void setGameID(int id) {
        gameID = id;
    }

    public int getGameID() {
        return gameID;
    }

    public void setGuest(boolean g) {
        guest = g;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean fb_shared() {
        return share_fb;
    }

    public void set_fb_share(boolean value) {
        this.share_fb = value;
    }

    public boolean fb_liked() {
        return like_fb;
    }

    public void set_fb_liked(boolean value) {
        this.like_fb = value;
    }

    public boolean app_rated() {
        return rate;
    }

    public void setAppRated(boolean value) {
        this.rate = value;
    }

    public boolean isGuided() {
        return guide;
    }

    /**
     * The flush writes the flag to storage at once, so it is still set after the game restarts.
     */
    public void setGuide(boolean guide) {
        this.guide = guide;
        pref.putBoolean(GUIDED, guide);
        pref.flush();
    }

    public long getMoney() {
        return money;
    }

    public int getLife() {
        return life;
    }

    /**
     * Negative amounts are stored as zero, e.g. setMoney(-50) leaves money at 0.
     */
    public void setMoney(long money) {
        this.money = Math.max(0, money);
    }

    public void setLife(int life) {
        this.life = Math.max(0, life);
    }
}
