/*
 * Checks the settings screen and the unit preferences read through UnitSettings. openSettings
 * takes the intent the drawer started, builds SettingsActivity from it with Robolectric, and
 * returns the settings fragment from the content container. The tests confirm that opening
 * settings leaves the force precision at "0.000". They confirm that switching the displacement
 * unit from mm to m changes how a support displacement appears in its edit dialog. They also
 * confirm that lengths scale to mm and ft and convert back.
 */
package np.com.softwel.swtruss2d;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.widget.TextView;
import app.beam.load.NodeView;
import app.beam.load.SupportHingeElement;
import app.colors.AppHelper;
import np.com.avinab.fea.ui.SettingsActivity;
import np.com.avinab.fea.ui.SettingsFragment;
import np.com.avinab.fea.ui.UnitSettings;
import np.com.avinab.fea.ui.dialog.ItemEditDialog;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends UiTestBase {

    private SettingsFragment openSettings() {
        drawer(R.id.nav_settings);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Confirms the drawer launched SettingsActivity before building it from the same intent,
        // so any extras are carried over.
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        return (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void openingSettingsKeepsThePrecision() {
        assertEquals("0.000", openSettings().findPreference("pref_force_precision").getSummary());
        // The stored value also stays "0.000" after the screen opens.
        assertEquals("0.000", AppHelper.getDefaultPreferences().getString("pref_force_precision", null));
        // The force format shows three decimals, following the "0.000" pattern.
        assertEquals("7.212", UnitSettings.INSTANCE.getForceFormat().format(7.2115));
    }

    @Test
    public void changedUnitShowsInTheDialogs() {
        model().getNodes().add(new NodeView(0, 1, -1));
        // The support displacement is stored in metres: 0.001 m.
        model().getSupports().add(new SupportHingeElement(0, 0.001, 0));

        ListPreference unit = (ListPreference) openSettings().findPreference("pref_displacement_unit");
        assertEquals("mm", unit.getSummary());
        unit.setValue("m");
        // The summary follows the new value.
        assertEquals("m", unit.getSummary());

        menu(R.id.action_add_support_disp);
        tap(1, -1);
        TextView dx = dialog(ItemEditDialog.class).requireDialog().findViewById(R.id.txtDispX);
        // Shown in metres it reads 0.001, not the 1 it would read in mm.
        assertEquals("0.001", dx.getText().toString());
    }

    @Test
    public void lengthConvertsToTheUnitAndBack() {
        AppHelper.getDefaultPreferences().edit().putString("pref_length_unit", "mm").commit();
        // With the unit set to mm, 1.2345 m scales to 1234.5, and lengthFromBase turns 1234.5 back
        // into 1.2345.
        assertEquals(1234.5, UnitSettings.INSTANCE.lengthScale(1.2345), 1e-9);
        assertEquals(1.2345, UnitSettings.INSTANCE.lengthFromBase(1234.5), 1e-12);
        AppHelper.getDefaultPreferences().edit().putString("pref_length_unit", "ft").commit();
        // The ft factor is 3.281 per metre.
        assertEquals(3.281, UnitSettings.INSTANCE.lengthScale(1.0), 1e-9);
    }
}
