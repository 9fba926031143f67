/*
 * Kotlin function object that tests whether a singularity-function term has zero magnitude; solve
 * passes it to removeAll to strip such terms.
 */
package truss.solver;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class ZeroValuePredicate extends Lambda implements Function1 {
   public static final ZeroValuePredicate INSTANCE = new ZeroValuePredicate();

   @Override
   public Object invoke(Object function) {
      // An element that is not a SingularityFunction throws ClassCastException here.
      return isZero((SingularityFunction) function);
   }

   public final boolean isZero(@NotNull SingularityFunction function) {
      return function.getMagnitude() == 0.0;
   }

   ZeroValuePredicate() {
      super(1);
   }
}
