/*
 * Activity that inflates activity_alert in onCreate, then hands itself to Lalert.show in
 * onPostCreate, once creation of the activity has finished.
 */
package tv.galritec.iptv;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import tv.galritec.iptv.ui.dialog.Lalert;

public class AlertActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Lalert.show( this );
    }
}
