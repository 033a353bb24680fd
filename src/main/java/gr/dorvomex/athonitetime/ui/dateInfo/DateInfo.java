/*
 * Shows a date's name and description in a dialog fragment. showDateInfo removes any fragment
 * already tagged dialog_date_info, adds the transaction to the back stack and shows a new
 * DateInfoDialog built from the two stored strings. The dialog reads those strings back from its
 * arguments and renders both as HTML after unescaping angle brackets. It makes links in the
 * description clickable and wraps the view in a MaterialDialog.
 */
package gr.dorvomex.athonitetime.ui.dateInfo;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import gr.dorvomex.athonitetime.R;

import org.joda.time.DateTime;

/**
 * Shows a dialog with information about a date.
 */
public class DateInfo {

    /**
     * Texts handed to the dialog by showDateInfo; both start as empty strings.
     */
    private String dateNameText = "";
    private String dateInfoText = "";

    public DateInfo(DateTime dateTime, boolean oldCalendar) {
    }

    /**
     * Show date info dialog
     */
    public void showDateInfo(Activity activity) {

        // The framework FragmentManager is used because DateInfoDialog extends
        // android.app.DialogFragment, not the support-library version.
        final FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Remove the previous dialog
        Fragment prev = fm.findFragmentByTag("dialog_date_info");
        if (prev != null) {
            // Removing the old copy in the same transaction that adds the new one keeps a repeated
            // call from stacking a second date dialog on top.
            ft.remove(prev);
        }

        // Add the dialog so the back button will dismiss it
        ft.addToBackStack(null);

        // Create the dialog
        DialogFragment dateInfoDialog = DateInfoDialog.newInstance(dateNameText, dateInfoText);
        // show(ft, tag) adds the fragment under the tag and commits the transaction, so the tag
        // lookup above finds it on the next call.
        dateInfoDialog.show(ft, "dialog_date_info");

    }

    public static class DateInfoDialog extends DialogFragment {

        private String dateNameText = "";
        private String dateInfoText = "";

        /**
         * Passing the texts through the arguments Bundle lets the framework restore them if the
         * fragment is recreated.
         */
        static DateInfoDialog newInstance(String dateName, String dateInfo) {
            DateInfoDialog frag = new DateInfoDialog();
            Bundle args = new Bundle();
            args.putString("dateName", dateName);
            args.putString("dateInfo", dateInfo);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            dateNameText = getArguments().getString("dateName");
            dateInfoText = getArguments().getString("dateInfo");

            View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_date_info, null);
            TextView tv1 = (TextView) customView.findViewById(R.id.date_name);
            TextView tv2 = (TextView) customView.findViewById(R.id.date_info);

            // Escaped angle brackets are restored before HTML parsing, e.g. "&lt;b&gt;X&lt;/b&gt;"
            // becomes "<b>X</b>" and shows X in bold.
            tv1.setText(Html.fromHtml((dateNameText.replace("&lt;", "<").replace("&gt;", ">"))));
            tv2.setText(Html.fromHtml((dateInfoText.replace("&lt;", "<").replace("&gt;", ">"))));
            // LinkMovementMethod makes links in the parsed description respond to taps.
            tv2.setMovementMethod(new LinkMovementMethod());

            // Only the positive button has a handler, and it dismisses the dialog.
            return new MaterialDialog.Builder(getActivity())
                    .customView(customView, true)
                    .positiveText(R.string.about_ok)
                    .negativeText(R.string.next_day)
                    .neutralText(R.string.prev_day)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        }

    }

}
