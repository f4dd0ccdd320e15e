/*
 * Keeps login-related values in two SharedPreferences files through one lazily created shared
 * instance. Session data such as the token, guide code, country and deposit limit go to the user
 * file, while the avatar and the first-use flag go to the other file. clearUser wipes only the
 * user file, so those two values survive it.
 */
package com.privodex.daoyou.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.privodex.daoyou.app.AppContext;

public class LoginManager {
    private SharedPreferences sp_user;
    private SharedPreferences sp_other;
    private static LoginManager mLoginManager;

    private LoginManager(Context context) {
        sp_user = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        sp_other = context.getSharedPreferences("other", Context.MODE_PRIVATE);
    }

    /**
     * Not synchronized. The context of the first call is the one used, and later context arguments
     * are ignored.
     */
    public static LoginManager getInstance(Context context) {
        if (null == mLoginManager) {
            mLoginManager = new LoginManager(context);
        }
        return mLoginManager;
    }

    public void saveToken(String token) {
        SharedPreferences.Editor editor = sp_user.edit();
        editor.putString("token", token);
        editor.commit();
    }

    public String getToken() {
        return sp_user.getString("token", "");
    }

    public void saveAvatar(String avatar) {
        SharedPreferences.Editor editor = sp_other.edit();
        editor.putString("avatar", avatar);
        editor.commit();
    }

    public String getAvatar() {
        return sp_other.getString("avatar", "");
    }

    public void saveDepositMinLimit(String num) {
        SharedPreferences.Editor editor = sp_user.edit();
        editor.putString("deposit_min_limit", num);
        editor.commit();
    }

    public String getDepositMinLimit() {
        return sp_user.getString("deposit_min_limit", "");
    }

    public void saveGuideCode(String code) {
        SharedPreferences.Editor editor = sp_user.edit();
        editor.putString("guide_code", code);
        editor.commit();
    }

    public String getGuideCode() {
        return sp_user.getString("guide_code", "");
    }

    public void saveCountry(String countries_id, String countries_name) {
        SharedPreferences.Editor editor = sp_user.edit();
        editor.putString("countries_id", countries_id);
        editor.putString("countries_name", countries_name);
        editor.commit();
    }

    public String getCountry() {
        // Joins id and name with a dash, so 86 and China give 86-China. With nothing stored it
        // returns just a dash.
        return sp_user.getString("countries_id", "") + "-" + sp_user.getString("countries_name", "");
    }

    public boolean isFirstUse() {
        // Defaults to true until saveFirstUse stores a value.
        return sp_other.getBoolean("isFirstUse", true);
    }

    public void saveFirstUse(boolean isFirstUse) {
        SharedPreferences.Editor editor = sp_other.edit();
        editor.putBoolean("isFirstUse", isFirstUse);
        editor.commit();
    }

    public void clearUser() {
        SharedPreferences.Editor editor = sp_user.edit();
        editor.clear();
        editor.commit();
        // Besides the stored file, the in-memory session in AppContext is reset, so the token is
        // blank in both places.
        AppContext.user = null;
        AppContext.token = "";
        AppContext.calendarList.clear();
        AppContext.bookingList.clear();
    }
}
