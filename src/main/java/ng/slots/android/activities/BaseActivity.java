package ng.slots.android.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens with a toolbar as their action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
