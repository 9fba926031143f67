/*
 * Hands the application context to AppHelper when the process starts, before any activity is
 * created.
 */
package np.com.softwel.swtruss2d;

import android.app.Application;

import app.colors.AppHelper;

public final class App extends Application {

    @Override
    public void onCreate() {
        AppHelper.setAppContext(getApplicationContext());
        super.onCreate();
    }
}
