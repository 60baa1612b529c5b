package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the Android support library's AppCompatActivity: a support fragment activity with
 * no compat action bar; the callers only use the framework activity's own members.
 */
public class AppCompatActivity extends FragmentActivity {
}
