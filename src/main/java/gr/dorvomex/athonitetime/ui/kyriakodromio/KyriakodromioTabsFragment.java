/*
 * Hosts two KyriakodromioFragment pages, one for the old calendar and one for the new, in a
 * ViewPager tied to the activity's shared tab strip. A preference decides which calendar is the
 * first tab. Both pages are created for the year of startDate and kept in fields that the pager
 * adapter refreshes whenever it instantiates a page. The options menu opens a dialog that stores
 * the week-grouping count and then rebuilds and rebinds both pages.
 */
package gr.dorvomex.athonitetime.ui.kyriakodromio;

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

public class KyriakodromioTabsFragment extends Fragment {

    /**
     * Set in onCreate, so it is null before then; onCreateView, the pager adapter and the dialog
     * all use it.
     */
    private MainActivity activity;
    /**
     * Fixed once, at construction, as the current time in the device's default zone minus 13 days;
     * during the first 13 days of a year this falls in the previous year.
     */
    private DateTime startDate = DateTime
            .now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()))
            .minusDays(13);

    /**
     * Both pages are built with startDate's year; the flag is true for the page the rest of this
     * class treats as the old calendar.
     */
    private KyriakodromioFragment oldCalendarFragment = KyriakodromioFragment.newInstance(startDate.getYear(), true);
    private KyriakodromioFragment newCalendarFragment = KyriakodromioFragment.newInstance(startDate.getYear(), false);

    /**
     * Created here, exposed through getSemaphore, and given the activity only in onCreateView.
     */
    private RecyclerViewSemaphore semaphore;

    /**
     * Links each child page to this host as soon as it exists; onAttach repeats the link on every
     * attach.
     */
    public KyriakodromioTabsFragment() {
        oldCalendarFragment.setParentFragment(this);
        newCalendarFragment.setParentFragment(this);
        semaphore = new RecyclerViewSemaphore();
    }

    ViewPager viewPager;
    PagerSlidingTabStrip tabStrip;
    TabsPagerAdapter tabsPagerAdapter;

    /**
     * Returns the field as it stands, which instantiateItem may have replaced with a restored
     * instance, so callers get the page actually shown.
     */
    public KyriakodromioFragment getKyriakodromioNew() {
        return newCalendarFragment;
    }

    public KyriakodromioFragment getKyriakodromioOld() {
        return oldCalendarFragment;
    }

    public RecyclerViewSemaphore getSemaphore() {
        return semaphore;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (oldCalendarFragment != null) {
            oldCalendarFragment.setParentFragment(this);
        }

        if (newCalendarFragment != null) {
            newCalendarFragment.setParentFragment(this);
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be MainActivity; onCreateView relies on this being set first, because its
        // tab strip comes from here.
        activity = (MainActivity) getActivity();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Adds the menu item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.week_grouping_menu_item, menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_kyriakodromio_tabs, container, false);

        // Give the semaphore a reference to the MainActivity
        semaphore.setActivity(activity);

        viewPager = rootView.findViewById(R.id.pager);
        // The tab strip belongs to the activity, so setViewPager below rebinds it to this pager
        // each time the view is made.
        tabStrip = activity.getTabStrip();
        // The child fragment manager makes the pages owned by this fragment rather than by the
        // activity.
        tabsPagerAdapter = new TabsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(tabsPagerAdapter);

        tabStrip.setViewPager(viewPager);
        // Position 0 is whichever calendar the preference puts first.
        viewPager.setCurrentItem(0);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.toolbar_menu_week_grouping) {
            // Show the custom dialog to choose the week grouping
            showWeekGroupingDialog();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both pages are reinitialised on every resume, old before new.
        oldCalendarFragment.initializeRecyclerView();
        newCalendarFragment.initializeRecyclerView();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MainActivity) getActivity()).disableAppBarBehavior(false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set the hamburger icon back to home
        ((MainActivity) getActivity()).restoreHamgurgerIcon();

        ((MainActivity) getActivity()).adjustBottomPaddingOfParentContainer(7L);
    }

    /**
     * Maps pager positions to the two page fields through pref_old_calendar_first, which defaults
     * to true; for example, with false, position 0 is the new calendar and position 1 the old.
     */
    private class TabsPagerAdapter extends FragmentPagerAdapter {

        public TabsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            // The preference is read on every call, so the mapping follows its current value.
            boolean oldFirst = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_old_calendar_first", true);
            if (i == 0) {
                if (oldFirst) {
                    return oldCalendarFragment;
                } else {
                    return newCalendarFragment;
                }
            } else if (i == 1) {
                if (oldFirst) {
                    return newCalendarFragment;
                } else {
                    return oldCalendarFragment;
                }
            }
            // Reached only for positions other than 0 and 1, which a count of 2 keeps the pager
            // from asking for.
            return oldCalendarFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore the child fragment manager returns its own fragments, so the fields
            // follow whatever the pager actually shows.
            KyriakodromioFragment fragment = (KyriakodromioFragment) super.instantiateItem(container, position);
            boolean oldFirst = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_old_calendar_first", true);
            // The position holds the old calendar when being first matches oldFirst: with oldFirst
            // true, position 0 gives true == true, so the old field is set; position 1 gives false
            // == true, so the new field is set.
            if ((position == 0) == oldFirst) {
                oldCalendarFragment = fragment;
            } else {
                newCalendarFragment = fragment;
            }
            // A restored page was never linked by the constructor, so it is linked here.
            fragment.setParentFragment(KyriakodromioTabsFragment.this);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same mapping as getItem and instantiateItem, so each tab label names the
            // page under it.
            boolean oldFirst = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_old_calendar_first", true);
            if (position == 0) {
                Resources res = getResources();
                if (oldFirst) {
                    return res.getString(R.string.tab_old_calendar);
                } else {
                    return res.getString(R.string.tab_new_calendar);
                }
            } else if (position == 1) {
                Resources res = getResources();
                if (oldFirst) {
                    return res.getString(R.string.tab_new_calendar);
                } else {
                    return res.getString(R.string.tab_old_calendar);
                }
            }
            return "234";
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    public void showWeekGroupingDialog() {
        // autoDismiss(false) keeps the dialog open after a button press, so each callback must
        // close it itself: cancel on negative, dismiss on positive.
        MaterialDialog mwDialog = new MaterialDialog.Builder(activity)
                .title(R.string.pref_month_coloring_key)
                .customView(R.layout.pref_dialog_week_group, true)
                .positiveText(R.string.btn_ok)
                .negativeText(R.string.btn_cancel)
                .autoDismiss(false)
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        MaterialDialog dialog = (MaterialDialog) dialogInterface;

                        // Initialize the Number picker with the current value
                        NumberPicker weekGroupPicker = dialog.getCustomView().findViewById(R.id.pref_week_group_picker);

                        String[] displayedValues = activity.getResources()
                                .getStringArray(R.array.pref_month_coloring_list_titles);

                        // NumberPicker rejects a displayed-values array shorter than the range, so
                        // pref_month_coloring_list_titles needs at least ten entries for the range
                        // 1..10.
                        weekGroupPicker.setMinValue(1);
                        weekGroupPicker.setMaxValue(10);
                        weekGroupPicker.setDisplayedValues(displayedValues);
                        // Wrapping is turned off before setValue, so a stored value outside 1..10
                        // is clamped to the nearest end rather than wrapped.
                        weekGroupPicker.setWrapSelectorWheel(false);

                        // Set the value here
                        int value = PreferenceManager.getDefaultSharedPreferences(activity)
                                .getInt("pref_general_month_color_sections", 1);
                        // With no stored value the default is 1, the setting for which the adapter
                        // hides the week marker.
                        weekGroupPicker.setValue(value);
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.cancel();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        NumberPicker weekGroupPicker = dialog.getCustomView()
                                .findViewById(R.id.pref_week_group_picker);
                        // The adapter uses this count as a modulus: with 3 and week number 7, 7 %
                        // 3 + 1 picks colour week2.
                        int newWeekGroupValue = weekGroupPicker.getValue();

                        // Save the new value in Shared Preferences
                        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                        sp.putInt("pref_general_month_color_sections", newWeekGroupValue);
                        // commit writes at once, so the new count is in place before the pages
                        // rebind below and read it in onBindViewHolder.
                        sp.commit();

                        // Both tabs are rebuilt with startDate as it was fixed when this fragment
                        // was constructed. When startDate falls in the January shown, nothing is
                        // reloaded, so the rows are bound again.
                        getKyriakodromioOld().updateRecyclerView(startDate, true);
                        // The old page is updated with true and the new one with false, matching
                        // each page's calendar style.
                        getKyriakodromioNew().updateRecyclerView(startDate, false);
                        ((RecyclerView) getKyriakodromioOld().getView().findViewById(R.id.kyriakodromio_recycler_view)).getAdapter().notifyDataSetChanged();
                        ((RecyclerView) getKyriakodromioNew().getView().findViewById(R.id.kyriakodromio_recycler_view)).getAdapter().notifyDataSetChanged();

                        // Required because autoDismiss is off.
                        dialog.dismiss();
                    }
                })
                .build();

        mwDialog.show();
        // Resizing comes after show, once the dialog's window has been displayed.
        Utilities.resizeDialog(activity, mwDialog);
    }
}
