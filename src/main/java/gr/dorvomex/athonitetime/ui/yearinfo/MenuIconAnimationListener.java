/*
 * Changes the menu icon image partway through the icon's regrow animation by posting an
 * IconUpdateRunnable 100 ms after that animation starts, while the icon is still small.
 */
package gr.dorvomex.athonitetime.ui.yearinfo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;

import com.github.clans.fab.FloatingActionMenu;

class MenuIconAnimationListener extends AnimatorListenerAdapter {
    final FloatingActionMenu menu;

    MenuIconAnimationListener(YearInfoFragment fragment, FloatingActionMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The Handler binds to the looper of the thread running the animator callback, so the
        // image change runs on that thread after the delay.
        new Handler().postDelayed(new IconUpdateRunnable(this), 100);
    }
}
