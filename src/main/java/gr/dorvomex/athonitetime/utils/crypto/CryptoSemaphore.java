/*
 * Tracks pending work as a negative count: beginWork lowers it, done raises it, and the wait
 * methods block while it is below zero. When done brings it back to zero or above, an attached
 * activity hides its progress dialog.
 */
package gr.dorvomex.athonitetime.utils.crypto;

import gr.dorvomex.athonitetime.MainActivity;

public class CryptoSemaphore {
	private int workCount = 0;
	private MainActivity activity = null;

	public synchronized void beginWork() {
		workCount--;
		notify();
	}

	public synchronized void done() {
		workCount ++;
		if ((workCount >= 0) && (activity != null)) {
			activity.hideProgressDialog();
		}
		notify();
	}

	public void setActivity(MainActivity theActivity) {
		this.activity = theActivity;
	}

	public synchronized void waitUntilCompletion() throws InterruptedException{

		while (workCount < 0){
			activity.showProgressDialog();
			wait();
		}
		throw new InterruptedException();
	}

	public synchronized void waitUntilCompletionNoUI() throws InterruptedException{

		while (workCount < 0){
			wait();
		}
		throw new InterruptedException();
	}
}
