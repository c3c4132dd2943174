package b.b.k;

import android.app.ActionBar;

/**
 * Stand-in for the compat action bar of an Android support library shipped under shrunk names,
 * which no registry serves. It hands on to the platform ActionBar.
 */
public class a_2 {
    private final ActionBar actionBar;

    public a_2(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** Shows the action bar. */
    public void k() {
        actionBar.show();
    }

    /** Hides the action bar. */
    public void e() {
        actionBar.hide();
    }
}
