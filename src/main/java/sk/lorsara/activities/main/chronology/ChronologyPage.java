/*
 * Chronology page built on RubricLoadingPage: a date header, a list of the day's articles and a
 * Caldroid calendar that a header button toggles. Picking a different date stores it as
 * mCurrentDate in yyyy-MM-dd form and updates the header text. It then resets mCount, asks
 * MainActivity to reload the chronology, reselects the day in the calendar and hides the calendar.
 * The list is backed by ChronologyListViewAdapter over the inherited mArticles. Tapping an article
 * opens ArticleActivity, and swipe-to-refresh reloads the current date through LorsaraActivity.
 * The header and the calendar selection start at today's date.
 */
package sk.lorsara.activities.main.chronology;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import sk.lorsara.activities.LorsaraActivity;
import sk.lorsara.activities.article.ArticleActivity;
import sk.lorsara.activities.main.MainActivity;
import sk.lorsara.activities.main.rubric.RubricLoadingPage;
import sk.lorsara.activities.misc.Utils;
import sk.lorsara.model.Article;
import sk.lorsara.model.LorsaraDao;
import sk.prosoft.lorsara.R;

public class ChronologyPage extends RubricLoadingPage {

    private View mCalendarContainer;
    private LorsaraCaldroidFragment mCalendar;
    private ChronologyListViewAdapter mRubricAdapter;
    private TextView mListHeader;
    /**
     * Uses a Slovak locale with the full weekday and month names. formatDate then adjusts the
     * capitalisation of the result.
     */
    private SimpleDateFormat mHeaderDateFormat  = new SimpleDateFormat("EEEE d. MMMM yyyy", new Locale("sk", "SK"));

    public ChronologyPage(Activity pActivity, String pDate)
    {
        // Fixed section and rubric arguments, an offset of 0 and the given date go to the base
        // page; createBody relies on the fields the base sets from them.
        super(pActivity, "all", "sk_24h", 0, pDate);
        createBody();
    }

    private void createBody()
    {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The tracked label joins the section and rubric titles with the current date. The same
        // label is rebuilt whenever the selected date changes.
        Utils.trackView(mActivity, "Sekcia " + LorsaraDao.getSectionTitleFromID(mIDSection) + " rubrika: " + LorsaraDao.getRubricTitleFromID(mIDSection, mIDRubric) + " dátum: " + mCurrentDate);
        View headerView = inflater.inflate(R.layout.l_chronology, null);

        mCalendarContainer = findViewById(R.id.chronology_calendar);
        mCalendar = new LorsaraCaldroidFragment();
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so +1 turns, for example, index 2 (March) into 3 for the
        // fragment arguments.
        args.putInt( "month", cal.get(Calendar.MONTH) + 1 );
        args.putInt( "year", cal.get(Calendar.YEAR) );
        args.putInt( "startDayOfWeek", CaldroidFragment.MONDAY);
        args.putInt( "themeResource", com.caldroid.R.style.CaldroidDefaultDark );
        mCalendar.setArguments(args);
        // The activity must be a FragmentActivity for this cast to succeed. The fragment replaces
        // whatever occupies the chronology_calendar container.
        FragmentTransaction t = ((FragmentActivity)mActivity).getSupportFragmentManager().beginTransaction();
        t.replace(R.id.chronology_calendar, mCalendar);
        t.commit();

        // The toggle button belongs to the activity's own layout, not to this page, so it is
        // looked up through mActivity.
        mActivity.findViewById(R.id.header_calendar_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCalendarContainer.getVisibility() == View.VISIBLE) {
                    mCalendarContainer.setVisibility(View.GONE);
                } else {
                    mCalendarContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        mListView = (ListView) findViewById(R.id.rubric_list);
        mListHeader = (TextView) headerView.findViewById(R.id.chronology_date);
        try {
            // Selection is limited to the range from 1990-01-01 up to the moment the page is
            // built. Parsing a fixed literal only needs the catch because ParseException is
            // checked.
            mCalendar.setMinDate(new SimpleDateFormat("yyyy-MM-dd").parse("1990-01-01"));
            mCalendar.setMaxDate(new Date());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final Date date = new Date();
        mListHeader.setText(formatDate(date));
        mCalendar.setSelectedDate(date);

        mListView.setTextFilterEnabled(true);
        mListView.setCacheColorHint(0);
        mListView.setSmoothScrollbarEnabled(true);
        mListView.setDivider(Utils.getDrawable(mActivity, R.drawable.rubric_divider));
        // The header is added before setAdapter, so list positions are shifted by one relative to
        // mArticles.
        mListView.addHeaderView(headerView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position 0 is the date header
                if ((position - 1) >= 0)
                {
                    Intent intent = new Intent(mActivity, ArticleActivity.class);
                    // getBundleForActivity receives the index into the article list, not the raw
                    // list position.
                    intent.putExtras(getBundleForActivity(position - 1));
                    mActivity.startActivity(intent);
                }
            }
        });

        final CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);
                // Builds the same yyyy-MM-dd form as mCurrentDate, zero-padded; for example, month
                // index 2 and day 5 give the suffix "-03-05".
                String selectedDate = year + "-" + String.format("%02d", month+1) + "-" + String.format("%02d", day);

                // Picking the date already shown does nothing, so it triggers no reload and no
                // tracking.
                if(!mCurrentDate.equals(selectedDate)){
                    mListHeader.setVisibility(View.VISIBLE);
                    mCurrentDate = selectedDate;
                    mListHeader.setText(formatDate(calendar.getTime()));

                    mCount = 20;
                    ((MainActivity) mActivity).getChronology(mCurrentDate, true);

                    Utils.trackView(mActivity, "Sekcia " + LorsaraDao.getSectionTitleFromID(mIDSection) + " rubrika: " + LorsaraDao.getRubricTitleFromID(mIDSection, mIDRubric) + " dátum: " + mCurrentDate);

                    // Clearing first keeps only one highlighted day. refreshView redraws the grid
                    // with the new selection.
                    mCalendar.clearSelectedDates();
                    mCalendar.setSelectedDate(date);
                    mCalendar.refreshView();

                    mCalendarContainer.setVisibility(View.GONE);
                    // The list jumps back to its top so that the new day's header and first
                    // articles are visible.
                    scrollToBeginning();
                }
            }

            @Override
            public void onCaldroidViewCreated() {
                super.onCaldroidViewCreated();

                Calendar cal = Calendar.getInstance();
                cal.set(mCalendar.getYear(), mCalendar.getMonth(), 1);
                // Uses the same title format as LorsaraCaldroidFragment: the month passed to
                // Utils.getMonth is reduced by one, followed by the year.
                mCalendar.getMonthTitleTextView().setText(Utils.getMonth(mCalendar.getMonth() - 1) + " " + mCalendar.getYear());

                GridView weekdayView = mCalendar.getWeekdayGridView();
                // The weekday-name row of the calendar is hidden.
                weekdayView.setVisibility(View.GONE);
            }
        };
        mCalendar.setCaldroidListener(listener);

        // The adapter shares the inherited mArticles list rather than a copy of it.
        mRubricAdapter = new ChronologyListViewAdapter(mActivity, R.layout.v_chronology_list_item, mArticles);
        mListView.setAdapter(mRubricAdapter);

        mListContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh()
            {
                ((LorsaraActivity) mActivity).getChronology(mCurrentDate, false, mListContainer);
            }
        });
        checkForNoContents();
    }
    /**
     * Lowercases the whole formatted string, then uppercases only its first character. An empty
     * result is returned as it is.
     */
    private String formatDate(Date d)
    {
        String date = mHeaderDateFormat.format(d).toLowerCase();
        if (date.length() != 0) date = date.substring(0, 1).toUpperCase() + date.substring(1);

        return date;
    }

    @Override
    protected ArrayAdapter<Article> getListViewAdapter()
    {
        // The base page gets this page's adapter through this override.
        return mRubricAdapter;
    }
}
