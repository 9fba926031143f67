/*
 * Shows the app's preference screen and keeps each entry's summary equal to its stored value.
 * onCreate loads the preferences resource and copies the current values into the summaries, using
 * the listed defaults when nothing is stored. While the fragment is resumed it is registered as a
 * change listener, so edits to list entries update their summaries at once. onPause unregisters it
 * so a paused fragment gets no callbacks.
 */
package np.com.avinab.fea.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import java.util.HashMap;

import app.colors.AppHelper;
import np.com.softwel.swtruss2d.R;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private HashMap _$_findViewCache;

    @Override
    public void onCreate(@Nullable Bundle savedState) {
        super.onCreate(savedState);
        this.addPreferencesFromResource(R.xml.preferences);
        // findPreference returns null for a key absent from the loaded resource, and the
        // setSummary calls would then throw, so each key here must exist in that resource.
        Preference bmdDirection = this.findPreference("pref_bmd_direction");
        // The fallback string is only shown when nothing is stored yet; it does not write a
        // default value.
        bmdDirection.setSummary(AppHelper.getDefaultPreferences().getString("pref_bmd_direction", "Tension Face"));
        Preference preference = this.findPreference("pref_length_unit");
        preference.setSummary(AppHelper.getDefaultPreferences().getString("pref_length_unit", "m"));
        preference = this.findPreference("pref_displacement_unit");
        preference.setSummary(AppHelper.getDefaultPreferences().getString("pref_displacement_unit", "mm"));
        preference = this.findPreference("pref_area_unit");
        preference.setSummary(AppHelper.getDefaultPreferences().getString("pref_area_unit", "m²"));
        preference = this.findPreference("pref_e_unit");
        preference.setSummary(AppHelper.getDefaultPreferences().getString("pref_e_unit", "GPa (kN/mm²)"));
        preference = this.findPreference("pref_force_unit");
        preference.setSummary(AppHelper.getDefaultPreferences().getString("pref_force_unit", "kN"));
        preference = this.findPreference("pref_moi_unit");
        preference.setSummary(AppHelper.getDefaultPreferences().getString("pref_moi_unit", "mm⁴"));
        preference = this.findPreference("pref_unitwt_unit");
        preference.setSummary(AppHelper.getDefaultPreferences().getString("pref_unitwt_unit", "kN/m³"));
        preference = this.findPreference("pref_length_precision");
        preference.setSummary(AppHelper.getDefaultPreferences().getString("pref_length_precision", "0.000"));
        preference = this.findPreference("pref_force_precision");
        preference.setSummary(AppHelper.getDefaultPreferences().getString("pref_force_precision", "0.000"));
        preference = this.findPreference("pref_displacement_precision");
        preference.setSummary(AppHelper.getDefaultPreferences().getString("pref_displacement_precision", "0.000"));
    }

    @Override
    public void onSharedPreferenceChanged(@NotNull SharedPreferences sharedPreferences, @NotNull String key) {
        // Only list entries get their summary updated; other preference types and keys not on this
        // screen are ignored. A removed key shows an empty summary.
        Preference preference = this.findPreference(key);
        ListPreference candidate = preference instanceof ListPreference ? (ListPreference)preference : null;
        ListPreference listPreference = candidate;
        if (candidate != null) {
            listPreference.setSummary(sharedPreferences.getString(key, ""));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceScreen preferenceScreen = this.getPreferenceScreen();
        // Registering here and unregistering in onPause pairs each registration with one removal
        // across resume cycles.
        preferenceScreen.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceScreen preferenceScreen = this.getPreferenceScreen();
        preferenceScreen.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Does nothing while the cache is null; onDestroyView calls it once the view is gone.
     */
    public void clearCache() {
        HashMap cache = this._$_findViewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }
}
