/*
 * Robolectric tests of MainActivity. Each starts the activity with or without a Target extra or a
 * stored home, feeds it a GPS fix, and checks the shown texts, the created table and the intent
 * from the waypoints button. startWithFix is also used by WaypointActivityTest.
 */
package com.sybevan.gpscompasslite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /** Starts the app with the location permission granted, then sends it one GPS fix. */
    static MainActivity startWithFix(Intent intent, double lat, double lon)
    {
        // Granted before the activity is built, because onResume registers for GPS updates only
        // when the permission is held; otherwise the simulated fix would reach nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Runs the main looper so the fix reaches onLocationChanged before the activity is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
    
    private static String text(MainActivity main, int id)
    {
        return ((TextView)main.findViewById(id)).getText().toString();
    }
    
    @Test
    public void startCreatesTheTableAndOpensTheListAtTheGpsPosition()
    {
        MainActivity main = startWithFix(null, 51.5, -0.25);
        
        SQLiteDatabase db = main.openOrCreateDatabase("WayPoints", Context.MODE_PRIVATE, null);
        // Naming all five columns makes the query fail if onCreate created the table with other
        // columns.
        Cursor c = db.rawQuery("SELECT ID, Name, Latitude, Longitude, Timestamp FROM Waypoints", null);
        assertEquals(0, c.getCount());
        c.close();
        db.close();
        
        main.findViewById(R.id.buttonWaypoints).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WaypointActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("51.5,-0.25", intent.getStringExtra("Location"));
    }
    
    @Test
    public void showsTheTargetAndItsDistanceFromTheGpsPosition()
    {
        // The comma in the name tests the last-two-commas split. From 0,1 to 1,1 is one degree of
        // latitude, 111.19 Km.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("Target", "Peak, north,1.0,1.0");
        MainActivity main = startWithFix(intent, 0, 1);
        
        assertEquals("Peak, north", text(main, R.id.textTarget));
        assertEquals("111.19 Km", text(main, R.id.textDistance));
    }
    
    @Test
    public void withoutTargetTheStoredHomeIsTheTarget()
    {
        // commit writes synchronously, so the home is stored when onCreate reads it. Home 0,2
        // against the fix 0,1 is one degree of longitude on the equator, again 111.19 Km.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putFloat("homeLat", 0).putFloat("homeLong", 2).commit();
        MainActivity main = startWithFix(null, 0, 1);
        
        assertEquals("Home", text(main, R.id.textTarget));
        assertEquals("111.19 Km", text(main, R.id.textDistance));
    }
    
    @Test
    public void withoutTargetOrHomeNoTargetIsShownAndLocationIsAskedFor()
    {
        // With no permission granted and no fix, the activity asks for fine location and, with no
        // home, shows no target.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        
        assertEquals("No target", text(main, R.id.textTarget));
        assertEquals("", text(main, R.id.textDistance));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }
}
