/*
 * A FrameLayout base for pages. The constructor sizes the frame to its parent, inflates the
 * subclass layout into it, then adds two hidden, centered texts. Because later FrameLayout
 * children draw above earlier ones, these texts sit over the layout. Subclasses name the view that
 * the no-contents text replaces and decide in checkForNoContents when to show it. The loading text
 * is toggled on its own.
 */
package sk.lorsara.activities.misc;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import sk.prosoft.lorsara.R;

/**
 * A screen's page: its layout is inflated into this view, with a "no contents" text and a loading
 * text laid over it.
 */
public abstract class Page extends FrameLayout {

    /**
     * The host activity, used as the context of the overlay texts and available to subclasses.
     */
    protected Activity mActivity;
    private TextView mNoContentsTextView;
    private TextView mLoadingTextView;

    public Page(Activity activity, int layoutId) {
        super(activity);
        mActivity = activity;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater.from(activity).inflate(layoutId, this);
        // The texts are added after the layout so they draw over it. The loading text comes last
        // and so lies above the no-contents text.
        mNoContentsTextView = addOverlayText(R.string.no_contents);
        mLoadingTextView = addOverlayText(R.string.loading);
    }

    private TextView addOverlayText(int textId) {
        TextView textView = new TextView(mActivity);
        textView.setText(textId);
        textView.setVisibility(View.GONE);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return textView;
    }

    /**
     * @return the view that the "no contents" text replaces
     */
    protected abstract View getViewToBeHidden();

    protected abstract void checkForNoContents();

    protected void showNoContentsTextView() {
        mNoContentsTextView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the hidden view's size in the layout.
        setViewToBeHiddenVisibility(View.INVISIBLE);
    }

    protected void hideNoContentsTextView() {
        mNoContentsTextView.setVisibility(View.GONE);
        setViewToBeHiddenVisibility(View.VISIBLE);
    }

    private void setViewToBeHiddenVisibility(int visibility) {
        // Subclasses may return null when nothing needs hiding. The getter is called twice, so it
        // should return the same view each time.
        if (getViewToBeHidden() != null) {
            getViewToBeHidden().setVisibility(visibility);
        }
    }

    protected void showLoadingText() {
        mLoadingTextView.setVisibility(View.VISIBLE);
    }

    protected void hideLoadingText() {
        mLoadingTextView.setVisibility(View.GONE);
    }
}
