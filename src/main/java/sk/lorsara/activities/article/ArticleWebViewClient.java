/*
 * Intercepts link clicks inside article WebViews. Allowed URLs and links it cannot map to a known
 * section open in an external browser. Embedded video player links stay in the WebView. Article
 * links in the ".asp?c=" form, or the "/clanok/ID-..." form, become a section URL and an article
 * ID, then open in a new ArticleActivity under the fixed rubric "all". The extras include the
 * article's pager position when it appears among the first 20 stored IDs.
 */
package sk.lorsara.activities.article;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sk.lorsara.activities.misc.Utils;
import sk.lorsara.model.LorsaraDao;

public class ArticleWebViewClient extends WebViewClient {

	private Activity mActivity;

	public ArticleWebViewClient(Activity activity) {
		mActivity = activity;
	}

	/**
	 * URLs in the ALLOWED_URLS list are opened in external browser, the others are
	 * processed as possible article links.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean result = false;
		if(Utils.ALLOWED_URLS.contains(url)) {
			result = openURLInBrowser(view, url);
		} else {
			try {
				// The substring arithmetic in processURL can throw on malformed URLs; such links
				// fall back to the external browser.
				result = processURL(view, url);
			} catch (IndexOutOfBoundsException e) {
				Utils.logError("Wrong url: " + url);
				result = openURLInBrowser(view, url);
			}
		}
		return result;
	}

	private boolean processURL(WebView view, String url) throws IndexOutOfBoundsException {
		boolean result = true;
		String IDArticle;

		String IDSection;
		// Links are always mapped to the "all" rubric; the link itself carries no rubric.
		String IDRubric = "all";
		String URLSection;
		// asp pattern
		String pattern = "^http://([A-Za-z]+).*.pravda.sk/([A-Za-z0-9-]+).*/([A-Za-z0-9_]+).*\\.asp([?A-Za-z0-9-_]+).*";
		if (url.matches(pattern) && url.contains(".asp?c=")) {
			int indexOfQuestionMark = url.lastIndexOf(".asp?c=");
			IDArticle = url.substring(indexOfQuestionMark + 7);
			int lengthOfMainLink = url.indexOf("/", url.indexOf("http://") + 7);
			URLSection = url.substring(0, lengthOfMainLink + 1);
			
		} else {				
			// /sports/clanok/IDARTICLE-text-text-text
			pattern = "^http://([A-Za-z]+).*pravda.sk/([A-Za-z0-9-]+).*/clanok/([A-Za-z0-9-]+).*/";
			if (url.matches(pattern)) {	
				int indexOfLastSlash = url.indexOf("/", url.indexOf("http://") + 7);
				URLSection = url.substring(0, indexOfLastSlash + 1);
				// The +7 skips "clanok/", and the ID is cut at the first hyphen, so
				// ".../clanok/4567-title/" gives "4567".
				IDArticle = url.substring(url.lastIndexOf("clanok/") + 7);
				if (IDArticle.contains("-")) {
					IDArticle = IDArticle.substring(0, IDArticle.indexOf("-"));
				}
			} else {
				// Embedded video player pages return true without starting a browser.
				if(url.contains("dailymotion.com/embed/video/")
						|| url.contains("video.nhl.com/videocenter/")) {
					result = true;
				}
				else {
					result =  openURLInBrowser(view, url);
				} 
				return result;
			}
		}
		IDSection = LorsaraDao.getSectionIDFromURL(URLSection);
		// Only sections the DAO knows open in the app; otherwise the section's root URL, not the
		// clicked link, opens in the browser.
		if (LorsaraDao.containsRubric(IDSection, IDRubric)) {
			startArticleActivity(IDArticle, IDRubric, URLSection);
		}
		else {
			result = openURLInBrowser(view, URLSection);
		}
		return result;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
	
	}

	public void startArticleActivity(String articleID, String idRubric, String URLSection) {
		Intent i;
		String idSection;
		i = new Intent(mActivity, ArticleActivity.class);

		idSection = LorsaraDao.getSectionIDFromURL(URLSection);
		Bundle extras = new Bundle();
		// put ID of the pressed article
		extras.putString("idArticle", articleID);
		extras.putString("title", LorsaraDao.getSectionTitleFromID(idSection));
		extras.putString("idRubric", idRubric);
		extras.putString("idSection", idSection);
		extras.putBoolean("fromTitlePage", true);

		// Only the first 20 stored IDs are searched, starting at offset 0.
		SparseArray<String> articles = LorsaraDao.getArticlesIDsForRubric(idRubric, idSection, 0, 20);

		int indexOfPressedArticle = 0;
		boolean isPositionFound = false;
		// search if we have the article, if not go to the second branch
		for (int i1 = 0; i1 < articles.size(); i1++) {
			String id = articles.valueAt(i1);
			if (id.equals(articleID)) {
				indexOfPressedArticle = i1;
				isPositionFound = true;
				break;
			}
		}

		if (isPositionFound) {
			// put position of the pressed article in extras
			extras.putInt("position", articles.keyAt(indexOfPressedArticle));
		} else {
			// When the article is not among the stored IDs, the cached rubric is dropped and -99
			// is passed as the position.
			LorsaraDao.deleteRubric(idSection, idRubric);
			extras.putInt("position", -99);
		}
		Utils.logInformation("Starting article activity for: " + extras.toString());
		i.putExtras(extras);
		mActivity.startActivity(i);
	}
	
	private boolean openURLInBrowser(WebView view, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        view.getContext().startActivity(intent);
        // Returning true keeps the WebView from loading the URL itself.
        return true;
	}
}
