package ir.bravito.sanseakhar.activity;

import android.app.Activity;

/** Placeholder for the launcher (issue 5); replaced at merge. */
public class MainActivity extends Activity {
}
