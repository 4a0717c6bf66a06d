/*
 * Wraps the base context of each activity extending this class with Calligraphy's context wrapper
 * before the superclass receives it.
 */
package ir.bravito.sanseakhar.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }
}
