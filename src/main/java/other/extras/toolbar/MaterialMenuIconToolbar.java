/*
 * Wraps a MaterialMenuDrawable and sets it as a Toolbar's navigation icon, finding the toolbar by
 * the id a subclass supplies. Attaching is tried at construction and again on each setState and
 * syncState, because the toolbar may not be findable when this object is built. The icon state is
 * saved as the enum name in the activity's bundle and restored without animation. Restoring also
 * shows or hides the side-menu panel when a BaseActivityHelper has linked itself.
 */
package other.extras.toolbar;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import mivavo.lib.materialdesign.menu.MaterialMenuDrawable;
import mivavo.lib.materialdesign.menu.MaterialMenuDrawable.IconState;

/**
 * Puts a MaterialMenuDrawable on the activity's Toolbar (the one getToolbarViewId names) as its
 * navigation icon, and keeps the icon's state across recreation.
 */
public abstract class MaterialMenuIconToolbar {
    private static final String STATE_KEY = "material_menu_icon_state";

    private final Activity activity;
    private final MaterialMenuDrawable drawable;
    private boolean attached = false;
    // The side menu this icon belongs to, set by BaseActivityHelper.init, so a restored state
    // also restores the panel.
    BaseActivityHelper helper;

    public MaterialMenuIconToolbar(Activity activity, int color, MaterialMenuDrawable.Stroke stroke) {
        this.activity = activity;
        this.drawable = new MaterialMenuDrawable(activity, color, stroke);
        // getToolbarViewId is called here during construction, before any subclass field
        // initialisers have run.
        attach();
    }

    public abstract int getToolbarViewId();

    /**
     * Sets the drawable on the toolbar once the toolbar can be found; later calls retry until it
     * is.
     */
    private void attach() {
        if (attached) {
            return;
        }
        // A null result leaves attached false, so a later call tries again.
        Toolbar toolbar = activity.findViewById(getToolbarViewId());
        if (toolbar != null) {
            toolbar.setNavigationIcon(drawable);
            attached = true;
        }
    }

    public void setNeverDrawTouch(boolean neverDrawTouch) {
        drawable.setNeverDrawTouch(neverDrawTouch);
    }

    public void setColor(int color) {
        drawable.setColor(color);
    }

    public IconState getState() {
        return drawable.getIconState();
    }

    /**
     * Turns the icon to the state with a short animation.
     */
    public void setState(IconState state) {
        attach();
        drawable.animateIconState(state);
    }

    /**
     * Restores the state saved by onSaveInstanceState; with no bundle (or no saved state) the
     * current state stays.
     */
    public void syncState(Bundle savedInstanceState) {
        attach();
        if (savedInstanceState == null) {
            return;
        }
        String saved = savedInstanceState.getString(STATE_KEY);
        if (saved == null) {
            return;
        }
        // valueOf throws on a name that is not an IconState constant; the only names expected are
        // those written by onSaveInstanceState.
        IconState state = IconState.valueOf(saved);
        // Set without animation, so the icon shows the restored state from its first frame.
        drawable.setIconState(state);
        if (helper != null) {
            helper.applyState(state);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Saved as the enum name, which syncState turns back into the state with valueOf.
        outState.putString(STATE_KEY, drawable.getIconState().name());
    }
}
