/*
 * Holds process-wide state as statics: the single LorsaraDao and a map of item counts per rubric.
 * Both are created in onCreate, so every static accessor relies on onCreate having run first.
 * Count keys join section, rubric and, optionally, a date with ":", and the getters fall back to
 * 20. Startup also initialises the image loader and stores the server prefix in the preferences
 * file and key that the hit-sending service reads.
 */
package sk.lorsara.activities;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import sk.lorsara.components.webimageview.ImageLoader;
import sk.lorsara.model.LorsaraDao;

/**
 * Application instance
 */
public class LorsaraApplication extends Application {

	private static LorsaraDao mDatabaseHandler;
	private static Map<String, Integer> mRubricCounts;
	public static Context appCtx;

	public static LorsaraDao getDatabaseHandler() {
		return LorsaraApplication.mDatabaseHandler;
	}

	public static void clear() {
		LorsaraApplication.mRubricCounts.clear();
	}

	/**
	 * Keys are "section:rubric". A missing key returns 20, the page size that LorsaraActivity
	 * requests.
	 */
	public static int getCountForRubricID(String idSection, String idRubric) {
		if (LorsaraApplication.mRubricCounts
				.containsKey(idSection + ":" + idRubric)) {
			return LorsaraApplication.mRubricCounts.get(idSection + ":"
					+ idRubric);
		}

		return 20;
	}

	public static int getCountForRubricID(String idSection, String idRubric, String date) {
		if (LorsaraApplication.mRubricCounts
				.containsKey(idSection + ":" + idRubric + ":" + date)) {
			return LorsaraApplication.mRubricCounts.get(idSection + ":"
					+ idRubric+ ":" + date);
		}

		return 20;
	}

	/**
	 * The arguments come as rubric then section, but the key puts the section first to match the
	 * getters: ("5", "sk", 40) stores "sk:5" -> 40.
	 */
	public static void insertRubricAndCount(String idRubric, String idSection,
			int count) {
		mRubricCounts.put(idSection + ":" + idRubric, count);
	}

	public static void insertRubricAndCount(String idRubric, String idSection,
											String date, int count) {
		mRubricCounts.put(idSection + ":" + idRubric + ":" + date, count);
	}


	/**
	 * Same effect as clear().
	 */
	public static void removeAllCounts() {
		mRubricCounts.clear();
	}

	/**
	 * Removes only the key without a date. Keys with a date are removed only by clear or
	 * removeAllCounts.
	 */
	public static void removeCount(String idRubric, String idSection) {
		mRubricCounts.remove(idSection + ":" + idRubric);
	}

	/* (non-Javadoc)
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		appCtx = getApplicationContext();
		LorsaraApplication.mDatabaseHandler = new LorsaraDao(this);
		LorsaraApplication.mRubricCounts = new HashMap<String, Integer>();
		ImageLoader.initialize(appCtx, null);

		// The file and key names equal MobilePlugin.SHARED_PREFS_NAME and SERVERPREFIX, so a hit
		// intent without a server prefix falls back to this value. The value is rewritten on every
		// start.
		SharedPreferences prefs = appCtx.getSharedPreferences("GemiusSharedPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("GemiusServerPrefix","gask");
		prefsEditor.apply();

	}
}
