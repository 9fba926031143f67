package app.colors;

import np.com.softwel.swtruss2d.R;

/** The preferences XML that SettingsFragment shows. */
public final class StyleRes {
    public static final int styleId = R.xml.preferences;
}
