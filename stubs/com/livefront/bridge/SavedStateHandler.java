package com.livefront.bridge;

import android.os.Bundle;

/**
 * Stand-in for Bridge's SavedStateHandler: what saves a target's state into a Bundle and restores
 * it from one.
 */
public interface SavedStateHandler {

    void saveInstanceState(Object target, Bundle state);

    void restoreInstanceState(Object target, Bundle state);
}
