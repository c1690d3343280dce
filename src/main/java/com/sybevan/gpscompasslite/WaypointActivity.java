/*
 * Shows the waypoints stored in the local "WayPoints" SQLite table as a list, each with its
 * distance from the position passed in the launching intent, and lets the user add, rename,
 * delete, export, map, set as home or pick a waypoint as target. populateWayPointList reads every
 * row into myWaypoints and records each row's ID in idPointer at the same index, then
 * populateListView binds a new MyListAdapter over that list. Every handler that changes the table
 * clears myWaypoints and then calls those two methods in that order. Each database use opens the
 * database by name and closes it before the handler returns.
 */
package com.sybevan.gpscompasslite;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class WaypointActivity extends AppCompatActivity
{
   
    /**
     * Position of the row whose context menu was last used; stored in a field because the rename
     * dialog's OK handler reads it after onContextItemSelected has already returned.
     */
    int listPosition;
    
    /**
     * Backing list of MyListAdapter, filled in cursor order so entry i describes the row whose ID
     * is idPointer[i]; populateWayPointList only appends, so callers clear it first.
     */
    private List<WayPoint> myWaypoints = new ArrayList<>();
    /**
     * Name typed in the rename dialog, with single quotes doubled before it is placed inside the
     * UPDATE statement.
     */
    private String m_Text = "";
    /**
     * Text typed in the add dialog with all whitespace removed, read as "latitude,longitude".
     */
    private String m_TextAdd = "";
    /**
     * Opened and closed only inside the rename dialog's OK handler.
     */
    SQLiteDatabase db;
    
    
    /**
     * Maps a list position to the ID of the table row shown there; populateWayPointList writes
     * entries 0 to count-1, and entries beyond that keep whatever an earlier fill left.
     */
    int idPointer[] = new int[10000];
    
    /**
     * Player for the sound currently playing; the import handler releases the previous one before
     * replacing it.
     */
    private MediaPlayer mp;
    /**
     * Current position parsed from the "Location" extra; both stay 0 when no such extra arrives,
     * so distances are then measured from latitude 0, longitude 0.
     */
    float hereLat,hereLong;
    
    
    /**
     * Reads the current position, fills the list, then wires the buttons and the list's click
     * listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waypoint);
        
        final ListView listWaypoints = findViewById(R.id.waypointListView);
        registerForContextMenu(listWaypoints);
        
        Button addButton = findViewById(R.id.buttonAdd);
        Button importButton = findViewById(R.id.buttonImport);
        Button exportButton = findViewById(R.id.buttonExport);
        Button mapLocationsButton = findViewById(R.id.buttonMap);
        
        
        
        Intent intent = getIntent();
        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so both checks are needed
        // before reading "Location".
        if(intent != null && extras != null)
        {
            String messageForMaps = extras.getString("Location");
            if(messageForMaps != null)
            {
                // The extra is "latitude,longitude", e.g. "12.5,-3.25" gives hereLat 12.5 and
                // hereLong -3.25.
                String[] parts =  messageForMaps.split(",");
                hereLat = Float.valueOf(parts[0]);
                hereLong = Float.valueOf(parts[1]);
            }
        }
        
        // The list must be filled before the adapter is built, since the adapter wraps
        // myWaypoints.
        populateWayPointList();
        populateListView();
        
        
        
        
        
        //View On MAP
        mapLocationsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // On either SDK branch the map screen opens only when isServicesOK returns true.
                if(android.os.Build.VERSION.SDK_INT < 16)
                {
                    if(isServicesOK())
                    {
                        // Passes the position back in the same "latitude,longitude" form that
                        // onCreate reads from "Location"; CLEAR_TOP closes any activities above an
                        // existing instance in the task instead of stacking another one.
                        String messageForMaps = Float.toString(hereLat) + "," + Float.toString(hereLong);
                        Intent intent = new Intent(WaypointActivity.this, MapsActivity.class);
                        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("Location",messageForMaps);
                        startActivity(intent);
                    }
                 
                    
                    
                }
                else
                {
                    
                    if(isServicesOK())
                    {
                        String messageForMaps = Float.toString(hereLat) + "," + Float.toString(hereLong);
                        Intent intent = new Intent(WaypointActivity.this, MapsActivity.class);
                        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("Location",messageForMaps);
                        startActivity(intent);
                    }
                }
                
                
            }
        });
        
        
        
        
        
        
        
        
        //Export database 2 private folder file
        exportButton.setOnClickListener(new View.OnClickListener() {
            // Writes every table row to waypoints.txt in a GPSSpeedCompass folder under the app's
            // external files directory, one tab-separated line per row.
            public void onClick(View v) {
    
                boolean boolExport = false;
    
                File f1;
                // getExternalFilesDir returns null when the storage is unavailable;
                // getAbsolutePath then throws and the catch falls back to a relative "NONE" path.
                File externalRoot = WaypointActivity.this.getExternalFilesDir(null);
                
                
                try
                {
                    f1=new File(externalRoot.getAbsolutePath() + "/GPSSpeedCompass");
                }
                catch (Exception ex)
                {
                    f1=new File("NONE");
                }
    
    
                // Without the permission, this click only asks for it and ends on the "Permission
                // denied" toast; the user has to click Export again once it is granted.
                if (ContextCompat.checkSelfPermission(WaypointActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED)
                {
                    boolExport = true;
                }
                else
                {
                    boolExport = false;
                }
    
    
    
                if (!boolExport)
                {
                    ActivityCompat.requestPermissions(WaypointActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            112);
                }
    
    
                if (boolExport)
                {
                    if (!f1.exists())
                    {
                        // mkdirs also creates any missing parent folders; its result is not
                        // checked.
                        f1.mkdirs();
                    }
    
                    File fileWriteFile = new File(f1, "waypoints.txt");
                    if (!fileWriteFile.exists())
                    {
                        try
                        {
                            fileWriteFile.createNewFile();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
    
    
                    //Writing
                    FileOutputStream fos = null;
    
                    try
                    {
                
                        // Opened without the append flag, so each export replaces the file's
                        // previous contents.
                        fos = new FileOutputStream(fileWriteFile);
                
                
                
                        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
    
    
                        //populate File
                
                
                        SQLiteDatabase dbExport = openOrCreateDatabase("WayPoints", Context.MODE_PRIVATE, null);
                        // Counting first lets an empty table skip the cursor and leave an empty
                        // file.
                        SQLiteStatement sqLiteStatement = dbExport.compileStatement("SELECT COUNT(*) FROM Waypoints");
                        long count = sqLiteStatement.simpleQueryForLong();
                
                        if (count != 0)
                        {
                            Cursor c = dbExport.rawQuery("SELECT * from Waypoints", null);
                            c.moveToFirst();
                    
                            String strName;
                            String strLatitude;
                            String strLongitude;
                            String strTimeStamp;
                
                
                
                    
                            // A row named "Camp" at latitude 45.1, longitude 6.2 becomes "Camp",
                            // tab, "45.1", tab, "6.2", tab, then its stored timestamp.
                            for (int i = 0; i < count; i++)
                            {
                        
                                strName = c.getString(c.getColumnIndex("Name"));
                                strLatitude = c.getString(c.getColumnIndex("Latitude"));
                                strLongitude = c.getString(c.getColumnIndex("Longitude"));
                                strTimeStamp = c.getString(c.getColumnIndex("Timestamp"));
                        
                        
                                bw.write(strName + "\t" + strLatitude + "\t" + strLongitude + "\t" + strTimeStamp);
                                bw.newLine();
                                // i is always below count inside the loop, so the cursor moves
                                // after every row, the last one included.
                                if (i < count)
                                {
                                    c.moveToNext();
                                }
                        
                        
                            }
                
                            // Close cursor
                            c.close();
                        }
                
                        //Close Database
                        dbExport.close();
                
                
                
                
                        // Closing the writer flushes its buffered text into fos before the stream
                        // is closed.
                        bw.close();
                
                
                        fos.flush();
                        fos.close();
    
                        Toast t = Toast.makeText(getApplicationContext(), "Exported waypoints to tab delimited file", Toast.LENGTH_SHORT);
                        t.show();
                
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                        Toast t = Toast.makeText(getApplicationContext(), "Unsupported. Could not create file", Toast.LENGTH_SHORT);
                        t.show();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        Toast t = Toast.makeText(getApplicationContext(), "Please export again", Toast.LENGTH_SHORT);
                        t.show();
                    }
                }
                else
                {
                    Toast t = Toast.makeText(getApplicationContext(), "Permission denied. Please try again.", Toast.LENGTH_SHORT);
                    t.show();
                }
                
            }
        });
        
        
        
        //Import button: checks the permission and plays the import sound
        importButton.setOnClickListener(new View.OnClickListener() {
            // Checks the same storage permission as export; when granted it only plays the
            // importing sound and reads no file.
            public void onClick(View v) {
                boolean boolImport = false;
                File f1;
                File externalRoot = WaypointActivity.this.getExternalFilesDir(null);
                
                
                try
                {
                    f1=new File(externalRoot.getAbsolutePath() + "/GPSSpeedCompass");
                }
                catch (Exception ex)
                {
                    f1=new File("NONE");
                }
                
                if (ContextCompat.checkSelfPermission(WaypointActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED)
                {
                    boolImport = true;
                }
                else
                {
                    boolImport = false;
                }
                
                
                
                if (!boolImport)
                {
                    ActivityCompat.requestPermissions(WaypointActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            112);
                }
                
                
                if (boolImport) {
                    // Releasing the earlier player frees its resources before the field is pointed
                    // at a new one.
                    if (mp != null)
                    {
                        mp.release();
                    }
                    mp = MediaPlayer.create(WaypointActivity.this, R.raw.importing);
                    mp.start();
    
    
                }
                else
                {
                    Toast t = Toast.makeText(getApplicationContext(), "Permission denied. Please try again.", Toast.LENGTH_SHORT);
                    t.show();
                }
            }
        });
        
        
        
        //set selected waypoint as target
        listWaypoints.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // Finds the row whose ID equals idPointer[position] by scanning the whole table, then
            // opens MainActivity with that row as "Target"; if no row matches, name and
            // coordinates stay empty.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                
                String strName = "";
                String strLatitude = "";
                String strLongitude = "";
    
                SQLiteDatabase db2 = openOrCreateDatabase("WayPoints", Context.MODE_PRIVATE, null);
                Cursor c = db2.rawQuery("SELECT * FROM Waypoints", null);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String rowID = c.getString(c.getColumnIndex("ID"));
                    // IDs are compared as strings, e.g. a row ID of "7" matches
                    // idPointer[position] == 7.
                    if (rowID.equals(Integer.toString(idPointer[position]))) {
                        strName = c.getString(c.getColumnIndex("Name"));
                        strLatitude = c.getString(c.getColumnIndex("Latitude"));
                        strLongitude = c.getString(c.getColumnIndex("Longitude"));
    
                    }
                    c.moveToNext();
                }
                // Close cursor
                c.close();
    
                //Close Database
                db2.close();
    
                //Send setted target to main activity
    
                String messageAsTarget = strName + "," + strLatitude + "," + strLongitude;
                // The target is "name,latitude,longitude", e.g. "Camp,45.1,6.2"; CLEAR_TOP brings
                // back an existing MainActivity instead of stacking a new one.
                Intent intent = new Intent(WaypointActivity.this, MainActivity.class);
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("Target", messageAsTarget);
                startActivity(intent);
            }
        });
        
        
        
        //add new waypoint manually
        addButton.setOnClickListener(new View.OnClickListener() {
            // Asks for "latitude,longitude" and inserts a row named "Added Manually"; the dialog
            // appears only while the table holds fewer than five rows.
            public void onClick(View v) {
    
    
    
               
                AlertDialog.Builder builder = new AlertDialog.Builder(WaypointActivity.this);
                builder.setTitle("Add new location Lat,Long");
    
                // Set up the input
                final EditText input = new EditText(WaypointActivity.this);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);
    
                final InputMethodManager imm = (InputMethodManager)WaypointActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Shows the keyboard as the dialog opens; the OK handler hides it again.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);//shows keypad
    
    
    
    
                // Set up the buttons
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                        
                        m_TextAdd = input.getText().toString();
                        // Removing all whitespace turns " 45.1 , 6.2 " into "45.1,6.2", which
                        // splits into "45.1" and "6.2".
                        m_TextAdd = m_TextAdd.replaceAll("\\s+","");
                        String[] parts =  m_TextAdd.split(",");
                        //Insert to DB
                        
                        SQLiteDatabase db2 = openOrCreateDatabase("WayPoints", Context.MODE_PRIVATE, null);
                        java.util.Calendar c = java.util.Calendar.getInstance();
    
                        // Timestamp as day, short month name, year and 24-hour time, formatted in
                        // the default locale.
                        java.text.SimpleDateFormat dfTime = new java.text.SimpleDateFormat("d MMM yyyy HH:mm:ss");
                        String formattedDateTime = dfTime.format(c.getTime());
                        // Any parse failure, including a missing second part, is swallowed and
                        // leaves the unparsed values at 0; "45.1" alone gives latitude 45.1 and
                        // longitude 0.
                        float lat=0,lon=0;
                        try
                        {
                            lat = Float.parseFloat(parts[0]);
                            lon = Float.parseFloat(parts[1]);
                        }
                        catch(Exception e){}
    
                        // Coordinates are stored as Float.toString text, so 45.1 is stored as
                        // "45.1".
                        db2.execSQL("INSERT INTO Waypoints (Name, Latitude,Longitude,Timestamp) VALUES('Added Manually', '" + Float.toString(lat) + "', '" + Float.toString(lon) + "', '" + formattedDateTime + "')");
                        
                        //Close Database
                        db2.close();
                        
                                
                        // Cleared first because populateWayPointList appends to the list.
                        myWaypoints.clear();
    
                        populateWayPointList();
                        populateListView();
                        
                        
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                        dialog.cancel();
                    }
                });
    
    
                // Counts the rows at click time; with five or more rows the dialog is skipped and
                // the pleasebuy sound plays instead.
                if (numOfRows() < 5) {
                    builder.show();
                }
                else
                {
                    mp = MediaPlayer.create(WaypointActivity.this, R.raw.pleasebuy);
                    mp.start();
                }
                
            }
        });
        
        
    }
    
    
    /**
     * Only the waypoint list gets the menu_list context menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId() == R.id.waypointListView) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_list, menu);
        }
    }
    
    /**
     * Handles the long-press menu; info.position is the list position of the pressed row,
     * translated to a row ID through idPointer.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        listPosition = info.position;
        switch(item.getItemId()) {
            // Renames the chosen row; the UPDATE runs only when OK is pressed, using listPosition
            // as it stands then.
            case R.id.rename:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Name");

                // Set up the input
                final EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);

                final InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);


                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                // Set up the buttons
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);

                        m_Text = input.getText().toString();
                        // Doubling single quotes keeps them inside the SQL string literal, e.g.
                        // it's becomes it''s.
                        m_Text = m_Text.replace("'", "''");

                        //Update in DB

                        db = openOrCreateDatabase("WayPoints", Context.MODE_PRIVATE, null);
                        
                        
                        db.execSQL("UPDATE Waypoints SET Name='"+ m_Text +"' WHERE ID='" + Integer.toString(idPointer[listPosition]) + "'");

                        //Close Database
                        db.close();
                        
                        
                        // Cleared and refilled so the list shows the new name.
                        myWaypoints.clear();

                        populateWayPointList();
                        populateListView();
                        

                        System.out.println("Command Executed: UPDATE Waypoints SET Name='"+ m_Text +"' WHERE ID='" + Integer.toString(idPointer[listPosition]) + "'");
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                });

                builder.show();
                return true;
            // Reads the chosen row by ID and opens the maps app directly by component, asking for
            // a pin at the row's coordinates labelled with its name in parentheses.
            case R.id.viewonmap:
                String mName = "";
                String mLatitude = "";
                String mLongitude = "";
                SQLiteDatabase mDB = openOrCreateDatabase("WayPoints", Context.MODE_PRIVATE, null);
                Cursor mCur = mDB.rawQuery("SELECT * FROM Waypoints WHERE ID=" + Integer.toString(idPointer[listPosition]), null);

                if (mCur != null )
                {
                    mCur.moveToFirst();
                    mName = mCur.getString(mCur.getColumnIndex("Name"));
                    mLatitude = mCur.getString(mCur.getColumnIndex("Latitude"));
                    mLongitude = mCur.getString(mCur.getColumnIndex("Longitude"));
                }
                if (mCur != null)
                {
                    mCur.close();
                }
                //Close Database
                mDB.close();
                //Open in google maps
                String uriOnMaps = "http://maps.google.com/maps?q=loc:" + mLatitude +"," + mLongitude +" (" + mName + ")";
                Intent intentOnMap = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uriOnMaps));
                intentOnMap.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intentOnMap);
                return true;
            // Stores the chosen row's coordinates as floats under "homeLat" and "homeLong" in the
            // default shared preferences.
            case R.id.sethome:


                String hLatitude = "";
                String hLongitude = "";
                SQLiteDatabase hDB = openOrCreateDatabase("WayPoints", Context.MODE_PRIVATE, null);
                Cursor hCur = hDB.rawQuery("SELECT * FROM Waypoints WHERE ID=" + Integer.toString(idPointer[listPosition]), null);

                if (hCur != null )
                {
                    hCur.moveToFirst();
                    hLatitude = hCur.getString(hCur.getColumnIndex("Latitude"));
                    hLongitude = hCur.getString(hCur.getColumnIndex("Longitude"));
                }

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
                SharedPreferences.Editor ed = sharedPref.edit();
                // The stored text "45.1" becomes the float 45.1.
                ed.putFloat("homeLat",Float.parseFloat(hLatitude));
                ed.putFloat("homeLong",Float.parseFloat(hLongitude));

                // commit writes the preferences synchronously and returns whether the write
                // succeeded.
                ed.commit();


                if (hCur != null)
                {
                    hCur.close();
                }
                //Close Database
                hDB.close();
                return true;
            // Deletes the single row whose ID sits at the pressed position, then reloads the list.
            case R.id.delete:
                //Delete at position
                SQLiteDatabase db2 = openOrCreateDatabase("WayPoints", Context.MODE_PRIVATE, null);

                db2.execSQL("delete from Waypoints where ID = " + Integer.toString(idPointer[listPosition]));
                System.out.println("Command Executed: DELETE FROM Waypoints WHERE rowid = " + Integer.toString(listPosition + 1));
                //Close Database
                db2.close();
                myWaypoints.clear();

                populateWayPointList();
                populateListView();

                return true;

            // Deletes the IDs recorded at positions 0 to count-1 by the last populateWayPointList,
            // one statement each; every table change in this class refills idPointer, so they
            // match the current rows.
            case R.id.deleteall:




                //Delete all
                SQLiteDatabase db3 = openOrCreateDatabase("WayPoints", Context.MODE_PRIVATE, null);
                SQLiteStatement sqLiteStatement = db3.compileStatement("SELECT COUNT(*) FROM Waypoints");
                long count = sqLiteStatement.simpleQueryForLong();

                if (count != 0) {
                    Cursor c = db3.rawQuery("SELECT * from Waypoints", null);
                    c.moveToFirst();

                    for(int i=0;i<count;i++) {
                        db3.execSQL("delete from Waypoints where ID = " + Integer.toString(idPointer[i]));


                    }
                    // Close cursor
                    c.close();

                }

                //Close Database
                db3.close();
                // Cleared and refilled so the list reflects what is left in the table.
                myWaypoints.clear();
                populateWayPointList();
                populateListView();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

   

   
    
    /**
     * The list is not reloaded here; only onCreate and the change handlers refill it.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
    
    /**
     * Appends one WayPoint per table row in cursor order, storing each row's ID in idPointer at
     * the same index and a distance from hereLat and hereLong.
     */
    private void populateWayPointList() {
        
        SQLiteDatabase db = openOrCreateDatabase("WayPoints", Context.MODE_PRIVATE, null);
        SQLiteStatement sqLiteStatement = db.compileStatement("SELECT COUNT(*) FROM Waypoints");
        long count = sqLiteStatement.simpleQueryForLong();
        
        if (count != 0) {
            Cursor c = db.rawQuery("SELECT * from Waypoints", null);
            c.moveToFirst();
            
            String strName;
            String strLatitude;
            String strLongitude;
            String strTimeStamp;
            String strDistance = "0 km";
            float fDist;
            
            
            for (int i = 0; i < count; i++) {
                idPointer[i] = c.getInt( c.getColumnIndex("ID") );
                
                strName = c.getString(c.getColumnIndex("Name"));
                strLatitude = c.getString(c.getColumnIndex("Latitude"));
                strLongitude = c.getString(c.getColumnIndex("Longitude"));
                strTimeStamp = c.getString(c.getColumnIndex("Timestamp"));
                fDist = 0;
                float lat = 0;
                float lon = 0;
                // Coordinates that don't parse as numbers leave the distance at 0, shown as "0.00
                // Km".
                try {
                    //convert to float again
                    lat = Float.valueOf(strLatitude);
                    lon = Float.valueOf(strLongitude);
                    fDist = distance(hereLat, hereLong, lat, lon);
                } catch (NumberFormatException nfe) {
                }
                // distance returns meters, so 1234.5 m gives 1.2345 km, formatted below as "1.23
                // Km" in the default locale.
                double km = fDist / 1000.0;
                
                System.out.println("Here :" + Float.toString(hereLat) + "," + Float.toString(hereLong) + "WayCoords: " + Float.toString(lat) + "," + Float.toString(lon));
                
                strDistance = String.format("%.2f Km", km);
                
                myWaypoints.add(new WayPoint(strName, strLatitude, strLongitude, strDistance, strTimeStamp, R.drawable.waypointicon));
                
                // Always true inside the loop, so the cursor advances after every row.
                if(i<count) {
                    c.moveToNext();
                }
            }
            
            // Close cursor
            c.close();
            
        }
        
        //Close Database
        db.close();
        
    }
    
    
    
    /**
     * Builds a new adapter on every call; it wraps myWaypoints itself, so the list must already be
     * filled.
     */
    private void populateListView() {
        ArrayAdapter<WayPoint> adapter = new MyListAdapter();
        ListView list = findViewById(R.id.waypointListView);
        list.setAdapter(adapter);
        
        
    }
    
    /**
     * Binds each WayPoint to an item_view row: icon, name, latitude, longitude, distance and
     * timestamp.
     */
    private class MyListAdapter extends ArrayAdapter<WayPoint> {
        public MyListAdapter() {
            super(WaypointActivity.this, R.layout.item_view, myWaypoints);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //Make sure theres a view to work
            View itemView = convertView;
            // A recycled row view is reused as is; only when none is given is a new one inflated.
            if(itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.item_view, parent, false);
            }
            
            //find the waypoint to work with
            WayPoint currentWayPoint = myWaypoints.get(position);
            
            //Fill the view
            ImageView imageView = itemView.findViewById(R.id.item_imageViewIcon);
            imageView.setImageResource(currentWayPoint.getIconID());
            
            //Name
            TextView nameText = itemView.findViewById(R.id.item_textViewName);
            nameText.setText(currentWayPoint.getName());
            
            //Latitude
            TextView latText = itemView.findViewById(R.id.item_textViewLat);
            latText.setText("Latitude: " + currentWayPoint.getLatitude());
            
            //Longitude
            TextView longText = itemView.findViewById(R.id.item_textViewLong);
            longText.setText("Longitude: " + currentWayPoint.getLongitude());
            
            TextView distText = itemView.findViewById(R.id.item_textViewDistance);
            distText.setText("Distance " + currentWayPoint.getDistance());
            
            TextView tsText = itemView.findViewById(R.id.item_textViewTimeStamp);
            tsText.setText(currentWayPoint.getTimeStamp());
            
            return itemView;
        }
        
    }
    
    
    /**
     * Haversine great-circle distance in meters on a sphere of radius 6371000 m; from (0,0) to
     * (0,1), a is about 7.615e-5, c about 0.017453 rad, giving about 111195 m.
     */
    static public float distance(float llat1, float llong1, float llat2, float llong2)
    {
        double dLat = Math.toRadians(llat2 - llat1);
        double dLon = Math.toRadians(llong2 - llong1);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(Math.toRadians(llat1)) * Math.cos(Math.toRadians(llat2)) *
                        Math.sin(dLon/2) * Math.sin(dLon/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        float d = (float) (6371000 * c);
        return d;
    }
    
    /**
     * Counts rows by fetching every row and asking the cursor for its size.
     */
    public int numOfRows()
    {
        SQLiteDatabase db =  openOrCreateDatabase("WayPoints", Context.MODE_PRIVATE, null);
        
        Cursor mCount= db.rawQuery("SELECT * FROM Waypoints", null);
        int nrows = mCount.getCount();
        mCount.close();
        //Close Database
        db.close();
        return nrows;
    }
    
    
    /**
     * Log tag for the Play Services checks.
     */
    private static final String TAG = "WaypointActivity";
    private static final int ERROR_DIALOG_REQUEST = 9001;
    /**
     * Returns true only when Google Play Services reports SUCCESS; for a user-resolvable error it
     * shows the library's error dialog and returns false, and for any other result it shows a
     * toast and returns false.
     */
    public boolean isServicesOK(){
        Log.d(TAG, "isServicesOK: checking google services version");
        
        int available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(WaypointActivity.this);
        
        if(available == ConnectionResult.SUCCESS){
            //everything is fine and the user can make map requests
            Log.d(TAG, "isServicesOK: Google Play Services is working");
            return true;
        }
        else if(GoogleApiAvailability.getInstance().isUserResolvableError(available)){
            //an error occured but we can resolve it
            Log.d(TAG, "isServicesOK: an error occured but we can fix it");
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(WaypointActivity.this, available, ERROR_DIALOG_REQUEST);
            dialog.show();
        }else{
            Toast.makeText(this, "You can't make map requests", Toast.LENGTH_SHORT).show();
        }
        return false;
    }
    
    
}
