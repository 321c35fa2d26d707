/*
 * Checks when the app opens the rating screen and what that screen does, using the apprater
 * preferences the app carries between launches. launch returns the first activity the new
 * MainActivity started, so ratingScreen launches twice and builds RatingActivity from the intent
 * of the second launch. pick taps a grade at the centre of that grade's fifth of the rating view.
 * Robolectric gives each test a fresh application, so preferences start empty.
 */
package dice.adev.adev.dice;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatingTest
{
    private static SharedPreferences apprater()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }
    
    /**
     * Launches the app and returns what it started besides itself, null for nothing.
     */
    private static Intent launch() throws Exception
    {
        return shadowOf(Launcher.launch().get()).getNextStartedActivity();
    }
    
    private static ActivityController<RatingActivity> ratingScreen() throws Exception
    {
        launch();
        // Passing the intent on gives RatingActivity the extras the app put in it.
        return Robolectric.buildActivity(RatingActivity.class, launch()).setup();
    }
    
    private static void pick(RatingActivity activity, int grade)
    {
        View ratingView = activity.findViewById(R.id.ratingView);
        // With a width of 500, grade 1 gives x = 50 and grade 5 gives x = 450.
        float x = ratingView.getWidth() * (grade - 0.5f) / 5;
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, with no UP, so a pick must register on the down event alone; a
        // view of width 0 would put every tap at x = 0.
        ratingView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
    }
    
    private static int color(int id)
    {
        return RuntimeEnvironment.getApplication().getColor(id);
    }
    
    @Test
    public void ratingOpensOnSecondLaunchThenDaily() throws Exception
    {
        // The first launch opens nothing, the second opens rating, a third on the same day opens
        // nothing, and a backdated last show makes the fourth open it.
        assertNull(launch());
        assertEquals(RatingActivity.class.getName(), launch().getComponent().getClassName());
        assertNull(launch());
        // 25 hours is 90,000,000 ms, more than a day ago; commit writes at once, so the next
        // launch reads the new value.
        apprater().edit().putLong("last_show_dialod", System.currentTimeMillis() - 25 * 60 * 60 * 1000L).commit();
        assertEquals(RatingActivity.class.getName(), launch().getComponent().getClassName());
    }
    
    @Test
    public void ratingNeverOpensOnceSubmitted() throws Exception
    {
        // Stored before the first launch, so even the second launch, which would otherwise open
        // rating, starts nothing.
        apprater().edit().putBoolean("dontshowagain", true).commit();
        assertNull(launch());
        assertNull(launch());
    }
    
    @Test
    public void pickSetsStatusBarAndEnablesSubmit() throws Exception
    {
        RatingActivity activity = ratingScreen().get();
        assertFalse(activity.submitButton.isEnabled());
        // Each grade maps to a status bar color: 1 is deep orange, 2 is orange and 4 is amber.
        pick(activity, 1);
        assertTrue(activity.submitButton.isEnabled());
        assertEquals(color(R.color.colorDeepOrange), activity.getWindow().getStatusBarColor());
        pick(activity, 2);
        assertEquals(color(R.color.colorOrange), activity.getWindow().getStatusBarColor());
        pick(activity, 4);
        assertEquals(color(R.color.colorAmber), activity.getWindow().getStatusBarColor());
    }
    
    @Test
    public void submitFiveOpensTheStore() throws Exception
    {
        RatingActivity activity = ratingScreen().get();
        pick(activity, 5);
        activity.submitButton.performClick();
        // Robolectric does not check resolution by default, so the market intent is recorded as
        // started even though no store app is installed.
        assertEquals("market://details?id=dice.adev.adev.dice",
            shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(apprater().getBoolean("dontshowagain", false));
        assertTrue(activity.isFinishing());
    }
    
    @Test
    public void submitFiveWithoutAStoreAppOpensTheWeb() throws Exception
    {
        RatingActivity activity = ratingScreen().get();
        // Now startActivity throws ActivityNotFoundException for intents that nothing resolves, so
        // the market intent fails and the app must fall back.
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter needs the default category, which implicit startActivity requires, for the
        // fake browser to resolve the http intent.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        pick(activity, 5);
        activity.submitButton.performClick();
        assertEquals("http://play.google.com/store/apps/details?id=dice.adev.adev.dice",
            shadowOf(activity).getNextStartedActivity().getDataString());
    }
    
    @Test
    public void submitLowerClosesWithoutStore() throws Exception
    {
        RatingActivity activity = ratingScreen().get();
        pick(activity, 3);
        activity.submitButton.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(apprater().getBoolean("dontshowagain", false));
        assertTrue(activity.isFinishing());
    }
    
    @Test
    public void skipReturnsWithoutStoring() throws Exception
    {
        RatingActivity activity = ratingScreen().get();
        activity.skipButton.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // contains rather than getBoolean: skip must leave the key absent, not store false.
        assertFalse(apprater().contains("dontshowagain"));
    }
    
    @Test
    public void pickedGradeIsSaved() throws Exception
    {
        ActivityController<RatingActivity> controller = ratingScreen();
        pick(controller.get(), 4);
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        assertEquals(4, state.getInt("rating"));
    }
}
