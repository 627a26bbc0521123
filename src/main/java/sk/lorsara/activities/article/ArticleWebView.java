/*
 * Extends WebView so that each invalidate(), once a complete article has fully loaded and has
 * content height, checks whether the like and comments views still need placing. On the first such
 * pass after resetAddedValues(), the parent HTMLPage adds them at the bottom of the scroll range.
 * Later passes only move them when the range changes. setParent() must be called before loading
 * finishes, since invalidate() then dereferences parent.
 */
package sk.lorsara.activities.article;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import sk.lorsara.activities.misc.Utils;

public class ArticleWebView extends WebView {

	/**
	 * True once the like and comments views have been added, so later height changes move them
	 * instead of adding them again.
	 */
	private boolean isLikeViewAdded = false;
	/**
	 * Set on every qualifying invalidate(); blocks any further add until resetAddedValues() clears
	 * it.
	 */
	private boolean isLikeViewAddedPending = false;
	private int mPreviousHeightValue = 0;
	private HTMLPage parent;
	private boolean isLoadingComments = false;

	public ArticleWebView(Context context) {
		super(context);
	}

	public ArticleWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}

	public int getScrollRange() {
		return computeVerticalScrollRange();
	}

	@Override
	public void invalidate() {
		super.invalidate();
		// Skipped while comments load, so comment content changing the height does not trigger the
		// add or repositioning logic.
		if (!isLoadingComments && this.getContentHeight() > 0 && this.getProgress() == 100 && parent.isCompleteArticle()) {
				int currentHeightValue = getScrollRange();
				if (mPreviousHeightValue != currentHeightValue) {
					mPreviousHeightValue = currentHeightValue;
					if (isLikeViewAdded) {
						// Content height changed, reposition the like and comments views
						Utils.logInformation("Adjusting likeView position");
						parent.updateLikeViewPosition(currentHeightValue);
						parent.updateCommentsPosition(currentHeightValue);
					}
				}
				if (!isLikeViewAddedPending) {
					if(parent.getArticle() != null) {
						Utils.logInformation("Adding likeview " + getScrollRange() + " article " + parent.getArticle().getTitle());
					}
					parent.addLikeView(getScrollRange());
					parent.addCommentsView(getScrollRange());
					parent.getGalleriesPosition();
					isLikeViewAdded = true;
				}
			isLikeViewAddedPending = true;
		}
	}

	public void setParent(HTMLPage parent) {
		this.parent = parent;
	}
	
	public void setLoadingComments(boolean loadingComments) {
		isLoadingComments = loadingComments;
	}
	
	/**
	 * Must be called before reusing the view for another article; otherwise the like and comments
	 * views are never added again.
	 */
	public void resetAddedValues()
	{
		isLikeViewAdded = false;
		isLikeViewAddedPending = false;
		mPreviousHeightValue = 0;
		isLoadingComments = false;
	}
}
