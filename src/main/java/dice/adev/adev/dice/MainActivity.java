/*
 * Runs a one-die roller screen. Rolls come from a tap on the dice container, a sharp change in
 * magnetic-field readings, or activity creation. rollDice starts a background thread that picks
 * five random faces 15 ms apart and posts each one to animationHandler. The handler draws the face
 * on the UI thread and records its drawable id in currenImage, which the save and share menu items
 * use. On creation the activity updates the rating-prompt counters and connects to billing; the
 * subscription result, held in isSub and the "subads" preference, decides whether ads play and
 * whether the subscription dialog opens.
 */
package dice.adev.adev.dice;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import zone.com.lightsweep.ShineAnimator;
import zone.com.lightsweep.ShineView;

/**
 * Implements SensorEventListener itself, so the same instance is registered with the SensorManager
 * in onCreate and onResume and unregistered in onPause.
 */
public class MainActivity extends AppCompatActivity implements SensorEventListener
{
    
    /**
     * Created in onCreate. Every message it receives, whatever its what value, redraws die1 from
     * roll[0], so doRoll only needs to send empty messages.
     */
    private Handler animationHandler;
    private final int rollAnimations = 50; // total number of value changes (per die)
    /**
     * Milliseconds the rolling thread sleeps after each face, so the five faces of one roll span
     * about 5 × 15 = 75 ms.
     */
    private final int delayTime = 15; // delay time between value changes
    
    private final Random randomGen = new Random(); // random generator
    private int[] grantResults;
    private int requestCode;
    /**
     * Both set to this in onCreate; the save menu item passes them to the permission check and the
     * permission request.
     */
    Context context;
    Activity activity;
    
    // ImageViews for dice container
    private LinearLayout diceContainer;
    private ImageView die1;
    private ImageView die2;
    
    private Resources res; // app resources
    
    /**
     * Holds one element, not one per face. Its single slot starts as Constants.all.length, and
     * doRoll overwrites it before sending each message that the handler reads.
     */
    private int[] roll = new int[]{Constants.all.length}; // roll results
    private int diceSum; // total roll value
    private float x, y, z;
    /**
     * Readings from the previous accepted sensor event. They start at zero, so the first accepted
     * event is measured against zero values.
     */
    private float last_x, last_y, last_z;
    /**
     * Starting at -1 makes the first event's elapsed time far above UPDATE_DELAY, so that event is
     * always accepted.
     */
    private long lastUpdate = -1;
    private static final int UPDATE_DELAY = 50;// Минимальная задержка между обновлениями
    // true when app is paused
    private boolean paused = false;
    
    // objects to access the magnetic field sensor
    private SensorManager sensorMgr; // manage and access device sensors
    private static final int SHAKE_THRESHOLD = 800;// ускорение при котором срабатывает событие от тряски.
    
    Intent sharingIntent = new Intent(Intent.ACTION_SEND); // for sharing the dice image
    /**
     * Drawable resource id of the face animationHandler drew last. The save and share items decode
     * it and use it in their cache file names.
     */
    int currenImage;
    
    
    /**
     * Undoes onPause: it clears paused so rollDice works again and registers the sensor listener
     * again at game rate. Ads resume only while isSub is false.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        paused = false;
        sensorMgr.registerListener(this, sensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
        if (!isSub)
        {
            Appodeal.onResume(this, Appodeal.BANNER);
            Appodeal.show(this, 8);
            
        }
    }
    
    /**
     * Launch count at which appRater first opens the rating screen. It is a long so it compares
     * directly with the stored long counter.
     */
    private long LAUNCHES_UNTIL_PROMPT = 2;
    /**
     * Counts rollDice calls. onCreate resets it to 0, so the interstitial cadence restarts with
     * each new activity instance.
     */
    private volatile int rollCount;
    
    /**
     * Called once per rollDice, not once per face change. On calls 25, 50, 75 and so on, an
     * interstitial is shown if one is loaded and the user is not subscribed. Music is muted first;
     * onInterstitialClosed unmutes it, as does a show that fails.
     */
    private void makeMoney()
    {
        rollCount++;
        if (rollCount %25==0)
        {
            if (Appodeal.isLoaded(Appodeal.INTERSTITIAL) && !isSub)
            {
                muteSound();
                if (!Appodeal.show(this, Appodeal.INTERSTITIAL))
                {
                    unmuteSound();
                }
            }
        }
        
    }
    
    /**
     * Called from payComplete, so a subscriber stops getting both banner and interstitial ads.
     */
    private void hideAd()
    {
        Appodeal.destroy(Appodeal.BANNER);
        Appodeal.destroy(Appodeal.INTERSTITIAL);
    }
    
    /**
     * setStreamMute acts on the device's whole music stream, not only this app's sound, so each
     * mute in makeMoney has to be matched by a call to this method.
     */
    private void unmuteSound()
    {
        AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }
    
    private void muteSound()
    {
        AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }
    
    /**
     * Starts the ad SDK and shows the initial ad. The closed and show-failed callbacks undo the mute
     * from makeMoney.
     */
    private void showAd()
    {
        // Must run before the show call below and before makeMoney asks isLoaded. unPay calls
        // showAd, so this runs again each time unPay does.
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", 519);
        Appodeal.disableLocationPermissionCheck();
        Appodeal.disableWriteExternalStoragePermissionCheck();
        Appodeal.muteVideosIfCallsMuted(true);
        Appodeal.show(this, 8);
        
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks()
        {
            @Override
            public void onInterstitialLoaded(boolean isPrecache)
            {
            }
            
            @Override
            public void onInterstitialFailedToLoad()
            {
            }
            
            @Override
            public void onInterstitialShowFailed()
            {
                unmuteSound();
            }
            
            @Override
            public void onInterstitialShown()
            {
                
            }
            
            @Override
            public void onInterstitialClicked()
            {
            
            }
            
            @Override
            public void onInterstitialClosed()
            {
                unmuteSound();
            }
            
            @Override
            public void onInterstitialExpired()
            {
            
            }
        });
        
    }
    
    
    /**
     * The only product id that is queried, bought and matched. It is also the key into
     * mSkuDetailsMap.
     */
    private String mSkuId = "podpis_sku_id_1";
    /**
     * Filled asynchronously by querySkuDetails once the billing connection succeeds, and empty
     * until then. launchBilling reads from it.
     */
    private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();
    private BillingClient mBillingClient;
    /**
     * Set true by payComplete and read by onResume and makeMoney to skip ads. unPay does not reset
     * it, and it is not stored itself; the stored marker is the "subads" preference.
     */
    public boolean isSub = false;
    private ShineAnimator shineAnimator=null;
    
    /**
     * Stops this instance from opening the subscription dialog a second time.
     */
    public boolean isSubDialogShown = false;
    /**
     * Asks for details of the single subscription product. On an OK response each returned entry
     * is stored under its sku; any other response leaves the map as it was.
     */
    private void querySkuDetails()
    {
        
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        List<String> skuList = new ArrayList<>();
        skuList.add(mSkuId);
        
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        mBillingClient.querySkuDetailsAsync(params.build(),
            new SkuDetailsResponseListener()
            {
                @Override
                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList)
                {
                    if (responseCode == BillingClient.BillingResponse.OK)
                    {
                        
                        for (SkuDetails skuDetails : skuDetailsList)
                        {
                            mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                        }
                    }
                }
            });
    }
    
    /**
     * Runs for a matching purchase, both from the setup check and from a finished purchase flow.
     * Ads are removed and isSub is set before the early return, so both happen even when the
     * preference was already true; only the first change writes the preference.
     */
    private void payComplete()
    {
        hideAd();
        isSub = true;
        
        
        // The "subads" dontshowagain flag serves both as the stored subscribed marker and as the
        // condition that makes subscription() skip its dialog.
        SharedPreferences prefs = getSharedPreferences("subads", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false))
        {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("dontshowagain", true);
        editor.apply();
        
    }
    
    /**
     * Clears the stored subscribed marker, so a later onCreate can open the dialog again, and
     * initializes and shows ads through showAd.
     */
    private void unPay()
    {
        SharedPreferences prefs = getSharedPreferences("subads", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("dontshowagain", false);
        editor.apply();
        showAd();
    }
    
    /**
     * Returns the subscriptions the billing client already knows about. It is only valid after the
     * connection reports OK, so it is called from onBillingSetupFinished.
     */
    private List<Purchase> queryPurchases()
    {
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        return result.getPurchasesList();
    }
    
    
    /**
     * mutate() gives this drawable its own state, so the tint does not carry over to other uses of
     * the same resource. SRC_ATOP colours only the opaque pixels, which keeps the icon's shape.
     */
    private Drawable setColorToPng(int drawable, int color)
    {
        Drawable d = getResources().getDrawable(drawable).mutate();
        d.setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
        return d;
    }
    
    
    /**
     * Makes btn visible from a short-lived thread after sleeping 0 ms; raising that sleep would
     * delay the close button. The change goes through runOnUiThread because views may only be
     * touched on the UI thread.
     */
    private void showCloseBtn(final ImageView btn)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    sleep(0);
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            btn.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    
    /**
     * A null input becomes an empty span. From API 24 the two-argument call is required, and
     * legacy mode matches the one-argument parsing used below that level.
     */
    public Spanned fromHtml(String html)
    {
        if (html == null)
        {
            return new SpannableString("");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else
        {
            return Html.fromHtml(html);
        }
        
    }
    
    /**
     * Uses the SkuDetails that querySkuDetails cached for skuId, so it depends on that query
     * having answered. The outcome arrives in the PurchasesUpdatedListener set in subscription().
     */
    public void launchBilling(String skuId)
    {
        BillingFlowParams params = BillingFlowParams.newBuilder()
            .setSkuDetails(mSkuDetailsMap.get(skuId))
            .build();
        mBillingClient.launchBillingFlow(this, params);
        
    }
    
    /**
     * Builds the billing client and then decides whether to show the dialog. The purchase listener
     * handles purchases made through launchBilling, and the setup listener checks subscriptions
     * that already exist.
     */
    void subscription()
    {
        
        
        PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener()
        {
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases)
            {
                // Only a successful update that carries a list can mark the user as subscribed. A
                // cancelled or failed flow changes nothing, and one matching purchase is enough.
                if (responseCode == BillingClient.BillingResponse.OK && purchases != null)
                {
                    for (Purchase purchase : purchases)
                    {
                        if (mSkuId.equals(purchase.getSku()))
                        {
                            payComplete();
                            break;
                        }
                    }
                }
            }
        };
        mBillingClient = BillingClient.newBuilder(this)
            .setListener(mPurchasesUpdatedListener)
            .build();
        
        mBillingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(int responseCode)
            {
                // For example, a list holding only the matching purchase calls payComplete once,
                // and an empty list calls unPay once. A list of [other, matching] calls unPay and
                // then payComplete, which leaves the preference true.
                if (responseCode == BillingClient.BillingResponse.OK)
                {
                    // Fills mSkuDetailsMap in the background; the purchase check below does not
                    // wait for it.
                    querySkuDetails();
                    List<Purchase> purchases = queryPurchases();
                    for (int i = 0; i < purchases.size(); i++)
                    {
                        if (purchases.get(i).getSku().equals(mSkuId))
                        {
                            payComplete();
                        } else
                        {
                            unPay();
                        }
                        
                    }
                    if (purchases.isEmpty())
                    {
                        unPay();
                    }
                }
            }
            
            @Override
            public void onBillingServiceDisconnected()
            {
            }
        });
        
        
        // Read right after startConnection, whose listener answers asynchronously, so this check
        // sees the flag stored on an earlier run.
        final SharedPreferences prefs = getSharedPreferences("subads", Context.MODE_PRIVATE);
        
        if (prefs.getBoolean("dontshowagain", false))
        {
        }
        
        // The dialog opens only when no subscription is recorded and this instance has not shown
        // it yet.
        if (prefs.getBoolean("dontshowagain", false) || this.isSubDialogShown)
        {
        } else
        {
            
            
            this.isSubDialogShown = true;
            // With cancelable false, neither back nor an outside tap dismisses it; the close
            // button's cancel is the way out.
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
            mBuilder.setCancelable(false);
            
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            
            final View mView = inflater.inflate(R.layout.sub_lay, null);
            mBuilder.setView(mView);
            
            
            LinearLayout buy = mView.findViewById(R.id.buy);
            
            
            buy.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    launchBilling(mSkuId);
                }
            });
            
            
            final AlertDialog dialogAd = mBuilder.create();
            TextView policy = mView.findViewById(R.id.terms);
            Spanned policyText = fromHtml(getString(R.string.terms));
            policy.setText(policyText);
            policy.setMovementMethod(LinkMovementMethod.getInstance());
            
            
            // Tinted black through setColorToPng. Once the dialog is shown, showCloseBtn sets it
            // visible.
            final ImageView close = mView.findViewById(R.id.close);
            close.setImageDrawable(setColorToPng(R.drawable.sign, R.color.black));
            
            close.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    
                    dialogAd.cancel();
                }
            });
            
            // The close-button reveal and the shine animation start in onShow, once the dialog is
            // on screen; shineAnimator keeps a reference to the running animation.
            dialogAd.setOnShowListener(new DialogInterface.OnShowListener()
            {
                @Override
                public void onShow(DialogInterface dialogInterface)
                {
                    showCloseBtn(close);
                    // creating shine animator
                    ShineView shine = mView.findViewById(R.id.shine);
                    shineAnimator = new ShineAnimator()
                        .setShineView(shine)
                        .setDelayEvery(2000, -500)
                        .setInterpolator(new LinearInterpolator())
                        .start();
                }
            });
            dialogAd.show();
            
        }
        
    }
    /**
     * Starts the same purchase flow as the dialog's buy button.
     */
    public void onClickSub(View view) throws InterruptedException
    {
        launchBilling(mSkuId);
    }
    
    
    /**
     * Each menu item gets its own click listener. Every listener returns false, so the click is
     * not consumed there.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
    
        MenuItem shareItem = menu.findItem(R.id.menu_item_share);
        MenuItem saveItem = menu.findItem(R.id.save);
        MenuItem moreItem = menu.findItem(R.id.more);

        moreItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return false;
            }
        });
    
        saveItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // When write access is denied, permission is requested and no save is attempted in
                // this click; the user has to choose save again.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                    onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, grantResults);
                } else {
                    // Builds the saved picture: a blank bitmap the size of the die image, with the
                    // fon background drawn first and the die drawn over it, both at the origin.
                    Bitmap bm = BitmapFactory.decodeResource(getApplicationContext().getResources(), currenImage);
                    Bitmap bmCopy = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
                    Bitmap bmFon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.fon);
                    Canvas canvasForImage = new Canvas(bmCopy);
                    canvasForImage.drawBitmap(bmFon, 0, 0, null);
                    canvasForImage.drawBitmap(bm, 0, 0, null);
                    boolean saved = false;
                    try {
                        
                        long time = System.currentTimeMillis();
                        
                        // Named by the face's resource id, so saving the same face again
                        // overwrites the same cache file.
                        File nFile = new File(getApplicationContext().getCacheDir(), "sharedImg" + currenImage + ".png");
                        
                        FileOutputStream fOut = new FileOutputStream(nFile);
                        
                        bmCopy.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                        fOut.close();
                        
                        nFile.setReadable(true, false);
                        
                        
                        // The MediaStore row points at the cache file by its absolute path. saved
                        // becomes true only when insert returns a non-null Uri; any exception
                        // before that leaves it false.
                        ContentValues image = new ContentValues();
                        
                        image.put(MediaStore.Images.Media.DATE_TAKEN, time);
                        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                        image.put(MediaStore.Images.Media.DATA, nFile.getAbsolutePath());
                        saved = getApplicationContext()
                            .getContentResolver()
                            .insert(
                                MediaStore
                                    .Images
                                    .Media
                                    .EXTERNAL_CONTENT_URI,
                                     image
                            ) != null;
                    } catch (Exception e) {}
                    Toast.makeText(getApplicationContext(), saved ? "Image successfully saved" : "Image could not be saved", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });


        // Composes the same picture as save, but writes it as JPEG and hands it to a share chooser
        // instead of the media store. The file is made readable by all because it is passed as a
        // plain file Uri.
        shareItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Bitmap bm = BitmapFactory.decodeResource(getApplicationContext().getResources(), currenImage); //путь к картинке в res/drawable
                Bitmap bmCopy = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
                Bitmap bmFon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.fon);
                Canvas canvasForImage = new Canvas(bmCopy);
                canvasForImage.drawBitmap(bmFon, 0, 0, null);
                canvasForImage.drawBitmap(bm, 0, 0, null);
                try {
                    
                    File nFile = new File(getApplicationContext().getCacheDir(), "sharedImg" + currenImage + ".jpeg");
                    
                    FileOutputStream fOut = new FileOutputStream(nFile);
                    
                    bmCopy.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                    
                    nFile.setReadable(true, false);
                    Intent shareIntent = new Intent (Intent.ACTION_SEND);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Look at this "+ "https://play.google.com/store/apps/details?id=dice.adev.adev.dice");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(nFile));
                    shareIntent.setType("image/jpeg");
                    startActivity(Intent.createChooser(shareIntent, "Share image via"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        return true;
    }
    
    /**
     * With LAUNCHES_UNTIL_PROMPT at 2: launch 1 stores count 1 and shows nothing, and launch 2
     * opens the rating screen. Launch 3 and later open it only when at least 86,400,000 ms have
     * passed since last_show_dialod. Once RatingActivity stores dontshowagain, this returns before
     * counting.
     */
    public void appRater()
    {
        
        SharedPreferences prefs = getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false))
        {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        
        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        
        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // 0 means no first-launch time is stored, so the first run records the current time.
        if (date_firstLaunch == 0)
        {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }
        
        // Show on the second launch, then at most once a day
        
        Long now = System.currentTimeMillis();
        Long lastDate = prefs.getLong("last_show_dialod", 0);
        if (launch_count >= LAUNCHES_UNTIL_PROMPT)
        {
            // The 24-hour window is counted from the previous show time, which was read before
            // this run writes the new one.
            if ((launch_count == LAUNCHES_UNTIL_PROMPT) || now >= (lastDate + (24 * 60 * 60 * 1000)))
            {
                editor.putLong("last_show_dialod", System.currentTimeMillis());
                showRateDialog(editor);
                
            }
        }
        // A single apply commits the counter, the first-launch time and the show time together.
        editor.apply();
        
    }
    
    /**
     * Starts RatingActivity, which writes the "apprater" dontshowagain flag itself.
     */
    public void showRateDialog(final SharedPreferences.Editor editor)
    {
        startActivity(new Intent(this, RatingActivity.class));
    }
    
    // called when this app's GUI is first loaded
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        paused = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        
        // Both calls can put UI over this screen: appRater may start RatingActivity, and
        // subscription may open the dialog.
        appRater();
        
        subscription();
        
        
        rollCount = 0;
        context = this;
        activity = this;

        res = getResources(); // app resources
        
        // set up the dice container
        diceContainer = findViewById(R.id.diceContainer);
        // Exceptions from rollDice are dropped, so a tap does not end the activity.
        diceContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    rollDice();
                } catch (Exception e)
                {
                }
                
            }
        });
        
        die1 = findViewById(R.id.die1);
        
        //Handler for processing Messages; shows the rolled die images
        animationHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // change dice images to correspond to roll values
                currenImage = Constants.all[roll[0]];
                die1.setImageDrawable(res.getDrawable(currenImage));
            } // end method handleMessage
        }; // end Handler animationHandler
        
        
        sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);//Получить список датчиков, имеющихся на устройстве.
        
        // listen to magnetic field sensor events
        
        
        boolean sensorSupported = sensorMgr.registerListener(this,
            sensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
            SensorManager.SENSOR_DELAY_GAME);
        
        if (!sensorSupported)
        {
            sensorMgr.unregisterListener(this);
        }
        
        // First roll, so the die shows a face as soon as the screen opens; it also counts toward
        // makeMoney.
        rollDice();
        
    } // end method onCreate
    // rolls the dice by changing the faces and determining the roll result
    private void rollDice()
    {
        // While paused a call does nothing: no roll, and no increment of the ad counter.
        if (paused)
        {
            return;
        }
        
        // The thread runs five doRoll calls, about 75 ms in all, so the UI thread is not blocked.
        // makeMoney below runs at once and does not wait for the thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                
                // animate the die for five loops
                for (int i = 0; i < 5; i++)
                {
                    doRoll();
                }
            }
        }).start();
        
        makeMoney();
    }
    
    
    /**
     * Runs on the rolling thread. nextInt(Constants.all.length) gives an index from 0 to length -
     * 1 (a length of 6, for example, gives 0 to 5), and the handler uses it to pick the face
     * drawable.
     */
    private void doRoll()
    {
        // randomly set the face of the die
        roll[0] = randomGen.nextInt(Constants.all.length);
        
        // For example, index 3 gives 5.
        diceSum = roll[0] + 2;
        
        // The lock object is the activity's layout inflater, and only the message send is inside
        // it.
        synchronized (this.getLayoutInflater())
        {
            animationHandler.sendEmptyMessage(0); // update GUI
        }
        
        try
        {
            Thread.sleep(delayTime); // delay for animation
        } catch (InterruptedException interruptedException)
        {
            interruptedException.printStackTrace();
        }
    }
    
    @Override
    public void onPause()
    {
        // The sensor listener is released while paused and registered again in onResume; this flag
        // makes rollDice ignore rolls in the background.
        paused = true;
        sensorMgr.unregisterListener(this);
        
        super.onPause();
    } 
    
    // called whenever the values reported by the magnetic field sensor change (part of SensorEventListener implementation)
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only magnetic field events are used for shake detection.
        if (event.sensor.getType()!= Sensor.TYPE_MAGNETIC_FIELD)
        {
            return;
        }
        
        long curTime = System.currentTimeMillis();
        long prevUpdate = lastUpdate;
        
        // Events within 50 ms of the last accepted one are dropped. This also keeps the divisor
        // below above 50 ms, so it is never zero.
        if (curTime - prevUpdate <= UPDATE_DELAY)
        {
            return;
        }
        lastUpdate = curTime;
        x = event.values[0];
        y = event.values[1];
        z = event.values[2];
        
        // For example, if the sum of the three readings changes by 20 over 60 ms, 20 / 60 × 3000 =
        // 1000, which is above SHAKE_THRESHOLD (800) and rolls. A change of 12 over the same time
        // gives 600 and does not.
        float speed = Math.abs(x + y + z - last_x - last_y - last_z) / (curTime - prevUpdate ) *3000;
        
        if (speed > SHAKE_THRESHOLD)
        {
            rollDice();
            
        }
        
        // The previous values are updated on every accepted event, whether or not it rolled, so
        // each comparison is against the last accepted reading.
        last_x = x;
        last_y = y;
        last_z = z;
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // not used
    }
    
    
} // end class MainActivity
