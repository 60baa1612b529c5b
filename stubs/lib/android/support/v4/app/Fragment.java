package android.support.v4.app;

/**
 * Stand-in for the Android support library's Fragment: the framework's own fragment, which already
 * has every member the callers use.
 */
public class Fragment extends android.app.Fragment {
}
