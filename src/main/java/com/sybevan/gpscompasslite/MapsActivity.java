/*
 * Takes the position from the Location extra in onCreate and asks the map fragment for its map.
 * onMapReady, called once the map is ready, marks that position, centres on it and adds one marker
 * per Waypoints row, titled with its name.
 */
package com.sybevan.gpscompasslite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows the current position, from the Location extra ("lat,long"), and every saved waypoint
 * on a Google map.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback
{
    /**
     * These stay 0 without the Location extra, and the map then centres on 0,0.
     */
    float hereLat, hereLong;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        
        String messageForMaps = getIntent().getStringExtra("Location");
        if (messageForMaps != null)
        {
            // Example: "1.5,2.5" gives 1.5 and 2.5.
            String[] parts = messageForMaps.split(",");
            hereLat = Float.valueOf(parts[0]);
            hereLong = Float.valueOf(parts[1]);
        }
        
        SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later, so the position fields are already set by then.
        mapFragment.getMapAsync(this);
    }
    
    @Override
    public void onMapReady(GoogleMap map)
    {
        LatLng here = new LatLng(hereLat, hereLong);
        map.addMarker(new MarkerOptions().position(here).title("You are here"));
        map.moveCamera(CameraUpdateFactory.newLatLng(here));
        
        SQLiteDatabase db = openOrCreateDatabase("WayPoints", Context.MODE_PRIVATE, null);
        Cursor c = db.rawQuery("SELECT * from Waypoints", null);
        while (c.moveToNext())
        {
            // The text columns come back through getDouble, so "1.0" becomes 1.0.
            LatLng point = new LatLng(c.getDouble(c.getColumnIndex("Latitude")), c.getDouble(c.getColumnIndex("Longitude")));
            map.addMarker(new MarkerOptions().position(point).title(c.getString(c.getColumnIndex("Name"))));
        }
        c.close();
        // The cursor and database are closed only after every row has been read.
        db.close();
    }
}
