/*
 * Loads one full-screen interstitial ad when constructed and shows it on request, reporting back
 * through AdCloseListener. The show_ads preference gates everything: when it is false, no ad is
 * requested and showInterstitialAd calls onAdClosed at once. The load callback sets
 * mInterstitialAd and the dismissal callback clears it, and loading happens only in the
 * constructor, so each instance shows at most one ad. When no ad is ready, onAdClosed comes
 * straight away; otherwise it comes when the shown ad is dismissed.
 */
package wifi.control.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import wifi.control.R;
import wifi.control.activity.DiscoveryActivity;

public class InterstitialAdManager {

    /**
     * Null until the load callback delivers an ad, and again after a failed load or a dismissal.
     * showInterstitialAd reads null as nothing to show.
     */
    private InterstitialAd mInterstitialAd;
    private Handler mHandler;
    private Activity mContext;
    private AdCloseListener mListener;
    private RewardedAdListener mRewardedListener;
    private SharedPreferences mPrefs;

    public InterstitialAdManager(Activity context, final SharedPreferences prefs, int unitId, AdCloseListener listener, RewardedAdListener rewardedAdListener) {
        mPrefs = prefs;
        // The close listener is needed even when ads are disabled
        mListener = listener;
        // Returning here leaves mContext, mHandler and mRewardedListener null, and since no ad is
        // requested mInterstitialAd stays null too.
        if (!adsEnabled()) {
            Log.i("InterstitialAd", "ads disabled");
            return;
        }
        mHandler = new Handler(Looper.getMainLooper());
        mRewardedListener = rewardedAdListener;
        mContext = context;
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();

        // unitId is a string resource id; the ad unit text is read from resources here.
        InterstitialAd.load(context, context.getString(unitId), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i("InterstitialAd", "onAdLoaded");
                        _unmuteSound();
                        // The ad is shown once: on its close the sound comes back, the ad is
                        // dropped and the caller goes on.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                mInterstitialAd = null;
                                _unmuteSound();
                                mListener.onAdClosed();
                            }
                        });



                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d("InterstitialAd", loadAdError.toString());
                        // With the reference cleared, showInterstitialAd takes its no-ad branch
                        // and calls onAdClosed straight away.
                        mInterstitialAd = null;
                    }
                });
    }

    public interface AdCloseListener {
        void onAdClosed();
    }

    public interface RewardedAdListener {
        void onRewarded();

        void onAdLoaded();
    }

    /**
     * A missing key counts as true, so ads stay on until the preference is written as false.
     */
    public boolean adsEnabled() {
        return mPrefs.getBoolean("show_ads", true);
    }

    public void showRewardedAd() {
        adsEnabled();
    }

    /**
     * If ads are off, no ad is loaded or the activity is finishing, onAdClosed runs at once. For
     * DiscoveryActivity the ad is shown immediately on mContext. Any other activity first gets a
     * splash overlay.
     */
    public void showInterstitialAd(Activity activity) {
        if (!adsEnabled()) {
            mListener.onAdClosed();
            return;
        }
        // A finishing activity is treated like having no ad; the loaded ad is kept for a later
        // call.
        if (mInterstitialAd != null && !activity.isFinishing()) {
            if (activity instanceof DiscoveryActivity) {
                _muteSound();
                mInterstitialAd.show(mContext);
            } else {
                showInterstitialWithSplash(activity);
            }
        } else {
            mListener.onAdClosed();
        }
    }

    /**
     * Adds the reconnect layout full-screen over the activity's content. After 700 ms it mutes the
     * sound and shows the ad, then hides the overlay 1000 ms later, 1.7 s after it appeared. The
     * overlay is set to GONE, not removed from the view hierarchy.
     */
    private void showInterstitialWithSplash(Activity activity) {
        final View splashAd = LayoutInflater.from(activity).inflate(R.layout.activity_reconnect, null);
        activity.addContentView(splashAd, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        splashAd.postDelayed(new Runnable() {
            @Override
            public void run() {
                splashAd.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        splashAd.setVisibility(View.GONE);
                    }
                }, 1000);
                _muteSound();
                mInterstitialAd.show(activity);
            }
        }, 700);


    }

    /**
     * Uses adjustStreamVolume with ADJUST_UNMUTE from API 23 (M) on, and setStreamMute(false)
     * before that. It needs mContext, which is only set on the ads-enabled path where all callers
     * run.
     */
    private void _unmuteSound() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
    }

    /**
     * Mirror of _unmuteSound for the music stream, called right before each show call.
     */
    private void _muteSound() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
    }

}
