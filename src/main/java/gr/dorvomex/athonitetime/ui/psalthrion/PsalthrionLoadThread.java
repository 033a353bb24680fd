/*
 * Waits, off the UI thread, until the decryptor reports completion, then posts
 * ShowPsalthrionRunnable to the UI thread with itself, carrying the adapter and the chosen entry.
 * If the wait is interrupted, it is ignored and display goes ahead.
 */
package gr.dorvomex.athonitetime.ui.psalthrion;

import gr.dorvomex.athonitetime.MyApplication;

class PsalthrionLoadThread extends Thread {
    final PsalthrionAdapter adapter;
    final PsalthrionDataObject dataObject;

    PsalthrionLoadThread(PsalthrionAdapter adapter2, PsalthrionDataObject dataObject2) {
        adapter = adapter2;
        dataObject = dataObject2;
    }

    @Override
    public void run() {
        if (!MyApplication.getMyCryptography().getDecryptorStatus())
            try {
                MyApplication.getMyCryptography().getSemaphore().waitUntilCompletion();
            } catch (InterruptedException e) {
            }

        adapter.mainActivity.runOnUiThread(new ShowPsalthrionRunnable(this));
    }

}
