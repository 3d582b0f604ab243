/*
 * Shows the start screen in light mode, with a banner ad and a Play Now label that fades in after
 * three seconds and opens MainActivity when tapped.
 */
package com.zallelix.onlinetictactoe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;

public class SplashScreenActivity extends AppCompatActivity {

    private TextView playNow;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //disabling dark mode
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);



        setContentView(R.layout.activity_splash_screen);
        playNow = findViewById(R.id.playNow);


        // The ads SDK is initialised before the banner is built and loaded.
        AudienceNetworkAds.initialize(this);

        adView = new AdView(this, getString(R.string.splash_banner_id), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.splash_banner_container);
        adContainer.addView(adView);
        adView.loadAd();



        // The label starts fully transparent and fades in over one second after a three-second
        // delay. During the delay it is invisible but can still be tapped.
        playNow.setAlpha(0.0f);
        playNow.animate().translationY(playNow.getHeight()).alpha(1.0f).setStartDelay(3000).setDuration(1000);

        playNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is not finished, so pressing back on MainActivity returns here.
                startActivity(new Intent(SplashScreenActivity.this,MainActivity.class));
            }
        });


    }



    @Override
    protected void onDestroy() {

        // Releases the banner ad together with the activity.
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }
}
