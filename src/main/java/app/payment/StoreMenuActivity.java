/*
 * Hosts NearbyStoreFragment in R.id.container, seeded from the intent's "store_id" extra. It also
 * decides whether back closes the whole activity or returns to the previous fragment.
 */
package app.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import tw.com.quavazo.android.pi.R;

public class StoreMenuActivity extends BaseActivity {
    private String storeId;
    private NearbyStoreFragment storeFragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        this.setContentView(R.layout.activity_nearby_store_main);
        this.setTitle("點餐");
        this.setupToolbar();

        storeId = getIntent().getStringExtra("store_id");
        // A missing extra gives null, and "".equals(null) is false, so null takes this branch and
        // newInstance(null) is called. An empty string takes the else branch and also passes null.
        // Only a non-empty id reaches the fragment.
        if (!"".equals(storeId)) {
            this.storeFragment = NearbyStoreFragment.newInstance(storeId);
            storeId = "";
        } else {
            this.storeFragment = NearbyStoreFragment.newInstance(null);
        }
        // bundle is null only on first creation. After recreation the fragment manager restores
        // the fragment itself, so adding it again would stack a second copy.
        if (bundle == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, storeFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);

        // On the success, result and transaction-detail screens, back closes the activity instead
        // of returning to the previous fragment.
        if (currentFragment instanceof PaySuccessFragment || currentFragment instanceof ResultFragment || currentFragment instanceof TransactionDetailFragment3) {
            finish();

        } else if (currentFragment instanceof TransactionPayFragment && !StringCache.get("24h_wall_product_id").isEmpty()) {
            finish();

        } else {
            // Sets the slide-right animation before the default back handling pops the fragment or
            // finishes.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            super.onBackPressed();
        }
    }
}
