package gr.dorvomex.athonitetime.utils;

import gr.dorvomex.athonitetime.MainActivity;

/**
 * Counts the tab pages still loading. MainActivity's progress dialog is shown from the first
 * beginWork and hidden when the last load is done. Without an activity only the count is kept.
 */
public class RecyclerViewSemaphore {
    private int workCount = 0;
    private MainActivity activity = null;

    public synchronized void beginWork() {
        workCount++;
        if (activity != null) {
            activity.showProgressDialog();
        }
    }

    public synchronized void done() {
        if (workCount > 0) {
            workCount--;
        }
        if (workCount == 0 && activity != null) {
            activity.hideProgressDialog();
        }
    }

    public void setActivity(MainActivity theActivity) {
        this.activity = theActivity;
    }
}
