/*
 * Supplies ConfirmDialogFragment's default positive dismiss condition: one shared zero-argument
 * Kotlin function, created in the static initializer, whose invoke always returns true, so the
 * dialog closes.
 */
package np.com.softwel.swtruss2d;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PositiveAlwaysTrue extends Lambda<Boolean> implements Function0<Boolean> {

   public static final PositiveAlwaysTrue INSTANCE;
   @Override
   public Boolean invoke(){
      return evaluate();
   }
   public final boolean evaluate(){
      return true;
   }

   PositiveAlwaysTrue() {
      super(0);
   }

   static  {
      PositiveAlwaysTrue instance = new PositiveAlwaysTrue();
      INSTANCE = instance;
   }
}
