package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the Android support library's NonNull annotation: marks a value that is never
 * null; documentation only.
 */
@Retention(RetentionPolicy.CLASS)
public @interface NonNull {
}
