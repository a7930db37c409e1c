/*
 * Ties the side-menu panel's visibility to the toolbar icon's state. Opening fades the panel in
 * and turns the icon to an arrow; closing hides the panel at once and turns the icon back. The
 * icon state is the only record of whether the menu is open. init must run first, and it links
 * this helper into the MaterialMenuIconToolbar so that a restored state also shows or hides the
 * panel.
 */
package other.extras.toolbar;

import android.view.View;

import com.jalnotia.englishpronunciation.R;

import mivavo.lib.materialdesign.menu.MaterialMenuDrawable.IconState;

/**
 * Opens and closes the side-menu panel (R.id.menu) and keeps the toolbar's menu icon in step: a
 * burger while the panel is closed, an arrow while it is open.
 */
public class BaseActivityHelper {
    private static final long FADE_DURATION = 200;

    private View menu;
    private MaterialMenuIconToolbar materialMenu;

    public void init(View rootView, MaterialMenuIconToolbar materialMenu) {
        this.menu = rootView.findViewById(R.id.menu);
        this.materialMenu = materialMenu;
        // This back-link is what lets syncState call applyState.
        materialMenu.helper = this;
    }

    public IconState getState() {
        return materialMenu.getState();
    }

    /**
     * state is the current state as getState gives it: BURGER opens the menu, ARROW closes it.
     */
    public void changeStatus(IconState state) {
        if (state == IconState.BURGER) {
            openMenu();
        } else {
            closeMenu();
        }
    }

    public boolean isOpen() {
        return getState() == IconState.ARROW;
    }

    public void closeMenu() {
        materialMenu.setState(IconState.BURGER);
        if (menu != null) {
            // A fade still running is cancelled and alpha reset to 1, so an open quickly followed
            // by a close leaves the panel fully opaque for the next time.
            menu.animate().cancel();
            menu.setAlpha(1f);
            menu.setVisibility(View.GONE);
        }
    }

    private void openMenu() {
        materialMenu.setState(IconState.ARROW);
        if (menu != null) {
            menu.setVisibility(View.VISIBLE);
            // Starts from transparent so that each opening fades in fully.
            menu.setAlpha(0f);
            menu.animate().alpha(1f).setDuration(FADE_DURATION).start();
        }
    }

    /**
     * Shows or hides the panel at once to match a restored icon state.
     */
    void applyState(IconState state) {
        if (menu != null) {
            menu.animate().cancel();
            menu.setAlpha(1f);
            menu.setVisibility(state == IconState.ARROW ? View.VISIBLE : View.GONE);
        }
    }
}
