/*
 * Shows the rating screen that MainActivity.appRater opens. Each rating change recolours the
 * status bar, updates the emotion face and the gradient background, and enables the submit button.
 * Submit opens the store listing only for ratings above 4. It then stores dontshowagain in the
 * shared "apprater" preferences, after which appRater returns early, and closes the screen; skip
 * goes back to MainActivity without storing anything.
 */
package dice.adev.adev.dice;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.dm.emotionrating.library.EmotionView;
import com.dm.emotionrating.library.GradientBackgroundView;
import com.dm.emotionrating.library.RatingView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class RatingActivity extends AppCompatActivity
{
    /**
     * Static, but set from the running package in every onCreate before the submit listener reads
     * it.
     */
    private static String APP_PNAME;
    private static String APP_TITLE;
    private final String IS_DEFAULT_THEME = "is_default_theme";
    private final String RATING = "rating";
    RatingView ratingView;
    EmotionView emotionView;
    GradientBackgroundView gradientBackgroundView;
    Button submitButton;
    Button skipButton;
    
    
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        APP_PNAME = getPackageName();
        APP_TITLE = getResources().getString(R.string.app_name);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        getSupportActionBar().hide();
        ratingView = findViewById(R.id.ratingView);
        emotionView = findViewById(R.id.emotionView);
        gradientBackgroundView = findViewById(R.id.gradientBackgroundView);
        submitButton = findViewById(R.id.submitButton);
        skipButton = findViewById(R.id.skipButton);
        
        ratingView.getCurrentRating();
        ratingView.getCurrentRating();
        
        // The same preference file appRater reads; the dontshowagain key written on submit is the
        // first thing appRater checks.
        final SharedPreferences prefs = getSharedPreferences("apprater", Context.MODE_PRIVATE);
        final Intent i = new Intent(this, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings back the existing MainActivity instance and
        // finishes this screen above it, instead of starting a second main screen.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final SharedPreferences.Editor editor = prefs.edit();
        
        // The starting status bar colour is the same orange used for rating 2. Setting the status
        // bar colour needs API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // change the status bar color
            window.setStatusBarColor(this.getResources().getColor(R.color.colorOrange));
        }
        
        
        // The library's callback is a Kotlin function type, so the Java code implements Function2
        // and returns null for Unit.
        ratingView.setRatingChangeListener(new Function2<Integer, Integer, Unit>()
        {
            @Override
            public Unit invoke(final Integer currentRating, final Integer previousRating)
            {
                // The status bar color follows currentRating: 1 gives deep orange, 2 gives
                // orange, anything else gives amber.
                switch (currentRating)
                {
                    case 1:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            Window window = RatingActivity.this.getWindow();
                            
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            
                            // change the status bar color
                            window.setStatusBarColor(RatingActivity.this.getResources().getColor(R.color.colorDeepOrange));
                        }
                        break;
                    case 2:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            Window window = RatingActivity.this.getWindow();
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            
                            // change the status bar color
                            window.setStatusBarColor(RatingActivity.this.getResources().getColor(R.color.colorOrange));
                        }
                        break;
                    default:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            Window window = RatingActivity.this.getWindow();
                            
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            
                            // change the status bar color
                            window.setStatusBarColor(RatingActivity.this.getResources().getColor(R.color.colorAmber));
                        }
                        break;
                }
                
                emotionView.setRating(currentRating, previousRating);
                gradientBackgroundView.changeBackground(currentRating, previousRating);
                // Submit is enabled after any rating change.
                submitButton.setEnabled(true);
                return null;
            }
        });
        
        
        // Leaves dontshowagain untouched, so appRater can show this screen again on a later launch
        // once its daily window has passed.
        skipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                startActivity(i);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                Uri uri;
                
                
                // Only a rating above 4 leads to the store listing; lower ratings only record
                // dontshowagain and close the screen.
                if (ratingView.getCurrentRating() > 4)
                {
                    try
                    {
                        uri = Uri.parse("market://details?id=" + APP_PNAME);
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(goToMarket);
                        
                    } catch (ActivityNotFoundException e)
                    {
                        e.getMessage();
                        startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + APP_PNAME)));
                        
                    }
                }
                // Written for every submitted rating, so appRater does not prompt again after a
                // submit.
                editor.putBoolean("dontshowagain", true);
                editor.apply();
                
                onBackPressed();
            }
        });
        
        
    }
    
    
    /**
     * Both overloads put the current rating into the bundle under the RATING key.
     */
    @Override
    protected void onSaveInstanceState(final Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        
        savedInstanceState.putInt(RATING, ratingView.getCurrentRating());
    }
    
    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState, final PersistableBundle outPersistentState)
    {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
        savedInstanceState.putInt(RATING, ratingView.getCurrentRating());
    }
    
    
}
