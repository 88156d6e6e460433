/*
 * Stand-in for the com.chinahotline SDK's login settings (the SDK is served by no registry). They
 * live in the SharedPreferences "voip_pref"; the port goes under "serverPort".
 */
package com.chinahotline.global;

import android.content.Context;
import android.content.SharedPreferences;

public class ChlPreference {

    private static ChlPreference instance;
    private final SharedPreferences sp;

    public ChlPreference(Context ctx) {
        sp = ctx.getApplicationContext().getSharedPreferences("voip_pref", Context.MODE_PRIVATE);
    }

    public static synchronized ChlPreference instance(Context ctx) {
        if (instance == null) {
            instance = new ChlPreference(ctx);
        }
        return instance;
    }

    public void setAccount(String account) {
        sp.edit().putString("account", account).commit();
    }

    public String getAccount() {
        return sp.getString("account", null);
    }

    public void setPassword(String password) {
        sp.edit().putString("password", password).commit();
    }

    public String getPassword() {
        return sp.getString("password", null);
    }

    public void setServerIp(String serverIp) {
        sp.edit().putString("serverIp", serverIp).commit();
    }

    public String getServerIp() {
        return sp.getString("serverIp", null);
    }

    public void setServerPort(String serverPort) {
        sp.edit().putString("serverPort", serverPort).commit();
    }
}
