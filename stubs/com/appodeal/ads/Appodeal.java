// Stand-in for the ad SDK: it loads no ads from anywhere. initialize marks the types of its mask as
// loaded; a shown interstitial is closed by the user at once; a shown banner stays until destroyed.
package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Appodeal
{
    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    
    private static int loaded;
    /** The banner position that shows, 0 when none does. */
    public static int bannerShown;
    private static InterstitialCallbacks interstitialCallbacks;
    
    private Appodeal()
    {
    }
    
    public static void initialize(Activity activity, String appKey, int adTypes)
    {
        // Marks the types loaded at once, whereas the real SDK first fetches ads over the network.
        loaded |= adTypes;
    }
    
    public static boolean isLoaded(int adType)
    {
        return (loaded & adType) == adType;
    }
    
    public static boolean show(Activity activity, int adType)
    {
        if (adType == INTERSTITIAL)
        {
            // With no callbacks set, nothing shows here, unlike the real SDK.
            if (!isLoaded(INTERSTITIAL) || interstitialCallbacks == null)
            {
                return false;
            }
            final InterstitialCallbacks callbacks = interstitialCallbacks;
            callbacks.onInterstitialShown();
            new Handler(Looper.getMainLooper()).post(callbacks::onInterstitialClosed);
            return true;
        }
        if (!isLoaded(BANNER))
        {
            return false;
        }
        bannerShown = adType;
        return true;
    }
    
    public static void onResume(Activity activity, int adType)
    {
        if (bannerShown != 0)
        {
            show(activity, bannerShown);
        }
    }
    
    public static void destroy(int adType)
    {
        loaded &= ~adType;
        if (adType == BANNER)
        {
            bannerShown = 0;
        }
    }
    
    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks)
    {
        interstitialCallbacks = callbacks;
    }
    
    public static void disableLocationPermissionCheck()
    {
    }
    
    public static void disableWriteExternalStoragePermissionCheck()
    {
    }
    
    public static void muteVideosIfCallsMuted(boolean mute)
    {
    }
}
