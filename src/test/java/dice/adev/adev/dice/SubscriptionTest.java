/*
 * Exercises the subscription offer, the purchase flow and the ads against the billing and ad
 * stubs, whose static state noPurchaseAndNoAd clears before each test. The offer is an AlertDialog
 * shown at launch and read through ShadowAlertDialog. Purchases answer through callbacks posted to
 * the main looper, so Launcher.settle follows each buy tap.
 */
package dice.adev.adev.dice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.appodeal.ads.Appodeal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest
{
    /**
     * Only this product ID counts as the subscription; owning any other ID leaves isSub false.
     */
    private static final String SKU = "podpis_sku_id_1";
    
    @Before
    public void noPurchaseAndNoAd()
    {
        BillingClient.owned.clear();
        BillingClient.sells = false;
        Appodeal.destroy(Appodeal.INTERSTITIAL);
        Appodeal.destroy(Appodeal.BANNER);
        // The unsubscribed launch asserts that the 512 bit is loaded, so it is cleared as well.
        Appodeal.destroy(512);
    }
    
    private static SharedPreferences subads()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences("subads", Context.MODE_PRIVATE);
    }
    
    private static MainActivity launch() throws Exception
    {
        return (MainActivity) Launcher.launch().get();
    }
    
    private static boolean musicMuted()
    {
        // The interstitial test expects this stream to be muted while an ad shows and unmuted once
        // the ad closes.
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        return audio.isStreamMute(AudioManager.STREAM_MUSIC);
    }
    
    @Test
    public void offerShowsAtStartUntilClosed() throws Exception
    {
        launch();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        // Not cancelable, so back or an outside tap cannot dismiss it.
        assertFalse(shadowOf(offer).isCancelable());
        TextView terms = offer.findViewById(R.id.terms);
        assertEquals(1, terms.getUrls().length);
        assertTrue(terms.getMovementMethod() instanceof LinkMovementMethod);
        View close = offer.findViewById(R.id.close);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertFalse(offer.isShowing());
    }
    
    @Test
    public void offerShowsOnceAndNotWhenFlagged() throws Exception
    {
        MainActivity activity = launch();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        activity.subscription();
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
        
        ShadowAlertDialog.reset();
        subads().edit().putBoolean("dontshowagain", true).commit();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
    
    @Test
    public void unpaidSubscribeChangesNothing() throws Exception
    {
        MainActivity activity = launch();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buy).performClick();
        // With sells false, any billing flow the tap starts ends in USER_CANCELED posted to the
        // main looper, which settle drains; nothing is stored or unloaded.
        Launcher.settle();
        assertFalse(activity.isSub);
        assertTrue(Appodeal.isLoaded(Appodeal.INTERSTITIAL));
        assertFalse(subads().getBoolean("dontshowagain", false));
    }
    
    @Test
    public void soldSubscriptionHidesAdsAndOffer() throws Exception
    {
        MainActivity activity = launch();
        // Set after launch, so only this flow sells; the stub then adds the product to owned and
        // reports it.
        BillingClient.sells = true;
        ViewGroup buy = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buy);
        buy.getChildAt(0).performClick();
        Launcher.settle();
        assertTrue(activity.isSub);
        assertFalse(Appodeal.isLoaded(Appodeal.INTERSTITIAL));
        assertFalse(Appodeal.isLoaded(Appodeal.BANNER));
        assertTrue(subads().getBoolean("dontshowagain", false));
        
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
    
    @Test
    public void startReconcilesOwnedSubscription() throws Exception
    {
        BillingClient.owned.add(SKU);
        MainActivity activity = launch();
        assertTrue(activity.isSub);
        assertTrue(subads().getBoolean("dontshowagain", false));
        assertEquals(0, Appodeal.bannerShown);
        
        // Calling the reset mid-test clears the stubs but not the preferences, so the true flag
        // stored above is still there at the next launch.
        noPurchaseAndNoAd();
        BillingClient.owned.add("another");
        activity = launch();
        assertFalse(activity.isSub);
        assertTrue(subads().contains("dontshowagain"));
        // With only another ID owned, the launch rewrites true to false; getBoolean returning
        // false with a default of true proves that false is stored.
        assertFalse(subads().getBoolean("dontshowagain", true));
        // Every bit of 512 | 4 | 3 = 519 must be loaded; bannerShown holds the value the app
        // passed to show.
        assertTrue(Appodeal.isLoaded(512 | Appodeal.BANNER | Appodeal.INTERSTITIAL));
        assertEquals(8, Appodeal.bannerShown);
    }
    
    @Test
    public void everyTwentyFifthRollShowsAnInterstitial() throws Exception
    {
        MainActivity activity = launch();
        View dice = activity.findViewById(R.id.diceContainer);
        // The roll at start is the first.
        for (int roll = 2; roll < 25; roll++)
        {
            dice.performClick();
        }
        // Rolls 2 to 24 took 23 taps, so nothing has muted yet. On the 25th tap below, the stub
        // calls the shown callback at once, which mutes, and posts the close, which settle runs
        // and which unmutes.
        assertFalse(musicMuted());
        dice.performClick();
        assertTrue(musicMuted());
        Launcher.settle();
        assertFalse(musicMuted());
        
        // While subscribed, these 25 taps cover a multiple of 25 if the count keeps running, so
        // isSub alone must keep the ad away.
        activity.isSub = true;
        for (int roll = 0; roll < 25; roll++)
        {
            dice.performClick();
        }
        assertFalse(musicMuted());
        
        activity.isSub = false;
        // With no callbacks set, the stub's show refuses, so no ad mutes the stream.
        Appodeal.setInterstitialCallbacks(null);
        for (int roll = 0; roll < 25; roll++)
        {
            dice.performClick();
        }
        assertFalse(musicMuted());
    }
    
    @Test
    public void resumeShowsTheBannerUnlessSubscribed() throws Exception
    {
        ActivityController<? extends Activity> controller = Launcher.launch();
        Appodeal.bannerShown = 0;
        ((MainActivity) controller.get()).isSub = true;
        controller.pause().resume();
        assertEquals(0, Appodeal.bannerShown);
        ((MainActivity) controller.get()).isSub = false;
        controller.pause().resume();
        // The stub's onResume restores only a nonzero bannerShown, so this 8 must come from the
        // app calling show itself.
        assertEquals(8, Appodeal.bannerShown);
    }
}
