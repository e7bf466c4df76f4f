/*
 * Offers Kotlin's Result helpers to Java. A failure is wrapped as Result.Failure, and
 * throwOnFailure rethrows the wrapped exception, checked or not, while any other value passes
 * through untouched.
 */
package unnamed;

import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;

public abstract class ResultKt {
   public static final Object createFailure(Throwable exception) {
      Intrinsics.checkNotNullParameter(exception, "exception");
      return new Result.Failure(exception);
   }

   public static final void throwOnFailure(Object result) {
      if (result instanceof Result.Failure) {
         throw sneakyThrow(((Result.Failure) result).exception);
      }
   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
