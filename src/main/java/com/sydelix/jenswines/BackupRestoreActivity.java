package com.sydelix.jenswines;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class BackupRestoreActivity extends AppCompatActivity
{
	/* message - The message to be returned when this Activity completes
	 * action - The intent extra attached to this instance, either Backup or Restore
	 */
    public String message = "", action = "";

    /* storageAvailable - Indicator that the filesystem is available for the app to use
     * storageWritable - Indicator that the filesystem can be written to be the app
     */
    public boolean storageAvailable, storageWritable;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Request required permissions; until they are granted, the operation waits for the answer
        boolean permitted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!permitted) ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        
        super.onCreate(savedInstanceState);

        // Retrieve the data passed in the Intent
    	Intent returnedIntent = getIntent();
    	Bundle returnedBundle = returnedIntent.getExtras();
    	if (returnedBundle == null)
    	{
    		finish();
    		return;
    	}
    	
    	// Determine if a database backup or restore is being requested and run the appropriate method
		action = returnedBundle.getString("Action");
		if (!permitted) return;
		if (action.equals("Backup"))
		{
			backupDatabase();
		}
		else if (action.equals("Restore"))
		{
			restoreDatabase();
		}
		else finish();
		finish();
    }

    // Runs the requested backup or restore once the user has answered the permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (action.equals("Backup")) backupDatabase();
        else if (action.equals("Restore")) restoreDatabase();
        finish();
    }

    /*Method to backup database to the SD card folder Download
     */
    public void backupDatabase()
    {
    	updateStorageState();
        if (storageAvailable && storageWritable)
        {	
        	/* Locate the storage folders and name the backup the
        	 * same as the internal database.
        	 */
        	File sd = Environment.getExternalStorageDirectory();
        	File data = Environment.getDataDirectory();
            String currentDBPath =  "/data/com.sydelix.jenswines/databases/" + "jenswines.db";
            String backupDBPath = "jenswines.db";
            File currentDB = new File(data, currentDBPath);
            File backupDB = new File(sd + "/Download", backupDBPath);
            try
            {
                @SuppressWarnings("resource")
                FileChannel src = new FileInputStream(currentDB).getChannel();
                try
                {
                    @SuppressWarnings("resource")
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    try
                    {
                        dst.transferFrom(src, 0, src.size());
                        src.close();
                        dst.close();
                        message = "The database " + "jenswines.db" + " has been backed up to the SD card folder Download";
                        finish();
                    }
                    catch(Exception e)
                    {
                        message = action + " failed";
                    	finish();
                    }
                    finally
                    {
                        dst.close();
                    }
                }
                catch(Exception e)
                {
                    message = action + " failed, cannot write to the SD card";
                	finish();
                }
                finally
                {
                    src.close();
                }
            }
            catch(Exception e)
            {
                message = action + " failed, cannot access the database file";
            	finish();
            }
        }
        else if (!storageAvailable)
        {
            message = action + " failed, SD card is not available";
        	finish();
        }
        else if (!storageWritable)
        {
            message = action + " failed, cannot write to the SD card";
        	finish();
        }
    }
    
    /*Method to restore database with the default name
     */
    public void restoreDatabase()
    {
    	updateStorageState();
        if (storageAvailable)
        {
        	File sd = Environment.getExternalStorageDirectory();
        	File data = Environment.getDataDirectory();
            String currentDBPath =  "/data/com.sydelix.jenswines/databases/" + "jenswines.db";
            String backupDBPath = "jenswines.db";
            File currentDB = new File(data, currentDBPath);
            File backupDB = new File(sd + "/Download", backupDBPath);
            try
            {
                @SuppressWarnings("resource")
                FileChannel src = new FileInputStream(backupDB).getChannel();
                try
                {
                    @SuppressWarnings("resource")
                    FileChannel dst = new FileOutputStream(currentDB).getChannel();
                    try
                    {
                        dst.transferFrom(src, 0, src.size());
                        src.close();
                        dst.close();
                        message = "The database " + "jenswines.db" + " has been restored from the SD card folder Download";
                        finish();
                    }
                    catch(Exception e)
                    {
                        message = action + " failed";
                    	finish();
                    }
                    finally
                    {
                        dst.close();
                    }
                }
                catch(Exception e)
                {
                    message = action + " failed, cannot write to the database folder";
                	finish();
                }
                finally
                {
                    src.close();
                }
            }
            catch(Exception e)
            {
                message = action + " failed, cannot access the restore file ";
            	finish();
            }
        }
        else if (!storageAvailable)
        {
            message = action + " failed, SD card is not available";
        	finish();
        }
        else if (!storageWritable)
        {
            message = action + " failed, cannot write to the SD card";
        	finish();
        }
    }

    // Create a result Intent containing the Message value and
    // set it as the Activity's Result. Completes the Activity
    @Override
    public void finish()
    {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("Message", message);
        setResult(Activity.RESULT_OK, resultIntent);
        super.finish();
    }
    
    // Determines if the storage unit is available and if it is writable
    public final void updateStorageState()
    {
    	String state = Environment.getExternalStorageState();
    	if (state.equals(Environment.MEDIA_MOUNTED))
    	{
    		storageAvailable = storageWritable = true;
    	}
    	else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
    	{
    		storageAvailable = true;
    		storageWritable = false;
    	}
    	else
    	{
    		storageAvailable = storageWritable = false;
    	}
    }
}
