package gr.dorvomex.athonitetime.utils;

/**
 * Counts loads in progress: beginWork adds one, done takes one off. As with CryptoSemaphore,
 * waitUntilCompletion ends by throwing InterruptedException once nothing is pending, and callers
 * close their progress dialog in that catch.
 */
public class CountingSemaphore {
    private int workCount = 0;

    public synchronized void beginWork() {
        workCount++;
        notifyAll();
    }

    public synchronized void done() {
        if (workCount > 0) {
            workCount--;
        }
        notifyAll();
    }

    public synchronized void waitUntilCompletion() throws InterruptedException {
        while (workCount > 0) {
            wait();
        }
        throw new InterruptedException();
    }
}
