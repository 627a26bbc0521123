/*
 * Base for the app's content screens: each get method checks connectivity, builds an
 * XMLLorsaraParser for one parsing mode from a URL, the shared DAO and the preferences, then hands
 * it to ata_startAsyncTask with this activity. Offline, nothing is started, and a
 * SwipeRefreshLayout, when given, has its spinner stopped so the pull gesture ends. Shared state
 * sits in the static preferences field and in LorsaraApplication, whose DAO is read in onCreate,
 * so onCreate must run before any fetch or hash method. Subclasses build their screens through
 * createHeader and createBody.
 */
package sk.lorsara.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.facebook.FacebookSdk;

import sk.lorsara.activities.misc.Utils;
import sk.lorsara.activities.xmlparser.XMLParsingTask;
import sk.lorsara.activities.xmlparser.XMLLorsaraParser;
import sk.lorsara.components.asyncactivity.AsyncActivity;
import sk.lorsara.components.asyncactivity.AsyncActivityInterface;
import sk.lorsara.components.asyncactivity.AsyncActivityTask;
import sk.lorsara.model.LorsaraDao;
import sk.prosoft.lorsara.R;

/**
 * Parent class to all activities responsible for some presented data
 */
public abstract class LorsaraActivity extends AsyncActivity implements
		AsyncActivityInterface {


	/**
	 * Holds the parser for the latest fetch. Setters such as setAnimate, setIDRubric, setPage and
	 * setIDArticle are applied before ata_startAsyncTask is called, and each fetch method keeps
	 * that order.
	 */
	protected XMLLorsaraParser mLorsaraParsing;
	/**
	 * Static, so all instances share it. Each onCreate points it at that activity's own
	 * getPreferences file, so the static helpers act on whichever activity was created last. It
	 * stays null until the first onCreate.
	 */
	protected static SharedPreferences mPreferences;
	protected LorsaraDao mDatabaseHandler;
	
	protected AlertDialog mNoInternetConnectionAlert;
	private boolean mRunningDialog;
	
	/**
	 * Writes "0", the same default that getSectionsHash returns for a missing key, so a reset hash
	 * and a never-stored hash read alike.
	 */
	public static void deleteHashes() {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("titlePageHash", "0");
		editor.putString("sectionsHash", "0");
		editor.apply();
	}

	protected String getSectionsHash() {
		return mPreferences.getString("sectionsHash", "0");
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Android requires this to run before the subclass inflates its content view.
		setTheme(R.style.AppTheme);
		mRunningDialog = false;	
		mPreferences = getPreferences(Activity.MODE_PRIVATE);
		// This is the DAO that LorsaraApplication.onCreate created; it is null if that has not
		// run.
		mDatabaseHandler = LorsaraApplication.getDatabaseHandler();
		
		FacebookSdk.sdkInitialize(getApplicationContext());
	}

	/* (non-Javadoc)
	 * @see sk.lorsara.components.asyncactivity.AsyncActivityInterface#progressUpdate(sk.lorsara.components.asyncactivity.AsyncActivityTask, java.lang.Object[])
	 */
	@Override
	public void progressUpdate(AsyncActivityTask asyncActivityTask,
			Object[] progressValues) {
	}

	/**
	 * The hash argument is used directly as the request URL. This method has no SwipeRefreshLayout
	 * variant, and offline it does nothing.
	 */
	public void getSectionsAndCss(String hash) {
		if (Utils.validateNetworkConnectivity(this)) {
			Utils.logInformation("Parsing XML for SECTIONS and CSS, URL: "
					+ hash);
			mLorsaraParsing = new XMLLorsaraParser(hash, this.mDatabaseHandler,
					this.mPreferences, XMLParsingTask.PARSING_SECTIONS);

			// Each fetch replaces mLorsaraParsing, so only the most recently started task is
			// referenced.
			ata_startAsyncTask(this, this.mLorsaraParsing);
		}
	}

	/**
	 * Delegates with no refresh layout, so offline nothing is stopped.
	 */
	public void getTitlePage(String hash, boolean animate) {
		
		getTitlePage(hash, animate, null);
	}

	public void getTitlePage(String hash, boolean animate, SwipeRefreshLayout swipeRefresh) 
	{
		if (Utils.validateNetworkConnectivity(this)) {
			Utils.logInformation("Parsing XML for HTML PAGE, URL: "
					+ hash);
			this.mLorsaraParsing = new XMLLorsaraParser(hash,
					this.mDatabaseHandler, this.mPreferences,
					XMLParsingTask.PARSING_TITLE_PAGE);
			this.mLorsaraParsing.setAnimate(animate);

			ata_startAsyncTask(this, this.mLorsaraParsing);
		}		
		else {
			// Offline: only the refresh spinner is stopped. No alert is shown here.
			if (swipeRefresh != null)
				swipeRefresh.setRefreshing(false);
		}
	}

	public void getChronology(String currentHash, boolean animate) 
	{	
		getChronology(currentHash, animate, null);
	}
	
	public void getChronology(String currentHash, boolean animate, SwipeRefreshLayout swipeRefresh) 
	{
		if (Utils.validateNetworkConnectivity(this)) {
			Utils
					.logInformation("Parsing XML for CHRONOLOGY, URL: http://phoneexport.lorsara.sk/perex_smartphone/?list=sk_24h:all&date="
							+ currentHash);
			// currentHash is appended as the date value of the 24-hour list query.
			this.mLorsaraParsing = new XMLLorsaraParser(
					"http://phoneexport.lorsara.sk/perex_smartphone/?list=sk_24h:all&date="
							+ currentHash, this.mDatabaseHandler,
					this.mPreferences, XMLParsingTask.PARSING_CHRONOLOGY);
			this.mLorsaraParsing.setAnimate(animate);

			ata_startAsyncTask(this, this.mLorsaraParsing);
		} else {
			if (swipeRefresh != null) {				
				swipeRefresh.setRefreshing(false);
			}
		}	
		
	}

	public void getRubric(String value, String idRubric, boolean animate) {
		getRubric(value, idRubric, animate, null);
	}

	public void getRubric(String value, String idRubric, boolean animate, SwipeRefreshLayout swipeRefresh) {
		if (Utils.validateNetworkConnectivity(this)) {
			// Stored rows for this rubric are deleted before the download, and only when online,
			// so an offline refresh keeps the cached list. setPage(0) below marks this as the
			// first page.
			LorsaraDao.deleteRubric(value, idRubric);
			Utils
					.logInformation("Parsing XML for RUBRIC LIST, URL: http://phoneexport.lorsara.sk/perex_smartphone/index.php?list="
							+ value + ":" + idRubric);
			this.mLorsaraParsing = new XMLLorsaraParser(
					"http://phoneexport.lorsara.sk/perex_smartphone/index.php?list="
							+ value + ":" + idRubric, this.mDatabaseHandler,
					this.mPreferences, XMLParsingTask.PARSING_RUBRIC);
			this.mLorsaraParsing.setIDRubric(idRubric);
			this.mLorsaraParsing.setPage(0);
			this.mLorsaraParsing.setAnimate(animate);

			ata_startAsyncTask(this, this.mLorsaraParsing);
		} 
		else {
			if (swipeRefresh != null) {				
				swipeRefresh.setRefreshing(false);
			}
		}
	}

	public void getRubricNext(String value, String idRubric, int page) {
		if (Utils.validateNetworkConnectivity(this)) {
			// Pages hold 20 items: page 0 starts at offset 0 and page 3 at 60. This matches
			// listCount=20 and the default count of 20 in LorsaraApplication.
			int listOffset = page * 20;
			Utils
					.logInformation("Parsing XML for RUBRIC LIST, URL: http://phoneexport.lorsara.sk/perex_smartphone/index.php?list="
							+ value
							+ ":"
							+ idRubric
							+ "&listOffset=" + listOffset + "&listCount=20"
							+ " PAGE " + page);
			this.mLorsaraParsing = new XMLLorsaraParser(
					"http://phoneexport.lorsara.sk/perex_smartphone/index.php?list="
							+ value + ":" + idRubric + "&listOffset="
							+ listOffset + "&listCount=20",
					this.mDatabaseHandler, this.mPreferences,
					XMLParsingTask.PARSING_RUBRIC_NEXT);
			this.mLorsaraParsing.setIDRubric(idRubric);
			this.mLorsaraParsing.setPage(page);

			ata_startAsyncTask(this, this.mLorsaraParsing);
		}
	}

	/**
	 * Same paging as getRubricNext, with the date added to the query. The list key is built as
	 * value:idRubric.
	 */
	public void getChronologyNext(String value, String idRubric, int page,
			String currentHash) {
		if (Utils.validateNetworkConnectivity(this)) {
			int listOffset = page * 20;
			Utils
					.logInformation("Parsing XML for RUBRIC LIST, URL: http://phoneexport.lorsara.sk/perex_smartphone/index.php?list="
							+ value
							+ ":"
							+ idRubric
							+ "&listOffset="
							+ listOffset
							+ "&listCount=20 PAGE "
							+ page
							+ " current date " + currentHash);
			this.mLorsaraParsing = new XMLLorsaraParser(
					"http://phoneexport.lorsara.sk/perex_smartphone/index.php?list="
							+ value + ":" + idRubric + "&date=" + currentHash
							+ "&listOffset=" + listOffset + "&listCount=20",
					this.mDatabaseHandler, this.mPreferences,
					XMLParsingTask.PARSING_CHRONOLOGY_NEXT);
			this.mLorsaraParsing.setIDRubric(idRubric);
			this.mLorsaraParsing.setPage(page);

			ata_startAsyncTask(this, this.mLorsaraParsing);
		}
	}

	/**
	 * Returns true only when a fetch was started, so callers can react to being offline.
	 */
	public boolean getArticle(String idArticle, int position) {
		return getArticle(idArticle, position, null);
		
	}

	public boolean getArticle(String idArticle, int position, SwipeRefreshLayout swipeRefresh) {
		
		if (Utils.validateNetworkConnectivity(this)) {
			Utils
			.logInformation("Parsing XML for ARTICLE, URL: http://phoneexport.lorsara.sk/perex_smartphone/index.php?article="
							+ idArticle + " position " + position);
			// Unlike the list fetches, the position is passed to the parser constructor.
			this.mLorsaraParsing = new XMLLorsaraParser(
					"http://phoneexport.lorsara.sk/perex_smartphone/index.php?article="
							+ idArticle + "&useArticlePerex&useCssService",
					this.mDatabaseHandler, this.mPreferences,
					XMLParsingTask.PARSING_ARTICLE, position);
			this.mLorsaraParsing.setIDArticle(idArticle);

			ata_startAsyncTask(this, this.mLorsaraParsing);
			return true;
			
		} else {
			if (swipeRefresh != null) {				
				swipeRefresh.setRefreshing(false);
			}
			return false;
		}		
		
	}
	
	public void getArticleDiscussion(String idDiscussion, int position) {
		if (Utils.validateNetworkConnectivity(this)) {
			Utils
					.logInformation("Parsing XML for ARTICLE discussion, URL: http://phoneexport.lorsara.sk/perex_smartphone/?discussion="
							+ idDiscussion + " position " + position);
			this.mLorsaraParsing = new XMLLorsaraParser(
					"http://phoneexport.lorsara.sk/perex_smartphone/?discussion="
							+ idDiscussion, this.mDatabaseHandler,
					this.mPreferences,
					XMLParsingTask.PARSING_ARTICLE_DISCUSSION, position);

			ata_startAsyncTask(this, this.mLorsaraParsing);
		}
	}

	public void checkDBVersion() {
		// A missing versionDB reads as 0. When it is below LorsaraDao's version, the hashes are
		// reset to "0" and the cached rubric counts cleared.
		if (mPreferences.getInt("versionDB", 0) < LorsaraDao.getVersion()) {
			// The new version is stored before the clearing steps, so the reset runs once per
			// version increase.
			mDatabaseHandler = LorsaraApplication.getDatabaseHandler();
			// After onCreate this is the same file as mPreferences, since both come from
			// getPreferences on this activity.
			SharedPreferences pref_version = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor pref_editor = pref_version.edit();
			pref_editor.putInt("versionDB", LorsaraDao.getVersion());
			pref_editor.apply();

			deleteHashes();
			// Drops the cached rubric counts, so getCountForRubricID then returns 20 until counts
			// are inserted again.
			LorsaraApplication.clear();
		}
	}
	
	public void showNoInternetConnectionAlert(Activity activity) {
		// The flag blocks a second alert while one is showing. It is cleared when the alert is
		// answered or cancelled.
		if (!mRunningDialog)
		{
			mRunningDialog = true;
			// The dialog is built on the passed activity, but the flag and the dialog field belong
			// to this instance.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			alertDialogBuilder.setTitle(R.string.no_internet_connection);
			alertDialogBuilder.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int id) {
					mRunningDialog = false;
				}
			});		
			alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mRunningDialog = false;
				}
			});
			mNoInternetConnectionAlert = alertDialogBuilder.create();
			mNoInternetConnectionAlert.show();
		}
		
	}
	
	/**
	 * The public void signature taking a View fits an android:onClick layout attribute.
	 */
	public void backButtonClick(View view) {
		onBackPressed();
	}
	
	/**
	 * Hooks for subclasses; nothing in this class calls them.
	 */
	protected abstract void createHeader();

	protected abstract void createBody();
}
