/*
 * Picks a target once, in onCreate: the Target extra if present, else the home stored in the
 * default preferences, else none. It then keeps the distance to that target current. onResume
 * starts GPS updates when the fine-location permission is held, and onPause stops them. Every fix
 * passes through onLocationChanged into hereLat and hereLong and on to showTarget. onCreate also
 * creates the Waypoints table, and the waypoints button hands the stored position on to
 * WaypointActivity.
 */
package com.sybevan.gpscompasslite;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

/**
 * The compass screen and the app's start: follows the GPS position and shows the name of the
 * target and its distance from here. The target comes from the Target extra
 * ("name,latitude,longitude") that WaypointActivity sends, else from the home that it stored.
 */
public class MainActivity extends AppCompatActivity implements LocationListener
{
    /**
     * The last GPS position, 0 until the first fix.
     */
    float hereLat, hereLong;
    /**
     * Null means no target: neither the extra nor a stored home was found, and showTarget then
     * shows "No target".
     */
    String targetName;
    float targetLat, targetLong;
    
    /**
     * Set in onCreate before any onResume, which uses it to start updates, while onPause uses it
     * to stop them.
     */
    private LocationManager locationManager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // Every screen's first query is on Waypoints, so it must exist before any of them opens.
        SQLiteDatabase db = openOrCreateDatabase("WayPoints", Context.MODE_PRIVATE, null);
        // Latitude and Longitude are text columns, so readers convert them, as MapsActivity does
        // with getDouble.
        db.execSQL("CREATE TABLE IF NOT EXISTS Waypoints (ID INTEGER PRIMARY KEY AUTOINCREMENT, Name VARCHAR, Latitude VARCHAR, Longitude VARCHAR, Timestamp VARCHAR)");
        db.close();
        
        String target = getIntent().getStringExtra("Target");
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        if (target != null)
        {
            // The name may hold commas itself, so latitude and longitude are the last two parts.
            int longComma = target.lastIndexOf(',');
            // Example: "Peak, north,1.0,1.0" gives longComma at the last comma and latComma at the
            // one before, so the name is "Peak, north", latitude 1.0 and longitude 1.0.
            int latComma = target.lastIndexOf(',', longComma - 1);
            targetName = target.substring(0, latComma);
            targetLat = Float.parseFloat(target.substring(latComma + 1, longComma));
            targetLong = Float.parseFloat(target.substring(longComma + 1));
        }
        else if (sharedPref.contains("homeLat"))
        {
            targetName = "Home";
            targetLat = sharedPref.getFloat("homeLat", 0);
            targetLong = sharedPref.getFloat("homeLong", 0);
        }
        showTarget();
        
        Button waypointsButton = findViewById(R.id.buttonWaypoints);
        waypointsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The same "lat,long" format that WaypointActivity parses from the Location extra.
                Intent intent = new Intent(MainActivity.this, WaypointActivity.class);
                // Float.toString of 51.5 and -0.25 gives "51.5,-0.25"; before any fix it sends
                // "0.0,0.0".
                intent.putExtra("Location", Float.toString(hereLat) + "," + Float.toString(hereLong));
                startActivity(intent);
            }
        });
        
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
        {
            // onResume starts the updates once the permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 113);
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
        {
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null)
            {
                // Passing the cached fix through onLocationChanged shows a distance at once
                // instead of waiting for the first live update.
                onLocationChanged(last);
            }
            // At most one update every 1000 ms, with no minimum movement.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // Updates run only between onResume and onPause, and onResume registers them again when
        // the screen returns.
        locationManager.removeUpdates(this);
    }
    
    @Override
    public void onLocationChanged(Location location)
    {
        hereLat = (float)location.getLatitude();
        hereLong = (float)location.getLongitude();
        showTarget();
    }
    
    /**
     * Shows the target's name and its distance from here in the list's "N.NN Km" form.
     */
    private void showTarget()
    {
        TextView nameText = findViewById(R.id.textTarget);
        TextView distText = findViewById(R.id.textDistance);
        // With no target the distance text is left as it is; it stays empty, as MainActivityTest
        // checks.
        if (targetName == null)
        {
            nameText.setText("No target");
            return;
        }
        nameText.setText(targetName);
        // Before the first fix this measures from 0,0. Example: here 0,1 and target 1,1 give
        // 111.19 Km.
        distText.setText(String.format("%.2f Km", WaypointActivity.distance(hereLat, hereLong, targetLat, targetLong) / 1000.0));
    }
}
