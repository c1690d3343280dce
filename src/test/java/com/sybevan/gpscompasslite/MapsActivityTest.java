/*
 * Checks that onMapReady puts a marker at the Location extra position, centres the camera there
 * and then adds one marker per saved row. The test calls onMapReady itself with a GoogleMap built
 * around a mocked delegate. Mockito therefore records the markers and the camera move, and nothing
 * is drawn.
 */
package com.sybevan.gpscompasslite;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest
{
    @Test
    public void mapMarksThePositionAndEverySavedWaypoint() throws Exception
    {
        // Starting MainActivity creates the Waypoints table that the inserts below need.
        Robolectric.buildActivity(MainActivity.class).setup();
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("WayPoints", Context.MODE_PRIVATE, null);
        // Values are stored as text, matching the VARCHAR columns.
        db.execSQL("INSERT INTO Waypoints (Name, Latitude, Longitude, Timestamp) VALUES (?, ?, ?, ?)", new Object[]{"Peak", "1.0", "0.0", "t"});
        db.execSQL("INSERT INTO Waypoints (Name, Latitude, Longitude, Timestamp) VALUES (?, ?, ?, ?)", new Object[]{"Lake", "-2.5", "3.25", "t"});
        db.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class).putExtra("Location", "1.5,2.5");
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        
        ICameraUpdateFactoryDelegate camera = mock(ICameraUpdateFactoryDelegate.class);
        IObjectWrapper centre = mock(IObjectWrapper.class);
        // Stubbed only for LatLng(1.5, 2.5), so the moveCamera check below passes only if
        // onMapReady centred on the Location extra.
        when(camera.newLatLng(new LatLng(1.5, 2.5))).thenReturn(centre);
        CameraUpdateFactory.zza(camera);
        IGoogleMapDelegate map = mock(IGoogleMapDelegate.class);
        // Called directly; the fragment's own map callback plays no part in this test.
        activity.onMapReady(new GoogleMap(map));
        
        verify(map).moveCamera(centre);
        ArgumentCaptor<MarkerOptions> markers = ArgumentCaptor.forClass(MarkerOptions.class);
        // Three markers: the position plus the two rows, captured in call order.
        verify(map, times(3)).addMarker(markers.capture());
        List<MarkerOptions> added = markers.getAllValues();
        assertEquals(new LatLng(1.5, 2.5), added.get(0).getPosition());
        // Rows follow the position marker in insert order, each titled with its Name column.
        assertEquals("Peak", added.get(1).getTitle());
        assertEquals(new LatLng(1.0, 0.0), added.get(1).getPosition());
        assertEquals("Lake", added.get(2).getTitle());
        assertEquals(new LatLng(-2.5, 3.25), added.get(2).getPosition());
    }
}
