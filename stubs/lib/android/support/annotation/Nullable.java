package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the Android support library's Nullable annotation: marks a value that may be
 * null; documentation only.
 */
@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}
