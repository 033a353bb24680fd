/*
 * Shows two month-calendar fragments, one for the old calendar and one for the new, as the two
 * pages of a ViewPager whose tabs are drawn by the main activity's tab strip. The constructor
 * builds both fragments, the old one from a date 13 days earlier, and the pager adapter orders
 * them by the "pref_old_calendar_first" preference. After a restore, the adapter points the fields
 * at the fragments the child fragment manager actually returns. The fragments reach this one
 * through setParentFragment, and MhnologioSectionedRecyclerViewAdapter's header buttons use the
 * two getters to move both calendars a month at once. An options menu item opens a dialog that
 * stores the week-grouping preference and refreshes both calendars.
 */
package gr.dorvomex.athonitetime.ui.mhnologio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.astuetz.PagerSlidingTabStrip;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.utils.RecyclerViewSemaphore;
import gr.dorvomex.athonitetime.utils.Utilities;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class MhnologioTabsFragment extends Fragment {

    ViewPager viewPager;
    PagerSlidingTabStrip tabStrip;
    TabsPagerAdapter pagerAdapter;

    private MainActivity mainActivity;
    private DateTime referenceDate;
    private MhnologioFragment mhnologioOld;
    private MhnologioFragment mhnologioNew;
    private RecyclerViewSemaphore semaphore;

    /**
     * Constructor
     */
    public MhnologioTabsFragment() {

        // The device's default Calendar time zone decides which local day counts as today.
        // Subtracting 13 days can change the month: 10 March gives 25 February, so the
        // old-calendar fragment opens on February while the new one opens on March.
        DateTime today = DateTime.now(
                 DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        // The old calendar runs 13 days behind the new one
        referenceDate = today.minusDays(13);
        mhnologioOld = MhnologioFragment.newInstance(referenceDate.getMonthOfYear(), referenceDate.getYear(), true);
        mhnologioNew = MhnologioFragment.newInstance(today.getMonthOfYear(), today.getYear(), false);
        // The parent link is set again in onAttach and instantiateItem, because the pager may hand
        // back other fragment instances than the ones created here.
        mhnologioOld.setParentFragment(this);
        mhnologioNew.setParentFragment(this);
        semaphore = new RecyclerViewSemaphore();
    }

    public MhnologioFragment getMhnologioNew() {
        return mhnologioNew;
    }

    public MhnologioFragment getMhnologioOld() {
        return mhnologioOld;
    }

    public RecyclerViewSemaphore getSemaphore() {
        return semaphore;
    }

    @Override
    public void onAttach(Context context) {
		super.onAttach(context);
        // Both fields are assigned in the constructor, but instantiateItem may replace them, so
        // each one is checked and linked again on attach.
        if (mhnologioOld != null) {
            mhnologioOld.setParentFragment(this);
        }
        if (mhnologioNew != null) {
            mhnologioNew.setParentFragment(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mainActivity is first set here. onCreateView, the week-grouping dialog and the pager
        // adapter's preference reads all use it, so they depend on onCreate having run.
        mainActivity = (MainActivity) getActivity();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
        inflater.inflate(R.menu.week_grouping_menu_item, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
        View v = inflater.inflate(R.layout.fragment_mhnologio_tabs, container, false);

        // The semaphore receives the activity only here, so it has none until the view has been
        // created at least once.
        semaphore.setActivity(mainActivity);

        viewPager = (ViewPager) v.findViewById(R.id.pager);
        // The tab strip belongs to the activity's layout, not this fragment's view, and is bound
        // to this fragment's pager below.
        tabStrip = mainActivity.getTabStrip();

        pagerAdapter =
                new TabsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
        switch (item.getItemId())
		{
            case R.id.toolbar_menu_week_grouping:
            {
                showWeekGroupingDialog();
                return true;
            }
            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onResume()
	{
        super.onResume();
        // Each resume re-initializes both recycler views. This works through the fields, so it
        // relies on instantiateItem having pointed them at the fragments the pager really shows.
        mhnologioOld.initializeRecyclerView();
        mhnologioNew.initializeRecyclerView();
    }

    @Override
    public void onStart()
	{
        super.onStart();

        ((MainActivity) getActivity()).disableAppBarBehavior(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).restoreHamgurgerIcon();
        ((MainActivity) getActivity()).adjustBottomPaddingOfParentContainer(7L);
    }

    /**
     * Allows the user to choose the way the months are grouped into sections, such as every week etc
     */
    public void showWeekGroupingDialog() {
        // With autoDismiss off, the dialog closes only through the explicit cancel and dismiss
        // calls in the button callback.
        MaterialDialog dialog = new MaterialDialog.Builder(mainActivity)
                .title(R.string.pref_month_coloring_key)
                .customView(R.layout.pref_dialog_week_group, true)
                .positiveText(R.string.btn_ok)
                .negativeText(R.string.btn_cancel)
                .autoDismiss(false)
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialog) {
                        int mCurrentValue;
                        CharSequence[] mEntryTitles;
                        NumberPicker picker = (NumberPicker) ((MaterialDialog) dialog).getCustomView().
                                findViewById(R.id.pref_week_group_picker);
                        mEntryTitles = mainActivity.getResources().getStringArray(R.array.pref_month_coloring_list_titles);
                        // The picker runs from 1 to 10, and each value shows the matching entry of
                        // the titles array. NumberPicker needs that array to hold at least 10
                        // entries for this range.
                        picker.setMinValue(1);
                        picker.setMaxValue(10);
                        picker.setDisplayedValues((String[]) mEntryTitles);
                        picker.setWrapSelectorWheel(false);
                        // With no stored value, the picker starts at 1, the first title.
                        mCurrentValue = PreferenceManager.getDefaultSharedPreferences(mainActivity).getInt("pref_general_month_color_sections", 1);
                        picker.setValue(mCurrentValue);
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.cancel();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        SharedPreferences.Editor editor;
                        NumberPicker picker = (NumberPicker) dialog.getCustomView().
                                findViewById(R.id.pref_week_group_picker);
                        editor = PreferenceManager.getDefaultSharedPreferences(mainActivity).edit();
                        // The picker value itself, 1 to 10, is stored, not its displayed title.
                        // commit writes synchronously, so the refresh below already reads the new
                        // grouping.
                        editor.putInt("pref_general_month_color_sections", picker.getValue());
                        editor.commit();
                        // Both calendars are refreshed so the new grouping shows on each tab. A
                        // month already shown is not reloaded, so its rows are bound again.
                        getMhnologioOld().updateRecyclerView(referenceDate, true);
                        getMhnologioNew().updateRecyclerView(referenceDate, false);
                        ((RecyclerView) getMhnologioOld().getView().findViewById(R.id.mhnologio_recycler_view)).getAdapter().notifyDataSetChanged();
                        ((RecyclerView) getMhnologioNew().getView().findViewById(R.id.mhnologio_recycler_view)).getAdapter().notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })
                .build();
        dialog.show();

        Utilities.resizeDialog(mainActivity, dialog);
    }

    /**
     * Gives the pager its two calendar pages and their tab titles, in an order that follows the
     * same preference each time it is asked.
     */
    private class TabsPagerAdapter extends FragmentPagerAdapter {

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // The preference is read on every call, so the order follows the current setting. By
            // default it is true, which puts the old calendar on page 0 and the new one on page 1.
            boolean oldFirst = PreferenceManager.getDefaultSharedPreferences(mainActivity).getBoolean("pref_old_calendar_first", true);
            if (pos == 0)
                return oldFirst ? mhnologioOld : mhnologioNew;
            else if (pos == 1)
                return oldFirst ? mhnologioNew : mhnologioOld;
            else
                return MhnologioTabsFragment.this.mhnologioOld;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            // After a restore the child fragment manager returns its own fragments, so the fields
            // follow whatever the pager actually shows.
            MhnologioFragment fragment = (MhnologioFragment) super.instantiateItem(container, pos);
            boolean oldFirst = PreferenceManager.getDefaultSharedPreferences(mainActivity).getBoolean("pref_old_calendar_first", true);
            // The condition is true when page 0 shows the old calendar, or when page 1 does
            // because the preference is false. In both cases the returned fragment becomes
            // mhnologioOld; otherwise it becomes mhnologioNew.
            if ((pos == 0) == oldFirst) {
                mhnologioOld = fragment;
            } else {
                mhnologioNew = fragment;
            }
            fragment.setParentFragment(MhnologioTabsFragment.this);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            // The titles use the same preference test as getItem, so each tab label names the
            // calendar on its page.
            boolean oldFirst = PreferenceManager.getDefaultSharedPreferences(mainActivity).
                    getBoolean("pref_old_calendar_first", true);
            if (pos == 0) {
                Resources resources = getResources();
                return oldFirst ? resources.getString(R.string.tab_old_calendar) : resources.getString(R.string.tab_new_calendar);
            } else if (pos == 1) {
                Resources resources = getResources();
                return oldFirst ? resources.getString(R.string.tab_new_calendar) : resources.getString(R.string.tab_old_calendar);
            } else {
                return "234";
            }
        }

        @Override
        public int getCount() {
            // The count is fixed at two, so getItem and getPageTitle are only asked for pages 0
            // and 1.
            return 2;
        }
    }
}
