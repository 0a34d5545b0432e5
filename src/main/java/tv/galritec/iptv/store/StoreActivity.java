/*
 * Shows the store layout and puts a new AppPurchaseFragment into store_content on first creation
 * only.
 */
package tv.galritec.iptv.store;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import tv.galritec.iptv.R;
import tv.galritec.iptv.fragments.AppPurchaseFragment;

/**
 * The store: lists the products and subscriptions with AppPurchaseFragment.
 */
public class StoreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        // After recreation the fragment manager restores the fragment it already holds, so adding
        // one again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.store_content, AppPurchaseFragment.newInstance())
                    .commit();
        }
    }
}
