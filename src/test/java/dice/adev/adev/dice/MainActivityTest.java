/*
 * Drives the dice screen through Robolectric and checks what the user would see or trigger. Before
 * each test a shadow magnetic sensor is registered and the app is launched through Launcher. Tests
 * then tap the die container, feed sensor samples, pause or resume the controller, or fire menu
 * items, and inspect the face drawable, sensor listeners, permission requests, MediaStore inserts,
 * toasts and started intents. Launcher.settle must follow any action that rolls, because the roll
 * completes off the main thread.
 */
package dice.adev.adev.dice;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Added to the sensor manager before launch so the activity can register for it; the
     * hasListener checks compare against this same instance.
     */
    private final Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    
    @Before
    public void launch() throws Exception
    {
        shadowOf(sensors()).addSensor(magnetic);
        // Unchecked cast: if the launcher activity were not a MainActivity, the failure would show
        // only at the assignment on the next line.
        controller = (ActivityController<MainActivity>) Launcher.launch();
        activity = controller.get();
    }
    
    private Drawable face()
    {
        // Returns the drawable object itself; tests compare it by identity to tell whether a roll
        // replaced it.
        return ((ImageView) activity.findViewById(R.id.die1)).getDrawable();
    }
    
    /**
     * Hands a sample to the sensor listeners; the activity reads the wall clock, so spacing is real.
     */
    private void sample(Sensor sensor, float... values)
    {
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
    }
    
    private SensorManager sensors()
    {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }
    
    @Test
    public void launchShowsAFace()
    {
        // The shown resource ID must be one of the six faces, and the ImageView's drawable must
        // have been created from that same ID.
        assertTrue(Arrays.stream(Constants.all).anyMatch(id -> id == activity.currenImage));
        assertEquals(activity.currenImage, shadowOf(face()).getCreatedFromResId());
    }
    
    @Test
    public void tapRollsTheDieUnlessPaused() throws Exception
    {
        Drawable before = face();
        activity.findViewById(R.id.diceContainer).performClick();
        Launcher.settle();
        assertNotSame(before, face());
        assertEquals(activity.currenImage, shadowOf(face()).getCreatedFromResId());
        
        before = face();
        controller.pause();
        activity.findViewById(R.id.diceContainer).performClick();
        Launcher.settle();
        assertSame(before, face());
    }
    
    @Test
    public void fastShakeRollsWhileResumed() throws Exception
    {
        Drawable before = face();
        // Two magnetic samples 60 ms apart, with x jumping from 10 to 1000, count as a fast shake.
        sample(magnetic, 10, 10, 10);
        Thread.sleep(60);
        sample(magnetic, 1000, 10, 10);
        Launcher.settle();
        assertNotSame(before, face());
        
        controller.pause();
        // Without a sensor argument, hasListener asks about any sensor, so pausing must unregister
        // from all of them.
        assertFalse(shadowOf(sensors()).hasListener(activity));
        controller.resume();
        assertTrue(shadowOf(sensors()).hasListener(activity, magnetic));
    }
    
    @Test
    public void earlyOtherOrSlowSamplesDoNotRoll() throws Exception
    {
        Drawable before = face();
        // None of these may roll: the back-to-back jump from 10 to 1000, the accelerometer sample
        // after the 60 ms wait, or the magnetic sample at 20 that follows it.
        sample(magnetic, 10, 10, 10);
        sample(magnetic, 1000, 10, 10);
        Thread.sleep(60);
        sample(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), 1000, 10, 10);
        sample(magnetic, 20, 10, 10);
        Launcher.settle();
        assertSame(before, face());
    }
    
    @Test
    public void withoutTheSensorTappingStillRolls() throws Exception
    {
        // Every registerListener call now fails, so the activity launched on the next line holds
        // no listener; the activity launched in setUp is not the one checked.
        shadowOf(sensors()).setForceListenersToFail(true);
        activity = (MainActivity) Launcher.launch().get();
        assertFalse(shadowOf(sensors()).hasListener(activity));
        Drawable before = face();
        activity.findViewById(R.id.diceContainer).performClick();
        Launcher.settle();
        assertNotSame(before, face());
    }
    
    private Menu menu()
    {
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
    }
    
    @Test
    public void moreHoldsShareAndSave()
    {
        // findItem on the top menu also searches submenus, so each pair must be the same object,
        // which shows that the items found are the ones inside more.
        Menu more = menu().findItem(R.id.more).getSubMenu();
        assertSame(more.findItem(R.id.menu_item_share), menu().findItem(R.id.menu_item_share));
        assertSame(more.findItem(R.id.save), menu().findItem(R.id.save));
        assertFalse(menu().performIdentifierAction(R.id.more, 0));
    }
    
    @Test
    public void saveWithoutPermissionAsksForIt()
    {
        menu().performIdentifierAction(R.id.save, 0);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
            shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
    
    @Test
    public void saveWritesTheFaceAndReportsTheMediaStoreAnswer()
    {
        // Granted on the application, which the shadow consults for the activity's permission
        // checks.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu().performIdentifierAction(R.id.save, 0);
        // The name comes from currenImage: a face ID of 123 would give sharedImg123.png in the
        // cache directory.
        File file = new File(activity.getCacheDir(), "sharedImg" + activity.currenImage + ".png");
        assertTrue(file.length() > 0);
        // get(0) throws if nothing was inserted, so this line also requires at least one insert.
        ContentValues image = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("image/png", image.get(MediaStore.Images.Media.MIME_TYPE));
        assertEquals(file.getAbsolutePath(), image.get(MediaStore.Images.Media.DATA));
        assertTrue(image.containsKey(MediaStore.Images.Media.DATE_TAKEN));
        // Android 10 and later refuse a media row that points into the app's own cache.
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
    }
    
    @Test
    public void shareOffersTheFace()
    {
        menu().performIdentifierAction(R.id.menu_item_share, 0);
        // getNextStartedActivity returns the oldest started intent not yet taken, or null if there
        // is none; sharing wraps its intent in a chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share image via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        // Share writes a JPEG beside the PNG that save writes, with the same name pattern.
        File file = new File(activity.getCacheDir(), "sharedImg" + activity.currenImage + ".jpeg");
        assertTrue(file.length() > 0);
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=dice.adev.adev.dice"));
    }
}
