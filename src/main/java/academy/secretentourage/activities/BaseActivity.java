package academy.secretentourage.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Common superclass of every activity but sign-in.
 */
public class BaseActivity extends AppCompatActivity {

}
