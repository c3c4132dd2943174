package b.b.k;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Stand-in for the compat activity of an Android support library shipped under shrunk names,
 * which no registry serves. It hands on to the platform Activity and its ActionBar.
 */
public class h extends Activity {

    /** The action bar, or null when the window has none. */
    public a_2 q() {
        ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new a_2(actionBar);
    }
}
