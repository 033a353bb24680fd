package gr.dorvomex.athonitetime.ui;

import android.animation.ValueAnimator;
import android.app.Activity;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Turns the toolbar's hamburger icon into a back arrow and back again by animating the progress
 * of the toggle's DrawerArrowDrawable (0 is the menu icon, 1 the arrow).
 *
 * While the arrow is shown the drawer indicator is disabled, so a tap on the icon goes to the
 * toggle's toolbar navigation listener instead of opening the drawer, and the drawer is locked
 * closed so it cannot be swiped open. The caller unlocks it again after animateToMenu.
 */
public class ActionBarDrawerToggleAnimator {

    private final DrawerLayout drawerLayout;
    private final ActionBarDrawerToggle toggle;
    private final long duration;
    private ValueAnimator animator = null;

    public ActionBarDrawerToggleAnimator(Activity activity, DrawerLayout drawerLayout, ActionBarDrawerToggle toggle) {
        this.drawerLayout = drawerLayout;
        this.toggle = toggle;
        this.duration = activity.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        // The same drawable is shown whether the indicator is enabled or not, so switching it off
        // keeps the arrow on screen.
        toggle.setHomeAsUpIndicator(toggle.getDrawerArrowDrawable());
    }

    public void animateToBackArrow() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        toggle.setDrawerIndicatorEnabled(false);
        animateTo(1f);
    }

    public void animateToMenu() {
        toggle.setDrawerIndicatorEnabled(true);
        animateTo(0f);
    }

    /**
     * Starts from the current progress, so reversing half way does not jump.
     */
    private void animateTo(float end) {
        final DrawerArrowDrawable arrow = toggle.getDrawerArrowDrawable();
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(arrow.getProgress(), end);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                arrow.setProgress((Float) valueAnimator.getAnimatedValue());
            }
        });
        animator.start();
    }
}
