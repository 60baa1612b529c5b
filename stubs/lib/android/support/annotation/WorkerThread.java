package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the Android support library's WorkerThread annotation: marks a method meant to run
 * off the main thread; documentation only.
 */
@Retention(RetentionPolicy.CLASS)
public @interface WorkerThread {
}
