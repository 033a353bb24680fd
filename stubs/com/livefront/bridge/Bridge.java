package com.livefront.bridge;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for Bridge: hands each save and restore of an activity's or fragment's state to the
 * SavedStateHandler given at initialize (the state stays in the Bundle itself).
 */
public class Bridge {

    private static SavedStateHandler sHandler;

    public static void initialize(Context context, SavedStateHandler savedStateHandler) {
        sHandler = savedStateHandler;
    }

    public static void saveInstanceState(Object target, Bundle state) {
        sHandler.saveInstanceState(target, state);
    }

    public static void restoreInstanceState(Object target, Bundle state) {
        sHandler.restoreInstanceState(target, state);
    }
}
