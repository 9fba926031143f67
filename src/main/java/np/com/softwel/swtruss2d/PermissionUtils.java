/*
 * Checks and requests WRITE_EXTERNAL_STORAGE for an activity, and exposes the request code to pass
 * along.
 */
package np.com.softwel.swtruss2d;

import android.app.Activity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.jetbrains.annotations.NotNull;

public final class PermissionUtils {
   private static final int REQUEST_CODE = 56851;

   /**
    * Returns true only when the permission is already granted; otherwise it starts the system
    * prompt and returns false, and the outcome arrives later in the activity's
    * onRequestPermissionsResult with the same requestCode.
    */
   public static final boolean requestStoragePermission(@NotNull Activity activity, int requestCode) {
      if(hasStoragePermission(activity)) {
         return true;
      } else {
         ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
         return false;
      }
   }

   public static final boolean hasStoragePermission(@NotNull Activity activity) {
      return ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
   }

   public static final int getRequestCode() {
      return REQUEST_CODE;
   }
}
