package gr.dorvomex.athonitetime.ui.dateInfo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;

import com.github.clans.fab.FloatingActionMenu;

/**
   * Listens to fab menu toggle animation in order to update the menu button icon accordingly
   */
    class MenuToggleAnimatorListener extends AnimatorListenerAdapter {
        final FloatingActionMenu menu;

        MenuToggleAnimatorListener(DateInfoFragment thisFragment, FloatingActionMenu menu) {
            this.menu = menu;
        }

        /**
         * Fires when the grow phase starts, 50 ms into the toggle. The icon swap therefore lands
         * at 150 ms, while the icon is still growing.
         */
        @Override public void onAnimationStart(Animator animation) {
            // Change the menu icon 100ms after the animation starts
            new Handler().postDelayed(new MenuIconUpdater(this), 100);
        }

    }
