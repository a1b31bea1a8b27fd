/*
 * Hosts the customization screen in a single content container, choosing an ad-free fragment with
 * a hidden action bar when ads are removed, and ApplyKeyboardFragment otherwise.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.supercolor.ads.AdConfig;

public class CustomizationActivity extends AppCompatActivity {


   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_simple);
      // The fragment is added only on first creation; after recreation the fragment manager
      // restores it, so adding again would stack a duplicate.
      if(savedInstanceState == null) {
         FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
         transaction.add(R.id.activity_simple_content, createContentFragment());
         transaction.commit();
      }
   }

   @Override
   public boolean onSupportNavigateUp() {
      // Up navigation behaves like the back button.
      super.onBackPressed();
      return true;
   }

   private Fragment createContentFragment() {
      if (AdConfig.getInstance().adsRemoved) {
         ActionBar ab = getSupportActionBar();
         if (ab != null) ab.hide();
         return new ApplyKeyboardNoAdsFragment();
      }
      return new ApplyKeyboardFragment();
   }
}
