/*
 * Runs on the UI thread: builds the chosen kathisma's HTML from the database helper, themes it,
 * and hands it in a new FragmentHtmlTextView to the main activity for display. A null or empty
 * result shows nothing.
 */
package gr.dorvomex.athonitetime.ui.psalthrion;

import gr.dorvomex.athonitetime.eortologio.db.EortologionDBHelper;
import gr.dorvomex.athonitetime.ui.FragmentHtmlTextView;

class ShowPsalthrionRunnable implements Runnable {
    final PsalthrionLoadThread loadThread;

    ShowPsalthrionRunnable(PsalthrionLoadThread loadThread2) {
        loadThread = loadThread2;
    }
    @Override
    public void run() {
        EortologionDBHelper eortologionDBHelper = loadThread.adapter.mainActivity.getEortologionDBHelper();
        final String html = loadThread.adapter.buildKathismaHtml(this.loadThread.dataObject.mKathismaNum, eortologionDBHelper);

        if (html != null && !html.isEmpty()) {
            final FragmentHtmlTextView fragmentHtmlTextView = FragmentHtmlTextView.newInstance(null, loadThread.adapter.toThemedHtml(html), true, true, false);
            loadThread.adapter.mainActivity.showPsalthrioFragment(fragmentHtmlTextView);
        }
    }
}
