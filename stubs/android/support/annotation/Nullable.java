/*
 * Stand-in for the Android support library (not served by the registries here), built on the
 * platform's own classes: the annotation that marks a parameter that may be null.
 */
package android.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}
