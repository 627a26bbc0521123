// Stand-in for the hit-counter library's cookie store (not served by any registry): a working
// CookieStore whose cookies are kept in the SharedPreferences named by setCookiesPreferancesName,
// so a new service instance sends back the cookies that the hit server set.
package com.gemius.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PersistentCookieStore implements CookieStore {
    private static final String KEY_PREFIX = "cookie_";
    private static String sPreferencesName = "CookiePrefsFile";

    private final SharedPreferences mPreferences;

    public static void setCookiesPreferancesName(String name) {
        sPreferencesName = name;
    }

    public PersistentCookieStore(Context context) {
        mPreferences = context.getSharedPreferences(sPreferencesName, Context.MODE_PRIVATE);
    }

    private static String key(Cookie cookie) {
        return KEY_PREFIX + cookie.getName() + "@" + cookie.getDomain() + cookie.getPath();
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        SharedPreferences.Editor editor = mPreferences.edit();
        if (cookie.isExpired(new Date())) {
            editor.remove(key(cookie));
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("name", cookie.getName());
                json.put("value", cookie.getValue());
                json.put("domain", cookie.getDomain());
                json.put("path", cookie.getPath());
                json.put("secure", cookie.isSecure());
                json.put("version", cookie.getVersion());
                if (cookie.getExpiryDate() != null) {
                    json.put("expiry", cookie.getExpiryDate().getTime());
                }
                editor.putString(key(cookie), json.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        editor.commit();
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        List<Cookie> cookies = new ArrayList<Cookie>();
        for (Map.Entry<String, ?> entry : mPreferences.getAll().entrySet()) {
            if (!entry.getKey().startsWith(KEY_PREFIX)) {
                continue;
            }
            try {
                JSONObject json = new JSONObject((String) entry.getValue());
                BasicClientCookie cookie = new BasicClientCookie(json.getString("name"), json.optString("value", null));
                cookie.setDomain(json.optString("domain", null));
                cookie.setPath(json.optString("path", null));
                cookie.setSecure(json.optBoolean("secure"));
                cookie.setVersion(json.optInt("version"));
                if (json.has("expiry")) {
                    cookie.setExpiryDate(new Date(json.getLong("expiry")));
                }
                cookies.add(cookie);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return cookies;
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        boolean removed = false;
        for (Cookie cookie : getCookies()) {
            if (cookie.isExpired(date)) {
                mPreferences.edit().remove(key(cookie)).commit();
                removed = true;
            }
        }
        return removed;
    }

    @Override
    public synchronized void clear() {
        SharedPreferences.Editor editor = mPreferences.edit();
        for (String key : mPreferences.getAll().keySet()) {
            if (key.startsWith(KEY_PREFIX)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }
}
