/*
 * Shows the settings fragment full-screen as the activity's content.
 */
package np.com.avinab.fea.ui;

import android.app.Activity;
import android.os.Bundle;

import org.jetbrains.annotations.Nullable;

/**
 * Hosts SettingsFragment, the unit preferences that UnitSettings reads.
 */
public final class SettingsActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from saved state, so only the first creation
        // adds one.
        if (savedInstanceState == null) {
            this.getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
