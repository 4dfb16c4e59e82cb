/*
 * Splash screen built on AwesomeSplash that plays the logo, path and title animations while an
 * interstitial ad loads. initSplash sets up the animations and starts the ad request with a
 * listener that shows the ad as soon as it loads, and opens CallRecorder and finishes when the ad
 * fails or is closed. animationsFinished runs when the animations end: with an ad loaded it puts
 * in an equivalent listener, and otherwise it opens CallRecorder straight away. CallRecorder is
 * therefore reached after the ad closes, after the ad fails, or when the animations end with no
 * ad.
 */
package com.belvilio.callrec;

import android.content.Intent;

import com.daimajia.androidanimations.library.Techniques;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.viksaa.sssplash.lib.activity.AwesomeSplash;
import com.viksaa.sssplash.lib.model.ConfigSplash;

public class EnterSplashActivity extends AwesomeSplash {

    private InterstitialAd mInterstitialAd;

    @Override
    public void initSplash(ConfigSplash configSplash) {

        configSplash.setBackgroundColor(R.color.app_background); //any color you want form colors.xml;
        // Durations are in milliseconds; the reveal, logo, path stroke, path fill and title
        // animations take 2, 2, 3, 4 and 3 seconds.
        configSplash.setAnimCircularRevealDuration(2000); //int ms;
        configSplash.setRevealFlagX(4);
        configSplash.setRevealFlagY(2);
        configSplash.setLogoSplash(R.mipmap.ic_launcher); //or any other drawable;
        configSplash.setAnimLogoSplashDuration(2000); //int ms;
        configSplash.setAnimLogoSplashTechnique(Techniques.Bounce);

        // Customize Path //

        configSplash.setOriginalHeight(400); //in relation to your svg (path) resource
        configSplash.setOriginalWidth(400); //in relation to your svg (path) resource
        configSplash.setAnimPathStrokeDrawingDuration(3000);
        configSplash.setPathSplashStrokeSize(3);
        configSplash.setPathSplashStrokeColor(R.color.colorAccent); //any color you want form colors.xml
        configSplash.setAnimPathFillingDuration(4000);
        configSplash.setPathSplashFillColor(R.color.fillColor); //path object filling color

        // The ad unit id comes from the interstitialad string resource.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitialad));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // The listener is set after loadAd, and onAdLoaded shows the ad at once, even while the
        // splash animations are still running.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Failure and closing both start CallRecorder and finish, so the splash does not
                // stay on the back stack.
                Intent i = new Intent(getApplicationContext(), CallRecorder.class);
                startActivity(i);
                finish();
            }

            @Override
            public void onAdClosed() {
                Intent main = new Intent(getApplicationContext(), CallRecorder.class);
                startActivity(main);
                finish();
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }
        });
        configSplash.setTitleSplash(getString(R.string.app_name));
        configSplash.setTitleTextColor(R.color.fillColor);
        configSplash.setTitleTextSize(30f); //float value
        configSplash.setAnimTitleDuration(3000);
        configSplash.setAnimTitleTechnique(Techniques.FlipInX);
    }

    @Override
    public void animationsFinished() {
        // A loaded ad gets a listener with the same actions, so closing it still opens
        // CallRecorder and finishes the splash.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Intent i = new Intent(getApplicationContext(), CallRecorder.class);
                    startActivity(i);
                    finish();
                }

                @Override
                public void onAdClosed() {
                    Intent main = new Intent(getApplicationContext(), CallRecorder.class);
                    startActivity(main);
                    finish();
                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdOpened() {

                }
            });
        } else {
            // Without a loaded ad the main screen opens at once and the splash finishes; its
            // listener is dropped, so a late ad result neither shows nor starts it again.
            mInterstitialAd.setAdListener(new AdListener() {});
            Intent main = new Intent(getApplicationContext(), CallRecorder.class);
            startActivity(main);
            finish();
        }
    }

}
