/*
 * Exercises the main screen's options menu. Backup and restore open BackupRestoreActivity, and the
 * main screen turns its result into a message. Help opens HelpActivity, which plays a raw sound.
 * Tests that need storage call phoneStorage before start, to mount the emulated external storage,
 * create Download and link the /data/data path to the app's data folder. They reuse the
 * main-screen helpers to add and delete records, and compare the database file with its copy in
 * Download.
 */
package com.sydelix.jenswines;

import static com.sydelix.jenswines.JensWinesActivityTest.add;
import static com.sydelix.jenswines.JensWinesActivityTest.click;
import static com.sydelix.jenswines.JensWinesActivityTest.field;
import static com.sydelix.jenswines.JensWinesActivityTest.message;
import static com.sydelix.jenswines.JensWinesActivityTest.start;
import static com.sydelix.jenswines.JensWinesActivityTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

// The options menu: backup, restore and help
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest
{
    // What a phone has and Robolectric lacks: mounted storage with a Download folder, and
    // /data/data/com.sydelix.jenswines naming the app's own data folder.
    static File phoneStorage() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // The storage-failure test skips this call and expects the "SD card is not available"
        // messages instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        Path link = Paths.get(Environment.getDataDirectory().getPath(), "data", "com.sydelix.jenswines");
        Files.createDirectories(link.getParent());
        // Removes any link left from an earlier call, since createSymbolicLink fails if the path
        // already exists.
        Files.deleteIfExists(link);
        // Links the path to the real dataDir, so files reached through
        // /data/data/com.sydelix.jenswines are the ones the app actually writes.
        Files.createSymbolicLink(link, Paths.get(context.getApplicationInfo().dataDir));
        return download;
    }

    // Runs BackupRestoreActivity from the menu item, with storage permission granted earlier, and
    // hands its result back to the main screen
    static String menuBackupRestore(JensWinesActivity activity, int item)
    {
        // With permission granted up front, the screen does its work during setup and finishes
        // without asking, unlike in firstBackupWaitsForStoragePermission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The menu item goes to the activity, which starts the backup/restore screen for a result.
        shadowOf(activity).clickMenuItem(item);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        BackupRestoreActivity screen = Robolectric.buildActivity(BackupRestoreActivity.class, started.intent)
                .setup().get();
        // Finishing during setup shows the job needed no further step from the user.
        assertTrue(screen.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return message(activity);
    }

    @Test
    public void backupCopiesDatabaseToDownload() throws Exception
    {
        File download = phoneStorage();
        JensWinesActivity activity = start();
        add(activity, "123", "Merlot", "", "");
        assertEquals("The database jenswines.db has been backed up to the SD card folder Download",
                menuBackupRestore(activity, R.id.menu_backup));
        // Compares the live database and the copy in Download byte for byte.
        assertArrayEquals(Files.readAllBytes(activity.getDatabasePath("jenswines.db").toPath()),
                Files.readAllBytes(new File(download, "jenswines.db").toPath()));
    }

    @Test
    public void firstBackupWaitsForStoragePermission() throws Exception
    {
        File download = phoneStorage();
        JensWinesActivity activity = start();
        add(activity, "123", "Merlot", "", "");
        shadowOf(activity).clickMenuItem(R.id.menu_backup);
        BackupRestoreActivity screen = Robolectric.buildActivity(BackupRestoreActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        // Without permission, the screen stays open after asking, and nothing has been copied yet.
        assertFalse(screen.isFinishing());
        assertFalse(new File(download, "jenswines.db").exists());
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // Feeds the grant back as the system would after its dialog; the backup then runs and the
        // screen finishes.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
        assertTrue(new File(download, "jenswines.db").exists());
    }

    @Test
    public void restoreBringsBackDeletedProduct() throws Exception
    {
        phoneStorage();
        JensWinesActivity activity = start();
        // A restore before any backup exists fails with the cannot-access message.
        assertEquals("Restore failed, cannot access the restore file ", menuBackupRestore(activity, R.id.menu_restore));
        add(activity, "123", "Merlot", "", "");
        menuBackupRestore(activity, R.id.menu_backup);
        type(activity, "123", "", "", "");
        // Deleting after the backup means the later find can only succeed if the restore brought
        // the row back.
        click(activity, R.id.deleteButton);
        assertEquals("The database jenswines.db has been restored from the SD card folder Download",
                menuBackupRestore(activity, R.id.menu_restore));
        type(activity, "123", "", "", "");
        assertEquals("Number 1 of 1 records found", click(activity, R.id.findButton));
        assertEquals("Merlot", field(activity, R.id.productName));
    }

    @Test
    public void backupAndRestoreFailWithoutStorage()
    {
        JensWinesActivity activity = start();
        assertEquals("Backup failed, SD card is not available", menuBackupRestore(activity, R.id.menu_backup));
        assertEquals("Restore failed, SD card is not available", menuBackupRestore(activity, R.id.menu_restore));
    }

    @Test
    public void helpPlaysHelpSoundAndCloses()
    {
        Context context = RuntimeEnvironment.getApplication();
        DataSource helpSound = DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.help);
        // Registers the help sound with a 1000 ms length and no preparation delay, so the shadow
        // player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(helpSound, new ShadowMediaPlayer.MediaInfo(1000, 0));
        JensWinesActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_help);
        Intent started = shadowOf(activity).getNextStartedActivity();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();
        // HelpActivity.player is a static field read after setup, to check which sound it holds
        // and that it is playing.
        assertEquals(helpSound, shadowOf(HelpActivity.player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(HelpActivity.player).getState());
        // The help screen finishes during setup while its sound keeps playing.
        assertTrue(help.isFinishing());
    }
}
