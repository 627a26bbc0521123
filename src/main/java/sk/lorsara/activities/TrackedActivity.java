package sk.lorsara.activities;

import android.support.v4.app.FragmentActivity;

import sk.lorsara.activities.misc.Utils;

/**
 * Base of the app's activities: each one is tracked under its name when it comes to the front.
 */
public abstract class TrackedActivity extends FragmentActivity {

    public abstract String getActivityName();

    @Override
    protected void onResume() {
        super.onResume();
        Utils.trackView(this, getActivityName());
    }
}
