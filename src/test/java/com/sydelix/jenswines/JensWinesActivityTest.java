/*
 * Drives JensWinesActivity under Robolectric the way a person would: each test launches it through
 * the launcher intent, fills the four product fields, clicks a button, and checks the message line
 * and the fields that remain. The static helpers start, type, click, message, field and add are
 * shared with the options-menu tests. Each test calls start() for a new activity and only relies
 * on records it added itself. A find with all fields blank lists every record. The scan tests
 * chain the main screen, the scanner screen and a capture intent, and feed each result back in
 * turn.
 */
package com.sydelix.jenswines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

// The main screen and its product actions, used as a person uses them: fields typed, buttons clicked.
@RunWith(RobolectricTestRunner.class)
public class JensWinesActivityTest
{
    // Starts the app as the launcher does
    static JensWinesActivity start()
    {
        // The package manager resolves the launcher intent from the manifest, so a missing or
        // wrong launcher entry fails here before any screen is built.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.sydelix.jenswines");
        // Confirms that the launcher entry opens the main screen and not some other activity.
        assertEquals(JensWinesActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist and the
        // welcome message is already shown.
        return Robolectric.buildActivity(JensWinesActivity.class, launch).setup().get();
    }

    /**
     * Overwrites all four fields on each call, so passing "" blanks a field instead of leaving old
     * text behind.
     */
    static void type(Activity activity, String code, String name, String description, String comments)
    {
        ((EditText) activity.findViewById(R.id.productcode)).setText(code);
        ((EditText) activity.findViewById(R.id.productName)).setText(name);
        ((EditText) activity.findViewById(R.id.productDescription)).setText(description);
        ((EditText) activity.findViewById(R.id.productComments)).setText(comments);
    }

    /**
     * The click runs synchronously, so the returned text is whatever the message line holds once
     * the click handler has run.
     */
    static String click(Activity activity, int button)
    {
        activity.findViewById(button).performClick();
        return message(activity);
    }

    static String message(Activity activity)
    {
        return ((TextView) activity.findViewById(R.id.message)).getText().toString();
    }

    /**
     * Reads back what the screen put into a field after an add, find or delete.
     */
    static String field(Activity activity, int id)
    {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * The add is asserted to succeed here, so a refused add fails the test at this call and not at
     * some later check.
     */
    static void add(Activity activity, String code, String name, String description, String comments)
    {
        type(activity, code, name, description, comments);
        assertEquals(activity.getString(R.string.product_added), click(activity, R.id.addButton));
    }

    @Test
    public void mainScreenStartsWithWelcomeAndMenu()
    {
        JensWinesActivity activity = start();
        assertEquals(activity.getString(R.string.xwelcome), message(activity));
        // A MenuBuilder gives the activity a real menu to inflate into without any toolbar, so the
        // item titles can be read directly.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Backup", menu.findItem(R.id.menu_backup).getTitle().toString());
        assertEquals("Restore", menu.findItem(R.id.menu_restore).getTitle().toString());
        assertEquals("Help", menu.findItem(R.id.menu_help).getTitle().toString());
    }

    @Test
    public void addStoresTrimmedFields()
    {
        JensWinesActivity activity = start();
        // The spaces around the code and name test trimming, and the next check shows that add
        // writes the trimmed code back to the field.
        add(activity, " 123 ", " Merlot ", "Red", "");
        assertEquals("123", field(activity, R.id.productcode));
        // With every field blank, find returns all records; with one record that reads "Number 1
        // of 1".
        type(activity, "", "", "", "");
        assertEquals("Number 1 of 1 records found", click(activity, R.id.findButton));
        assertEquals("123", field(activity, R.id.productcode));
        assertEquals("Merlot", field(activity, R.id.productName));
        assertEquals("Red", field(activity, R.id.productDescription));
    }

    @Test
    public void addRefusesEmptyAndExistingCode()
    {
        JensWinesActivity activity = start();
        // A code made only of spaces is refused just as an empty one would be.
        type(activity, "  ", "Merlot", "", "");
        assertEquals("You will need to enter a Product Code at least", click(activity, R.id.addButton));
        add(activity, "123", "Merlot", "", "");
        // Reusing a code with a different name is refused, and the find below shows the first name
        // Merlot was kept.
        type(activity, "123", "Shiraz", "", "");
        assertEquals("A record with Product Code 123 already exists", click(activity, R.id.addButton));
        type(activity, "", "", "", "");
        assertEquals("Number 1 of 1 records found", click(activity, R.id.findButton));
        assertEquals("Merlot", field(activity, R.id.productName));
    }

    @Test
    public void findMatchesTextFieldsTogetherOrderedByName()
    {
        JensWinesActivity activity = start();
        add(activity, "1", "Shiraz Red", "dry", "oak");
        add(activity, "2", "Merlot Red", "dry", "steel");
        add(activity, "3", "Cabernet Red", "dry", "oak");
        add(activity, "4", "Chardonnay", "dry", "oak");
        // Worked example: name "red" matches records 1, 2 and 3, and comments "oak" matches 1, 3
        // and 4. Both together leave 1 and 3, and ordering by name puts Cabernet Red (code 3)
        // first, so the result is "1 of 2" with code 3.
        type(activity, "", "red", "", "oak");
        assertEquals("Number 1 of 2 records found", click(activity, R.id.findButton));
        assertEquals("3", field(activity, R.id.productcode));
        // With only the description "dry" given, all four records match, and Cabernet Red sorts
        // before Chardonnay, Merlot Red and Shiraz Red.
        type(activity, "", "", "dry", "");
        assertEquals("Number 1 of 4 records found", click(activity, R.id.findButton));
        assertEquals("Cabernet Red", field(activity, R.id.productName));
    }

    @Test
    public void findByCodeIsExactAndIgnoresTheOtherFields()
    {
        JensWinesActivity activity = start();
        add(activity, "123", "Merlot", "", "");
        // When a code is given, the name Shiraz is ignored and the Merlot row is still found.
        type(activity, "123", "Shiraz", "", "");
        assertEquals("Number 1 of 1 records found", click(activity, R.id.findButton));
        assertEquals("Merlot", field(activity, R.id.productName));
        // "12" is a prefix of "123" yet finds nothing, so code matching is exact, unlike the
        // text-field matching above.
        type(activity, "12", "", "", "");
        assertEquals(activity.getString(R.string.xno_match_found), click(activity, R.id.findButton));
    }

    @Test
    public void browseStepsThroughFoundListAndStopsAtEnds()
    {
        JensWinesActivity activity = start();
        // Next before any find leaves the message line empty.
        assertEquals("", click(activity, R.id.nextButton));
        add(activity, "1", "B", "", "");
        add(activity, "2", "A", "", "");
        type(activity, "", "", "", "");
        // Find orders by name, so code 2 (named A) comes before code 1 (named B).
        click(activity, R.id.findButton);
        // Prev on the first record stays there and shows "Number 1 of 2" again, so browsing stops
        // at the start.
        assertEquals("Number 1 of 2 records found", click(activity, R.id.prevButton));
        assertEquals("A", field(activity, R.id.productName));
        assertEquals("Number 2 of 2 records found", click(activity, R.id.nextButton));
        assertEquals("B", field(activity, R.id.productName));
        // Next on the last record stays on record 2 instead of wrapping around.
        assertEquals("Number 2 of 2 records found", click(activity, R.id.nextButton));
        assertEquals("B", field(activity, R.id.productName));
        assertEquals("Number 1 of 2 records found", click(activity, R.id.prevButton));
        assertEquals("A", field(activity, R.id.productName));
    }

    @Test
    public void updateOverwritesTheOtherColumns()
    {
        JensWinesActivity activity = start();
        add(activity, "123", "Merlot", "Red", "oak");
        // The blank comments are written as well, so update replaces every column of the row; the
        // check below confirms that "oak" is gone.
        type(activity, "123", "Shiraz", "Dry", "");
        assertEquals(activity.getString(R.string.product_updated), click(activity, R.id.updateButton));
        type(activity, "123", "", "", "");
        click(activity, R.id.findButton);
        assertEquals("Shiraz", field(activity, R.id.productName));
        assertEquals("Dry", field(activity, R.id.productDescription));
        assertEquals("", field(activity, R.id.productComments));
    }

    @Test
    public void updateAndDeleteRefuseEmptyAndUnknownCode()
    {
        JensWinesActivity activity = start();
        type(activity, "", "Merlot", "", "");
        // Update is refused when the code is blank, even if other fields are filled.
        assertEquals("You will need to enter a Product Code and the information to update",
                click(activity, R.id.updateButton));
        assertEquals("You will need to enter a Product Code to delete a record", click(activity, R.id.deleteButton));
        type(activity, "999", "Merlot", "", "");
        // An unknown code gives the same wording for both update and delete.
        assertEquals("A record with Product Code 999 does not exist", click(activity, R.id.updateButton));
        assertEquals("A record with Product Code 999 does not exist", click(activity, R.id.deleteButton));
    }

    @Test
    public void deleteRemovesTheRowAndBlanksFields()
    {
        JensWinesActivity activity = start();
        add(activity, "123", "Merlot", "", "");
        add(activity, "456", "Shiraz", "", "");
        // Only the code is needed to pick the row to delete.
        type(activity, "123", "", "", "");
        assertEquals(activity.getString(R.string.product_deleted), click(activity, R.id.deleteButton));
        assertEquals("", field(activity, R.id.productcode));
        assertEquals("", field(activity, R.id.productName));
        type(activity, "123", "", "", "");
        assertEquals(activity.getString(R.string.xno_match_found), click(activity, R.id.findButton));
        type(activity, "", "", "", "");
        // The other row is untouched and is now the only one found.
        assertEquals("Number 1 of 1 records found", click(activity, R.id.findButton));
        assertEquals("456", field(activity, R.id.productcode));
    }

    @Test
    public void clearBlanksScreenAndEndsBrowsing()
    {
        JensWinesActivity activity = start();
        add(activity, "1", "A", "", "");
        add(activity, "2", "B", "", "");
        type(activity, "", "", "", "");
        click(activity, R.id.findButton);
        // Clear leaves the message line empty as well as blanking the fields.
        assertEquals("", click(activity, R.id.clearButton));
        assertEquals("", field(activity, R.id.productName));
        // After clear, next shows nothing, so the list from the earlier find is no longer browsed.
        assertEquals("", click(activity, R.id.nextButton));
        assertEquals("", field(activity, R.id.productName));
    }

    // The scanner screen's answer is the host's part: it is fed back to the intents really started
    static String scan(JensWinesActivity activity, int captureResult, Intent captureData)
    {
        // The scan button starts BarcodeScannerActivity for a result; the shadow records that
        // start instead of running it.
        activity.findViewById(R.id.scanButton).performClick();
        ShadowActivity.IntentForResult scannerStart = shadowOf(activity).getNextStartedActivityForResult();
        // Builds the scanner from that exact intent, so it runs just as the main screen started
        // it.
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class,
                scannerStart.intent).setup().get();
        // The scanner in turn starts the capture activity for a result, asking for EAN_13 codes
        // only.
        Intent captureIntent = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", captureIntent.getComponent().getClassName());
        assertEquals("EAN_13", captureIntent.getStringExtra("SCAN_FORMATS"));
        // Delivers the given capture answer to the scanner, which must finish right after handling
        // it.
        shadowOf(scanner).receiveResult(captureIntent, captureResult, captureData);
        assertTrue(scanner.isFinishing());
        // Hands the scanner's result code and intent back to the main screen under the request it
        // started.
        shadowOf(activity).receiveResult(scannerStart.intent, shadowOf(scanner).getResultCode(),
                shadowOf(scanner).getResultIntent());
        // Runs any work the main screen posted while handling the result before the message is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return message(activity);
    }

    @Test
    public void scanPutsCodeInFieldAndFindsIt()
    {
        JensWinesActivity activity = start();
        add(activity, "9300000000001", "Merlot", "", "");
        // A known 13-digit code loads the stored product, while an unknown one is left in the code
        // field with the new_product message.
        Intent found = new Intent().putExtra("SCAN_RESULT", "9300000000001").putExtra("SCAN_RESULT_FORMAT", "EAN_13");
        assertEquals(activity.getString(R.string.have_product), scan(activity, Activity.RESULT_OK, found));
        assertEquals("Merlot", field(activity, R.id.productName));
        Intent unknown = new Intent().putExtra("SCAN_RESULT", "9300000000002").putExtra("SCAN_RESULT_FORMAT", "EAN_13");
        assertEquals(activity.getString(R.string.new_product), scan(activity, Activity.RESULT_OK, unknown));
        assertEquals("9300000000002", field(activity, R.id.productcode));
    }

    @Test
    public void cancelledScanClearsCode()
    {
        JensWinesActivity activity = start();
        // A RESULT_CANCELED answer with null data stands for backing out of the scanner.
        assertEquals(activity.getString(R.string.xscan_cancelled), scan(activity, Activity.RESULT_CANCELED, null));
        assertEquals("", field(activity, R.id.productcode));
    }
}
