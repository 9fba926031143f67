/*
 * Supplies ConfirmDialogFragment's default negative dismiss condition: one shared zero-argument
 * Kotlin function, created in the static initializer, whose invoke always returns true, so the
 * dialog closes.
 */
package np.com.softwel.swtruss2d;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NegativeAlwaysTrue extends Lambda<Boolean> implements Function0<Boolean> {

   public static final NegativeAlwaysTrue INSTANCE;
   @Override
   public Boolean invoke(){
      return evaluate();
   }
   public final boolean evaluate(){
      return true;
   }

   NegativeAlwaysTrue() {
      super(0);
   }

   static  {
      NegativeAlwaysTrue instance = new NegativeAlwaysTrue();
      INSTANCE = instance;
   }
}
