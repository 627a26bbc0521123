package com.gemius.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Service sending hits. Declare the class in your AndroidManifest's
 * application node and start it with an {@link android.content.Intent}.
 * Sample of creating an intent for this class: {@code
 * 
 * Intent intent = new Intent(this, MobilePlugin.class); intent.putExtra(
 * MobilePlugin.EXTRAPARAMS, "[your_extraparams]"); intent.putExtra(
 * MobilePlugin.IDENTIFIER, "[your_identifier]"); intent.putExtra(
 * MobilePlugin.SERVERPREFIX, "[your_serverprefix]"); intent.putExtra(
 * MobilePlugin.HITTYPE, MobilePlugin.PVTYPE_FULL); 
 * startService(intent);
 * 
 * }
 */
public class MobilePlugin extends IntentService {

	/**
	 * Key of the server prefix. Use with
	 * {@link android.content.Intent} to specify server prefix.
	 */
	public static final String SERVERPREFIX = "GemiusServerPrefix";

	/**
	 * Constant used for obtaining preferences.
	 */
	public static final String SHARED_PREFS_NAME = "GemiusSharedPrefs";

	/**
	 * Key of the extra parameters. Use with
	 * {@link android.content.Intent} to specify extra params.
	 */
	public static final String EXTRAPARAMS = "GemiusExtraParams";

	/**
	 * Key of the identifier. Use with
	 * {@link android.content.Intent} to specify id.
	 */
	public static final String IDENTIFIER = "GemiusIdentifier";
	
	/**
	 * Constant describing hit type to create. 
	 * Use with {@link android.content.Intent}.
	 */
	public static final String HITTYPE = "GemiusHitType";

	/**
	 * Constant describing hit type to create. 
	 * Use with {@link android.content.Intent}. Deprecated!
	 */
	@Deprecated public static final String PVTYPE = "GemiusHitType";
	
	/**
	 * Constant value of full page hit.
	 * Use with {@link android.content.Intent}.
	 */
	public static final int PVTYPE_FULL = 1;
	/**
	 * Constant value of partial page hit.
	 * Use with {@link android.content.Intent}.
	 */
	public static final int PVTYPE_PARTIAL = 2;
	/**
	 * Constant value of action hit.
	 * Use with {@link android.content.Intent}.
	 */
	public static final int ACTION = 3;
	
	private static final String TAG = "GemiusMobilePlugin";

	/**
	 * Version of this library.
	 */
	private static final String VERSION = "2.2";

	private static final String SERVERSUFFIX = ".hit.gemius.pl";

	private String uuid;
	private String flashVersion;
	private int screenX;
	private int screenY;
	private int colordepth;

	/**
	 * One client serves every intent handled by this service instance. onCreate sets its cookie
	 * store and user agent before any request.
	 */
	private final DefaultHttpClient httpClient = new DefaultHttpClient();

	/**
	 * Requests are handled on the service's worker thread.
	 */
	public MobilePlugin() {
		// The name is given to the IntentService worker thread, which handles intents one at a
		// time.
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The preferences name is set before the store is constructed, so the store is built with
		// it in place.
		PersistentCookieStore.setCookiesPreferancesName(SHARED_PREFS_NAME);
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		httpClient.setCookieStore(myCookieStore);

		Log.i(TAG, "Using version " + VERSION + " of " + TAG);
		getSystemProperties();
		String userAgent = "MobilePlugin (Linux; U; Android "
				+ Build.VERSION.RELEASE + "; "
				+ Build.MODEL + "; "
				+ Build.DISPLAY + ")";
		httpClient.getParams().setParameter("http.useragent", userAgent);
	}

	@SuppressWarnings("deprecation")
	private void getSystemProperties() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Screen size, colour depth and id are read once in onCreate and reused for every hit this
		// instance sends.
		screenX = display.getWidth();
		screenY = display.getHeight();

		PixelFormat tmpPixelFormat = new PixelFormat();
		PixelFormat.getPixelFormatInfo(display.getPixelFormat(), tmpPixelFormat);
		colordepth = tmpPixelFormat.bitsPerPixel;

		uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		// This comparison only logs a warning. The id is still sent unchanged as sarg.
		if ("9774d56d682e549c".equals(uuid)) {
			Log.w(TAG, "This device is using duplicated ANDROID_ID");
		}

		flashVersion = "-";
		PackageManager pm = getPackageManager();
		try {
			/**
			 * Regular Flash package 
			 */
			flashVersion = pm.getPackageInfo("com.adobe.flashplayer", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		
		// The second lookup runs only while the "-" placeholder remains. If neither package is
		// installed, fv is sent as "-".
		if ("-".equals(flashVersion)) {
			/**
			 * Flashlite package
			 */
			try {
				flashVersion = "Flashlite "
						+ pm.getPackageInfo("com.htc.flashliteplugin", 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		httpClient.getConnectionManager().shutdown();
	}

	/**
	 * Method executes request. The parameters of the request are taken from 
	 * intents if present, otherwise they are taken from 
	 * {@link android.content.SharedPreferences} for MobilePlugin.SHARED_PREFS_NAME.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		// Every setting is read from the intent first and then from preferences. A
		// SHARED_PREFS_NAME extra chooses which preferences file backs the missing values.
		final String sharedPrefsName = intent.getStringExtra(SHARED_PREFS_NAME) != null ? intent
				.getStringExtra(SHARED_PREFS_NAME) : SHARED_PREFS_NAME;
		final SharedPreferences prefs = getSharedPreferences(
				sharedPrefsName, MODE_PRIVATE);

		final String sp;
		if (intent.getStringExtra(SERVERPREFIX) != null) {
			sp = intent.getStringExtra(SERVERPREFIX);
		} else {
			sp = prefs.getString(SERVERPREFIX, null);
		}
		if (sp == null) {
			Log.e(TAG, "No SERVERPREFIX in preferences or intent. No request made.");
			return;
		}

		final String identifier;
		if (intent.getStringExtra(IDENTIFIER) != null) {
			identifier = intent.getStringExtra(IDENTIFIER);
		} else {
			identifier = prefs.getString(IDENTIFIER, null);
		}
		if (identifier == null) {
			Log.e(TAG, "No IDENTIFIER in preferences or intent. No request made.");
			return;
		}

		final String extra_params;
		if (intent.getStringExtra(EXTRAPARAMS) != null) {
			extra_params = intent.getStringExtra(EXTRAPARAMS);
		} else {
			extra_params = prefs.getString(EXTRAPARAMS, null);
		}

		final int hittype;
		// An empty extra params string is treated like a missing one, so no &extra= parameter is
		// appended.
		final String p = (extra_params == null || "".equals(extra_params)) ? null
				: extra_params;

		// A HITTYPE extra of 0 counts as absent, so it can never override a stored value. When
		// neither is set, the hit goes out as et=view with hsrc=0.
		if (intent.getIntExtra(HITTYPE, 0) != 0) {
			hittype = intent.getIntExtra(HITTYPE, 0);
		} else {
			hittype = prefs.getInt(HITTYPE, 0);
		}
		if (doRequest(sp, identifier, p, hittype)) {
			Log.i(TAG, "Request for '" + identifier + "' succeeded.");
		} else {
			Log.w(TAG, "Request for '" + identifier + "' failed.");
		}
	}

	/**
	 * Full and partial views both report "view", and unknown types fall back to "view" too.
	 */
	private String getEventType(int hittype) {
		switch (hittype) {
		case ACTION:
			return "action";
		case PVTYPE_FULL:
		case PVTYPE_PARTIAL:
			return "view";
		default:
			return "view";
		}
	}
	
	/**
	 * Known types map to their own constant value, for example ACTION gives hsrc=3. Anything else
	 * gives 0.
	 */
	private int getHitSource(int hittype) {
		switch (hittype) {
		case ACTION:
			return 3;
		case PVTYPE_FULL:
			return 1;
		case PVTYPE_PARTIAL:
			return 2;	
		}
		return 0;
	}
	
	private boolean doRequest(final String sp, final String identifier, final String extraParams,
			final int hittype) {
		final StringBuilder url = new StringBuilder();
		// sp is only the leading part of the host. The scheme, SERVERSUFFIX and path are fixed
		// here.
		url.append("http://").append(sp).append(SERVERSUFFIX);
		url.append("/redot.gif");
		url.append("?l=60&id=").append(identifier);
		url.append("&et=").append(getEventType(hittype));
		url.append("&hsrc=").append(getHitSource(hittype));
		url.append("&sarg=").append(uuid);
		// The dots are stripped, so "2.2" is sent as arg=22.
		url.append("&arg=").append(VERSION.replace(".", ""));
		url.append("&screen=").append(screenX).append("x").append(screenY);
		url.append("&col=").append(colordepth);
		url.append("&fv=").append(URLEncoder.encode(flashVersion));
		url.append("&lsdata=-NOTSUP");
		if (extraParams != null) {
			url.append("&extra=").append(URLEncoder.encode(extraParams));
		}

		final HttpGet request = new HttpGet(url.toString());
		try {
			HttpResponse response = httpClient.execute(request);

			final HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				// The entity is consumed so the client can release and reuse its connection. A
				// response without an entity counts as failure, even with status 200.
				httpEntity.consumeContent();
			} else {
				Log.e(TAG, "HttpEntity is null");
				return false;
			}

			final StatusLine statusLine = response.getStatusLine();
			if (statusLine == null) {
				Log.e(TAG, "Status line for http response has not yet been set");
				return false;
			}
			int statusCode = statusLine.getStatusCode();
			switch (statusCode) {
			case HttpStatus.SC_OK:
				return true;
			// 301 and 302 count as delivered, like 200. Every other status returns false.
			case HttpStatus.SC_MOVED_PERMANENTLY:
			case HttpStatus.SC_MOVED_TEMPORARILY:
				return true;
			default:
				Log.w(TAG, "Unknown status response(" + statusCode + "): "
						+ response.getStatusLine().getReasonPhrase());
				return false;
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, "Error during request: ", e);
		} catch (IOException e) {
			Log.e(TAG, "Error during request: ", e);
		}
		return false;
	}

	/**
	 * Returns the version of current library.
	 * 
	 * @return the library version
	 */
	public String getVersion() {
		return VERSION;
	}
}
