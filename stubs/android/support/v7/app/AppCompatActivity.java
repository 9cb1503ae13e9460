// Stand-in for appcompat-v7's AppCompatActivity, which is served only as an AAR that needs its own
// resources linked in. AMBrowser uses nothing of it beyond Activity.
package android.support.v7.app;

import android.app.Activity;

/**
 * The body is empty, so appcompat's own members such as getSupportActionBar are absent here.
 */
public class AppCompatActivity extends Activity {
}
