/*
 * Reads and writes string settings in one private SharedPreferences file named by SHARED_MACHINE,
 * reached through the application context that AppConfig supplies. The other constants are keys
 * that callers pass in, and every call fetches the preferences object again into the shared static
 * field before using it.
 */
package com.galvatec.mobile.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvatec.mobile.app.AppConfig;

public class SharedPrefImp {

    public static final String USER_NAME = "user_name";
    public static final String PASSWORD = "pass_word";
    public static final String AUTO_LOGIN = "auto_login";
    public static final String IS_LOGIN = "is_login";
    public static final String IS_READ_PROTOCAL = "not";
    public static final String SHARED_MACHINE = "machine_info";

    private static SharedPreferences preferences;
    public static void setStringConfig(String key, String value) {
        preferences = AppConfig.instance().getContext().getSharedPreferences(SHARED_MACHINE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes to storage synchronously on the calling thread before returning.
        editor.commit();
    }

    public static String getStringConfig(String key, String defValue) {
        preferences = AppConfig.instance().getContext().getSharedPreferences(SHARED_MACHINE, Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

}
