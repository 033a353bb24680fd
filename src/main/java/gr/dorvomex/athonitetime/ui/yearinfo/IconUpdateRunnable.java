/*
 * Sets the floating menu's icon image to a close image while the menu is open and to a calendar
 * image otherwise, reading the menu from its listener.
 */
package gr.dorvomex.athonitetime.ui.yearinfo;

import gr.dorvomex.athonitetime.R;

class IconUpdateRunnable implements Runnable {
    final MenuIconAnimationListener listener;

    IconUpdateRunnable(MenuIconAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.menu.getMenuIconView().setImageResource(listener.menu.isOpened() ? R.drawable.ic_close : R.drawable.ic_calendar);
    }
}
