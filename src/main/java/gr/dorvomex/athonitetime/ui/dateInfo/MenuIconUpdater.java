/*
 * Sets the floating menu button's icon to a close icon while the menu is open and a calendar icon
 * otherwise, reading the menu through the listener.
 */
package gr.dorvomex.athonitetime.ui.dateInfo;

import gr.dorvomex.athonitetime.R;

    class MenuIconUpdater implements Runnable{
        final MenuToggleAnimatorListener listener;
        MenuIconUpdater(MenuToggleAnimatorListener l){
            listener = l;
        }
        @Override public void run() {
            listener.menu.getMenuIconView().setImageResource(listener.menu.isOpened()
                ? R.drawable.ic_close
                : R.drawable.ic_calendar);
        }
    }
