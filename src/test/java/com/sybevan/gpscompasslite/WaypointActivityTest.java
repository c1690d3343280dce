/*
 * Robolectric tests of WaypointActivity, driven as a user would drive it. openList sets the scene
 * through MainActivity, which creates the table and takes a fix at 0,1, then opens the list
 * through its button, so the list gets the Location extra the app really sends. Helpers read the
 * table back, render rows through the list's adapter, pick long-press menu items, answer text
 * dialogs and catch the media player a sound starts. The tests check rows, row texts, started
 * intents, toasts, dialogs, sounds and the export file.
 */
package com.sybevan.gpscompasslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WaypointActivityTest
{
    /**
     * Starts the app, saves the given rows ("name", "lat", "long" each) and opens the list the way
     * MainActivity's button does, after a GPS fix at 0,1.
     */
    private WaypointActivity openList(String[]... rows)
    {
        // The fix at 0,1 is the point every expected distance below is measured from.
        MainActivity main = MainActivityTest.startWithFix(null, 0, 1);
        SQLiteDatabase db = main.openOrCreateDatabase("WayPoints", Context.MODE_PRIVATE, null);
        for (String[] row : rows)
        {
            // A fixed timestamp lets row texts and the export file be compared exactly.
            db.execSQL("INSERT INTO Waypoints (Name, Latitude, Longitude, Timestamp) VALUES (?, ?, ?, ?)",
                    new Object[]{row[0], row[1], row[2], "1 Jan 2026 10:00:00"});
        }
        db.close();
        // Going through the button also covers the Location extra format, "0.0,1.0" here.
        main.findViewById(R.id.buttonWaypoints).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        WaypointActivity list = Robolectric.buildActivity(WaypointActivity.class, intent).setup().get();
        // Lets anything the list posted to the main looper during start finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }
    
    /** Name, latitude and longitude of each saved row, comma-joined, in table order. */
    private static List<String> rows()
    {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("WayPoints", Context.MODE_PRIVATE, null);
        Cursor c = db.rawQuery("SELECT Name, Latitude, Longitude FROM Waypoints", null);
        List<String> result = new ArrayList<>();
        while (c.moveToNext())
        {
            result.add(c.getString(0) + "," + c.getString(1) + "," + c.getString(2));
        }
        c.close();
        db.close();
        return result;
    }
    
    private static String text(View row, int id)
    {
        return ((TextView)row.findViewById(id)).getText().toString();
    }
    
    private static View row(WaypointActivity activity, int position)
    {
        ListView list = activity.findViewById(R.id.waypointListView);
        // A null convertView asks the adapter for a fresh row view, whatever the ListView has laid
        // out.
        return list.getAdapter().getView(position, null, list);
    }
    
    /** Long-presses a row and picks a menu item, as a user does. */
    private static void longPressMenu(WaypointActivity activity, int position, String title)
    {
        ListView list = activity.findViewById(R.id.waypointListView);
        // Long-clicks the laid-out child at that index, the way a press on the screen would.
        list.getChildAt(position).performLongClick();
        AlertDialog menu = (AlertDialog)ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
        {
            // Items match by title; a title missing from the menu clicks nothing, and the later
            // checks then fail.
            if (items.getAdapter().getItem(i).toString().equals(title))
            {
                items.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
    
    /** Types into the open dialog's text field and presses OK. */
    private static void answerDialog(String answer)
    {
        // The text dialogs are appcompat dialogs, unlike the framework AlertDialog that the
        // long-press menu uses.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog)ShadowDialog.getLatestDialog();
        // The typed field is the first child of the dialog's custom view area.
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        ((EditText)custom.getChildAt(0)).setText(answer);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
    
    /** Registers the sound with the host and returns the player that plays it. */
    private static ShadowMediaPlayer[] soundOf(int raw)
    {
        // The shadow player needs media info for a data source before it can play it; this sound
        // is 100 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.sybevan.gpscompasslite/" + raw),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
        // A one-element array is used because the lambda may only capture effectively final
        // variables; it holds the shadow of the next player created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = shadow);
        return played;
    }
    
    @Test
    public void listShowsEachRowWithDistanceFromLocation()
    {
        WaypointActivity activity = openList(new String[]{"Peak", "1.0", "0.0"}, new String[]{"Lake", "0.0", "2.0"});
        
        assertEquals(2, ((ListView)activity.findViewById(R.id.waypointListView)).getAdapter().getCount());
        View second = row(activity, 1);
        assertEquals("Lake", text(second, R.id.item_textViewName));
        assertEquals("Latitude: 0.0", text(second, R.id.item_textViewLat));
        assertEquals("Longitude: 2.0", text(second, R.id.item_textViewLong));
        // Lake at 0,2 is one degree of longitude from the fix at 0,1 on the equator: 111.19 Km.
        assertEquals("Distance 111.19 Km", text(second, R.id.item_textViewDistance));
        // Peak at 1,0 is one degree off in both directions, about √2 × 111.19 = 157.25 Km.
        assertEquals("Distance 157.25 Km", text(row(activity, 0), R.id.item_textViewDistance));
        assertEquals("1 Jan 2026 10:00:00", text(second, R.id.item_textViewTimeStamp));
    }
    
    @Test
    public void addInsertsTheTypedPositionAndRefreshes()
    {
        WaypointActivity activity = openList();
        activity.findViewById(R.id.buttonAdd).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog)ShadowDialog.getLatestDialog();
        assertEquals("Add new location Lat,Long", ((TextView)dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        
        // The space after the comma is accepted, and the values are stored as parsed numbers under
        // the name "Added Manually".
        answerDialog("12.5, -3.25");
        
        assertEquals(List.of("Added Manually,12.5,-3.25"), rows());
        // The list refreshes after the insert, so the new row is at position 0 at once.
        assertEquals("Latitude: 12.5", text(row(activity, 0), R.id.item_textViewLat));
    }
    
    @Test
    public void addWithTextThatDoesNotParseStoresZeros()
    {
        WaypointActivity activity = openList();
        activity.findViewById(R.id.buttonAdd).performClick();
        // A part that does not parse becomes 0: "7,north" stores 7.0 and 0.0, and "nowhere", with
        // no comma, stores 0.0 and 0.0.
        answerDialog("7,north");
        activity.findViewById(R.id.buttonAdd).performClick();
        answerDialog("nowhere");
        
        assertEquals(List.of("Added Manually,7.0,0.0", "Added Manually,0.0,0.0"), rows());
    }
    
    @Test
    public void addFromTheFifthRowPlaysPleaseBuyInsteadOfTheDialog()
    {
        String[] p = {"P", "1", "1"};
        // Five saved rows are enough for the add button to play the sound and open no dialog.
        WaypointActivity activity = openList(p, p, p, p, p);
        // Registered before the click so that the create listener sees the player the click makes.
        ShadowMediaPlayer[] played = soundOf(R.raw.pleasebuy);
        
        activity.findViewById(R.id.buttonAdd).performClick();
        
        assertNull(ShadowDialog.getLatestDialog());
        // STARTED shows that the player was started, and its data source shows which sound it
        // plays.
        assertEquals(ShadowMediaPlayer.State.STARTED, played[0].getState());
        assertEquals(DataSource.toDataSource("android.resource://com.sybevan.gpscompasslite/" + R.raw.pleasebuy), played[0].getDataSource());
    }
    
    @Test
    public void exportWritesEveryRowTabSeparated() throws Exception
    {
        WaypointActivity activity = openList(new String[]{"Peak", "1.0", "0.0"}, new String[]{"Lake", "0.0", "2.0"});
        // Granting the permission after the list has opened is enough for the export press to
        // succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        
        activity.findViewById(R.id.buttonExport).performClick();
        
        File file = new File(activity.getExternalFilesDir(null), "GPSSpeedCompass/waypoints.txt");
        // One line per row in table order: name, latitude, longitude and timestamp, tab-separated,
        // with values as stored.
        assertEquals(List.of("Peak\t1.0\t0.0\t1 Jan 2026 10:00:00", "Lake\t0.0\t2.0\t1 Jan 2026 10:00:00"), Files.readAllLines(file.toPath()));
        // The success toast follows the write.
        assertEquals("Exported waypoints to tab delimited file", ShadowToast.getTextOfLatestToast());
    }
    
    @Test
    public void importPlaysTheImportingSound()
    {
        WaypointActivity activity = openList();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer[] played = soundOf(R.raw.importing);
        
        activity.findViewById(R.id.buttonImport).performClick();
        
        // Only the sound is checked; what import does beyond that is not asserted here.
        assertEquals(ShadowMediaPlayer.State.STARTED, played[0].getState());
    }
    
    @Test
    public void exportAndImportWithoutPermissionAskForItAndToast()
    {
        // Each button gets a freshly opened list, and no storage permission is granted anywhere in
        // this test.
        for (int button : new int[]{R.id.buttonExport, R.id.buttonImport})
        {
            WaypointActivity activity = openList();
            activity.findViewById(button).performClick();
            
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            // Both buttons ask for WRITE_EXTERNAL_STORAGE and show the same refusal toast.
            assertEquals("Permission denied. Please try again.", ShadowToast.getTextOfLatestToast());
        }
        // The refused export left no file behind.
        assertFalse(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "GPSSpeedCompass/waypoints.txt").exists());
    }
    
    @Test
    public void tapOnRowSendsItAsTargetToMain()
    {
        WaypointActivity activity = openList(new String[]{"Peak", "1.0", "0.0"}, new String[]{"Lake", "0.5", "2.0"});
        ListView list = activity.findViewById(R.id.waypointListView);
        
        // Position 1 is Lake; its extra uses the "name,lat,long" form that MainActivity's onCreate
        // splits.
        list.performItemClick(list.getChildAt(1), 1, 1);
        
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Lake,0.5,2.0", intent.getStringExtra("Target"));
    }
    
    @Test
    public void mapOpensMapsWithTheCurrentPositionWhenPlayServicesWork()
    {
        WaypointActivity activity = openList();
        GoogleApiAvailability available = mock(GoogleApiAvailability.class);
        when(available.isGooglePlayServicesAvailable(any())).thenReturn(ConnectionResult.SUCCESS);
        // The static mock holds only inside this block, so the click must happen here.
        try (MockedStatic<GoogleApiAvailability> api = mockStatic(GoogleApiAvailability.class))
        {
            api.when(GoogleApiAvailability::getInstance).thenReturn(available);
            activity.findViewById(R.id.buttonMap).performClick();
        }
        
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
        // The list forwards the position it received, the fix at 0,1.
        assertEquals("0.0,1.0", intent.getStringExtra("Location"));
    }
    
    @Test
    public void mapWithoutPlayServicesShowsTheirErrorInstead()
    {
        WaypointActivity activity = openList();
        
        // Unmocked, Play services report a problem under Robolectric, so the click shows their
        // error dialog and starts nothing.
        activity.findViewById(R.id.buttonMap).performClick();
        
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
    
    @Test
    public void renameKeepsQuotesInTheName()
    {
        WaypointActivity activity = openList(new String[]{"Peak", "1.0", "0.0"}, new String[]{"Lake", "0.5", "2.0"});
        
        longPressMenu(activity, 1, "Rename");
        // An apostrophe and double quotes must reach the table and the list unchanged.
        answerDialog("Joe's \"spot\"");
        
        assertEquals(List.of("Peak,1.0,0.0", "Joe's \"spot\",0.5,2.0"), rows());
        // Row 1 of the list also shows the new name, so the list was refreshed.
        assertEquals("Joe's \"spot\"", text(row(activity, 1), R.id.item_textViewName));
    }
    
    @Test
    public void viewOnMapOpensTheGoogleMapsApp()
    {
        WaypointActivity activity = openList(new String[]{"Peak", "1.0", "0.0"}, new String[]{"Lake", "0.5", "2.0"});
        
        longPressMenu(activity, 1, "View on map");
        
        // ACTION_VIEW on a maps URI, aimed at the Google Maps app package.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The query puts lat,long after "loc:" and the name in parentheses.
        assertEquals("http://maps.google.com/maps?q=loc:0.5,2.0 (Lake)", intent.getData().toString());
        assertEquals("com.google.android.apps.maps", intent.getComponent().getPackageName());
    }
    
    @Test
    public void setHomeStoresTheRowInPreferences()
    {
        WaypointActivity activity = openList(new String[]{"Peak", "1.0", "0.0"}, new String[]{"Lake", "0.5", "2.0"});
        
        longPressMenu(activity, 1, "Set home");
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A delta of 0 means the stored floats must equal the row's values exactly.
        assertEquals(0.5f, prefs.getFloat("homeLat", 0), 0);
        assertEquals(2.0f, prefs.getFloat("homeLong", 0), 0);
    }
    
    @Test
    public void deleteRemovesOnlyThatRow()
    {
        WaypointActivity activity = openList(new String[]{"Peak", "1.0", "0.0"}, new String[]{"Lake", "0.5", "2.0"}, new String[]{"Hut", "3", "3"});
        
        // Only Lake is removed, and Hut moves up to position 1.
        longPressMenu(activity, 1, "Delete");
        
        assertEquals(List.of("Peak,1.0,0.0", "Hut,3,3"), rows());
        assertEquals("Hut", text(row(activity, 1), R.id.item_textViewName));
    }
    
    @Test
    public void deleteAllEmptiesTableAndList()
    {
        WaypointActivity activity = openList(new String[]{"Peak", "1.0", "0.0"}, new String[]{"Lake", "0.5", "2.0"});
        
        // Delete all acts on the whole table whichever row is pressed, here the first.
        longPressMenu(activity, 0, "Delete all");
        
        assertEquals(List.of(), rows());
        // The adapter is empty too, so the list was reloaded.
        assertEquals(0, ((ListView)activity.findViewById(R.id.waypointListView)).getAdapter().getCount());
    }
}
