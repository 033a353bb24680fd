package icepick;

import android.os.Bundle;

/**
 * Stand-in for Icepick: it saves and restores a target's @State fields. The app has none, so
 * there is nothing to store or bring back.
 */
public class Icepick {

    public static void saveInstanceState(Object target, Bundle state) {
    }

    public static void restoreInstanceState(Object target, Bundle state) {
    }
}
