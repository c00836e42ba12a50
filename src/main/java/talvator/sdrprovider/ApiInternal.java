/*
 * Source-retained marker for fields, methods and constructors; the compiler drops it, so it is
 * absent at runtime.
 */
package talvator.sdrprovider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface ApiInternal {
}
