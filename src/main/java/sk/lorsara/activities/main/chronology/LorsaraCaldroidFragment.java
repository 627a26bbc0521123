/*
 * Caldroid calendar fragment that, after each default month-title refresh, overwrites the title
 * with Utils.getMonth of the month minus one and the year.
 */
package sk.lorsara.activities.main.chronology;

import com.roomorama.caldroid.CaldroidFragment;

import sk.lorsara.activities.misc.Utils;

public class LorsaraCaldroidFragment extends CaldroidFragment {
    @Override
    protected void refreshMonthTitleTextView() {
        super.refreshMonthTitleTextView();

        getMonthTitleTextView().setText(Utils.getMonth(getMonth() - 1) + " " + getYear());
    }
}
