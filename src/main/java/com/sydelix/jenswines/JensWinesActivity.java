/*
 * Runs the main product screen for a local SQLite products table: the user types into four fields,
 * and the add, update, delete and find handlers read them, query or write the table through
 * DatabaseHelper, and report the outcome in a message line. Most handlers first call readFields to
 * capture the typed text, then loadProduct to test whether the code exists. loadProduct also
 * overwrites the four fields and the message, so the captured text, not the screen, is what gets
 * written. A find stores matching product codes in foundProducts, and currentIndex is the position
 * that nextProduct and prevProduct step through. Any other action empties that list and resets the
 * index to -1.
 */
package com.sydelix.jenswines;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.data.BarcodeResultListener;
import app.data.DatabaseHelper;
import app.data.MessageResultListener;
import app.data.Product;

import java.util.ArrayList;

// This class is responsible for the main screen of the application
public class JensWinesActivity extends AppCompatActivity {

    // Variables for database operations
    public ArrayList<String> foundProducts;
    /**
     * Position of the displayed record in foundProducts, with -1 meaning no result set is being
     * browsed; it starts as null, but every reset is guarded by a non-null foundProducts and
     * findProduct assigns both together, so the navigation checks never unbox a null index.
     */
    public Integer currentIndex;

    // Activity result launchers
    public ActivityResultLauncher<Intent> scanLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new BarcodeResultListener(this));
    /**
     * Both launchers are created as field initializers, so they are registered while the activity
     * is constructed, before it starts, as registerForActivityResult requires; results from the
     * scanner and the backup screen go to the listeners, which are given this activity.
     */
    public ActivityResultLauncher<Intent> backupRestoreLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new MessageResultListener(this));

    // Variables for use in handling screen elements
    public EditText productCodeField, productNameField, productDescriptionField, productCommentsField;
    /**
     * Shared message line. loadProduct blanks it on every call, so each handler sets its final
     * message after its last loadProduct call.
     */
    public TextView messageView;

    // Variables for use in reading and writing database data
    public String productCodeText, productNameText, productDescriptionText, productCommentsText;

    /*
     * AddRecord - responsible for adding records to the product table of the database
     */
    public Boolean addProduct(View view) {

        // Initialize return variable
        Boolean addAction = false;

        // Clear display area and selected products list
        messageView.setText("");
        // Starting an add ends any browsing of find results. clear() empties the same list object
        // that findProduct stored, and the null check covers the case where no find has run yet.
        if (foundProducts != null) {
            foundProducts.clear();
            currentIndex = -1;
        }

        // Read fields from the user interface screen
        readFields();

        // If a product code has been supplied, continue. Otherwise, display a message.
        if (!productCodeText.equals("")) {

            // If a matching product is already on file, display a message. Otherwise, continue.
            if (!loadProduct(productCodeText)) {

                // Transfer variables to method parameters
                String code = productCodeText;
                // These values were captured by readFields before loadProduct ran, and
                // whitespace-only input has already become an empty string.
                String name = productNameText;
                String description = productDescriptionText;
                String comments = productCommentsText;

                // Instantiate DatabaseHelper object
                SQLiteOpenHelper dbhandler = new DatabaseHelper(this, null);

                // Add record in table including product code, name, description and comments variables
                ContentValues values = new ContentValues();
                // The keys must match the products table columns. Empty name, description or
                // comments are stored as empty strings, not NULL.
                values.put("Product_Code", code);
                values.put("Name", name);
                values.put("Description", description);
                values.put("Comments", comments);
                // The database is closed in finally, so the connection is released whether or not
                // insert throws. An exception or a failed insert (-1) leaves addAction false and
                // selects the problem_adding message.
                SQLiteDatabase db = dbhandler.getWritableDatabase();
                try {
                    addAction = db.insert("products", null, values) != -1;
                } catch (Exception ex) {
                    // No exception handler needed; operation already initialized to false
                } finally {

                    // Close database connection
                    db.close();
                }

                // Display record and / or indicate success or failure
                if (addAction) {
                    // Writing the stored values back shows the trimmed form of the input, so " 123
                    // " in the code field becomes "123".
                    messageView.setText(R.string.product_added);
                    productCodeField.setText(String.valueOf(code));
                    productNameField.setText(String.valueOf(name));
                    productDescriptionField.setText(String.valueOf(description));
                    productCommentsField.setText(String.valueOf(comments));
                } else
                    messageView.setText(R.string.problem_adding);
            } else
                messageView.setText("A record with Product Code " + productCodeText + " already exists");
        } else
            messageView.setText("You will need to enter a Product Code at least");

        // Return to calling procedure
        return addAction;
    } // AddProduct

    /*
     * deleteProduct - responsible for deleting a single record or all instances of a record from the database
     */
    public Boolean deleteProduct(View view) {

        // Initialize return variable
        Boolean deleteAction = false;

        // Clear display area and selected products list
        messageView.setText("");
        // Same reset as in addProduct: a delete ends browsing of find results.
        if (foundProducts != null) {
            foundProducts.clear();
            currentIndex = -1;
        }

        // Read fields from the user interface screen
        readFields();

        // If a product code has been supplied, continue. Otherwise, display a message.
        if (!productCodeText.equals("")) {

            // If a product with the desired product code exists, continue. Otherwise, display a message
            if (loadProduct(productCodeText)) {

                // Instantiate DatabaseHelper object
                SQLiteOpenHelper dbhandler = new DatabaseHelper(this, null);

                // Create query string
                String query = "Select * FROM products WHERE Product_Code = ?";

                // Look up record in products table using productCodeText as the search term
                Cursor cursor;
                // Existence is already confirmed by loadProduct; this lookup fetches the row so
                // the delete uses the code read from column 0, relying on Product_Code being the
                // first column returned by SELECT *.
                SQLiteDatabase db = dbhandler.getWritableDatabase();
                cursor = db.rawQuery(query, new String[]{productCodeText});
                if (cursor.moveToFirst()) {
                    cursor.moveToFirst();
                    db.delete("products", "Product_Code = ?",
                            new String[]{String.valueOf(cursor.getString(0))});
                    cursor.close();
                    deleteAction = true;
                }

                // Close database connection
                db.close();

                // On success, the fields that loadProduct filled with the now-deleted record are
                // blanked; otherwise the no-match message is shown.
                if (deleteAction) {

                    // Clear display of product and indicate successful deletion
                    messageView.setText(R.string.product_deleted);
                    productCodeField.setText("");
                    productNameField.setText("");
                    productDescriptionField.setText("");
                    productCommentsField.setText("");
                } else
                    messageView.setText(R.string.xno_match_found);
            } else
                messageView.setText("A record with Product Code " + productCodeText + " does not exist");
        } else
            messageView.setText("You will need to enter a Product Code to delete a record");

        // Return to calling procedure
        return deleteAction;
    }  // deleteProduct

    /*
     * findProduct - responsible for executing a search against the products database
     */
    public Boolean findProduct(View view) {

        // Set return variable to false
        Boolean foundResult = false;

        // Clear display area and selected products list
        messageView.setText("");
        // A new search discards the previous result list before the new one is built below.
        if (foundProducts != null) {
            foundProducts.clear();
            currentIndex = -1;
        }

        // Read fields from the user interface
        readFields();

        // Instantiate DatabaseHelper object
        SQLiteOpenHelper dbhandler = new DatabaseHelper(this, null);

        // Build search string
        String query = "SELECT * FROM products";
        // queryArgs holds the ? values in the order their placeholders are appended, so each
        // condition below adds its argument immediately after its text.
        ArrayList<String> queryArgs = new ArrayList<>();
        String productCode = productCodeText;
        String productName = productNameText;
        String productDescription = productDescriptionText;
        String productComments = productCommentsText;

        // With all four fields empty, every product is listed by name: "SELECT * FROM products
        // ORDER BY Name" with no arguments.
        if (productCode.equals("") && productName.equals("") && productDescription.equals("") && productComments.equals("")) {
            // If no parameters are supplied, return all records in alphabetical order by name
            query = query + " ORDER BY Name";
        } else {
            // Otherwise, build search string based on search parameters
            query = query + " WHERE ";

            // Search by product code?
            if (!productCode.equals("")) {
                // Product Code is a unique primary key, so only one search term is needed
                query = query + "Product_Code = ?";
                // A code search ignores the other three fields and adds no ORDER BY, since one
                // code matches at most one row.
                queryArgs.add(productCode);
            } else {
                // Check for other parameters and build query
                if (!productName.equals("")) {
                    // Each filled text field adds a substring LIKE match, and AND is appended only
                    // when a later field is also filled, so no trailing AND remains. For name
                    // "red" and comments "oak", the query becomes "SELECT * FROM products WHERE
                    // Name LIKE ?  AND Comments LIKE ? ORDER BY Name" with arguments "%red%" and
                    // "%oak%".
                    query = query + "Name LIKE ? ";
                    queryArgs.add("%" + productName + "%");
                    if (!productDescription.equals("") || !productComments.equals("")) query = query + " AND ";
                }
                if (!productDescription.equals("")) {
                    query = query + "Description LIKE ? ";
                    queryArgs.add("%" + productDescription + "%");
                    if (!productComments.equals("")) query = query + " AND ";
                }
                if (!productComments.equals("")) {
                    query = query + "Comments LIKE ? ";
                    queryArgs.add("%" + productComments + "%");
                }
                // Every LIKE clause ends with a space, so ORDER BY can be appended directly.
                query = query + "ORDER BY Name";
            }
        }

        // Execute search request
        Cursor cursor;
        // For the unfiltered query, toArray yields an empty array, matching its zero placeholders.
        SQLiteDatabase db = dbhandler.getReadableDatabase();
        cursor = db.rawQuery(query, queryArgs.toArray(new String[0]));

        // If records were discovered, transfer their product codes to arraylist object
        ArrayList<String> keyResults = new ArrayList<>();
        if (cursor.moveToFirst()) {

            // Collect the product code of each record found
            do {
                // Only column 0, taken as the product code, is kept; each record's other columns
                // are read again by loadProduct when it is displayed.
                keyResults.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        // Transfer array list object to class variable
        foundProducts = keyResults;
        // The new list replaces foundProducts, and -1 marks that nothing is shown yet, so
        // nextProduct and prevProduct do nothing when no row matched.
        currentIndex = -1;

        // Load first record in result set if any were found
        if (!foundProducts.isEmpty() && foundProducts != null) {
            // The first hit is shown, and the message is set after loadProduct because loadProduct
            // blanks it. The count is one-based, so three matches read "Number 1 of 3 records
            // found".
            currentIndex = 0;
            if (loadProduct(foundProducts.get(currentIndex))) {
                messageView.setText("Number " + (currentIndex + 1) + " of " + foundProducts.size() + " records found");
                foundResult = true;
            } else
                messageView.setText(R.string.xno_match_found);
        } else
            messageView.setText(R.string.xno_match_found);

        // Return to calling procedure
        return foundResult;
    } // findProduct

    /*
     *  onOptionsItemSelected - Execute designated menu selection
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Backup and restore open the same BackupRestoreActivity, which is told the operation
            // by the "Action" extra; its result returns through backupRestoreLauncher to
            // MessageResultListener.
            case R.id.menu_backup:
                // Open "Backup Restore" screen and indicate backup operation
                Intent backupintent = new Intent(this, BackupRestoreActivity.class);
                backupintent.putExtra("Action", "Backup");
                backupRestoreLauncher.launch(backupintent, null);
                return true;
            case R.id.menu_restore:
                // Open "Backup Restore" screen and indicate restore operation
                Intent restoreintent = new Intent(this, BackupRestoreActivity.class);
                restoreintent.putExtra("Action", "Restore");
                backupRestoreLauncher.launch(restoreintent, null);
                return true;
            case R.id.menu_help:
                // Open the HelpActivity
                Intent helpIntent = new Intent(this, HelpActivity.class);
                // Help is started without a launcher because no result is handled from it.
                startActivity(helpIntent);
                return true;
        }
        // Items not matched above fall through to the default menu handling.
        return super.onOptionsItemSelected(item);
    } // onOptionsItemSelected

    /*
     *  scanCode - launch the BarcodeScannerActivity
     */
    public void scanCode(View view) {

        // Clear display area and selected results list
        clearScreen(null);
        if (foundProducts != null) {
            foundProducts.clear();
            currentIndex = -1;
        }

        // Launch BarcodeScannerActivity
        Intent intent = new Intent(this, BarcodeScannerActivity.class);
        // The scan result is delivered to the BarcodeResultListener registered with scanLauncher,
        // not returned here. The screen was blanked first so stale values are not left showing.
        scanLauncher.launch(intent, null);
    } // scanCode

    /*
     * updateProduct - responsible for updating records in the product table of the database
     */
    public Boolean updateProduct(View view) {

        // Initialize returned value
        Boolean updateAction = false;

        // Clear display area and cancel findProduct action
        messageView.setText("");
        // Updating ends browsing of find results, as in the other write actions.
        if (foundProducts != null) {
            foundProducts.clear();
            currentIndex = -1;
        }

        // Get text value from input fields
        readFields();

        // If a product code has been supplied, continue. Otherwise, display a message.
        if (!productCodeText.equals("")) {

            // If a matching product exists, continue. Otherwise, display a message.
            if (loadProduct(productCodeText)) {
                // Transfer variables to method parameters
                String code = productCodeText;
                // These values were captured by readFields before loadProduct replaced the screen
                // fields with the stored record, so they carry the user's edits. Calling
                // readFields after loadProduct would write the old values back.
                String name = productNameText;
                String desc = productDescriptionText;
                String comments = productCommentsText;

                // Instantiate DatabaseHelper object
                SQLiteOpenHelper dbhandler = new DatabaseHelper(this, null);

                // Create ContentValues object to hold key-value pairs
                ContentValues record = new ContentValues();
                // Product_Code is left out because it is the row key used in the where clause. All
                // three other columns are overwritten, so a blank field empties that column.
                record.put("Name", name);
                record.put("Description", desc);
                record.put("Comments", comments);

                // Set up search string based on productCode field
                String search = "Product_Code = ?";

                // Update database using write permission
                SQLiteDatabase db = dbhandler.getWritableDatabase();

                // As in addProduct, an exception leaves updateAction false, and the finally block
                // closes the database either way.
                try {
                    db.update("products", record, search, new String[]{code});
                    updateAction = true;
                } catch (Exception ex) {
                    // No exception handler needed
                } finally {
                    db.close();
                }

                // Display record and / or indicate success or failure
                if (updateAction) {
                    messageView.setText(R.string.product_updated);
                    productCodeField.setText(String.valueOf(code));
                    productNameField.setText(String.valueOf(name));
                    productDescriptionField.setText(String.valueOf(desc));
                    productCommentsField.setText(String.valueOf(comments));
                } else
                    messageView.setText(R.string.problem_updating);
            } else
                messageView.setText("A record with Product Code " + productCodeText + " does not exist");
        } else
            messageView.setText("You will need to enter a Product Code and the information to update");

        // Return to calling procedure
        return updateAction;
    } // updateProduct

    /*
     * loadProduct - responsible for loading product data into screen elements
     */
    public Boolean loadProduct(String code) {

        // Initialize returned value
        Boolean loadAction = false;

        // Initialize search values
        Product product = null;

        // Clear display area
        messageView.setText("");

        // Instantiate DatabaseHelper object
        SQLiteOpenHelper dbhandler = new DatabaseHelper(this, null);

        // Build search string using productCode as search term
        String query = "SELECT * FROM products WHERE Product_Code = ?";

        // Execute search request
        Cursor cursor;
        // Each call opens, queries and closes its own connection, as every handler here does, so
        // it can run inside other handlers before they open theirs.
        SQLiteDatabase db = dbhandler.getReadableDatabase();
        cursor = db.rawQuery(query, new String[]{String.valueOf(code)});

        // If a product has been discovered, transfer the data fields to the Product object. Otherwise, set to null.
        product = new Product();
        // When the code exists, a Product is filled from columns 0 to 3 in table order; otherwise
        // product is set to null, which selects the no-match branch below.
        if (cursor != null && cursor.moveToFirst()) {

            // Populate object with database values
            cursor.moveToFirst();
            product.code = cursor.getString(0);
            product.name = cursor.getString(1);
            product.description = cursor.getString(2);
            product.comments = cursor.getString(3);
        } else
            product = null;
        cursor.close();
        db.close();

        // If a product was discovered, transfer data to screen elements. Otherwise, display a message.
        if (product != null) {
            // String.valueOf turns a NULL column into the text "null" instead of failing. On
            // success the message line stays blank, and callers set their own message afterwards.
            productCodeField.setText(String.valueOf(product.code));
            productNameField.setText(String.valueOf(product.name));
            productDescriptionField.setText(String.valueOf(product.description));
            productCommentsField.setText(String.valueOf(product.comments));
            loadAction = true;
        } else
            messageView.setText(R.string.xno_match_found);

        // Return to calling procedure
        return loadAction;
    } // loadProduct

    /*
     * clearScreen - responsible for clearing the text fields on screen and resetting
     * ... the variables related to the search results
     */
    public void clearScreen(View view) {

        // Used by the clear button and by scanCode. It ends browsing as well as blanking the
        // message and the four fields.
        messageView.setText("");
        if (foundProducts != null) {
            foundProducts.clear();
            currentIndex = -1;
        }
        productCodeField.setText("");
        productNameField.setText("");
        productDescriptionField.setText("");
        productCommentsField.setText("");
    } // clearScreen

    /*
     * nextProduct - responsible for loading the details of the next product in the result set
     */
    public Boolean nextProduct(View view) {

        // Intialize result
        Boolean moveAction = false;

        // If there is a result set and the current index is not the final value, then
        // increment the index and display the specified product
        if (foundProducts != null && currentIndex >= 0) {

            // If there is a next record in the result set, retrieve, otherwise, display a message
            if (currentIndex < foundProducts.size() - 1) {

                // Move to next record
                currentIndex += 1;
                // The index advances only while it is below size - 1, so at the last record
                // nothing changes and the earlier "Number N of M" message remains. With 3 results
                // at index 1, it moves to index 2 and shows "Number 3 of 3 records found". With no
                // active find, the outer else only blanks the message.
                if (loadProduct(foundProducts.get(currentIndex))) {

                    // Display progress message
                    messageView.setText("Number " + (currentIndex + 1) + " of " + foundProducts.size() + " records found");
                    moveAction = true;
                } else
                    messageView.setText(R.string.xno_match_found);
            }

        } else
            messageView.setText("");

        // Return to calling procedure
        return moveAction;
    } // nextProduct

    /*
     * onCreate - called when the program is started
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fields must be bound here before any handler or readFields runs, because those use
        // them without null checks.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jenswines);

        // Link variables to screen elements
        productCodeField = findViewById(R.id.productcode);
        productNameField = findViewById(R.id.productName);
        productDescriptionField = findViewById(R.id.productDescription);
        productCommentsField = findViewById(R.id.productComments);

        // Display welcome message in main message area
        messageView = findViewById(R.id.message);
        // The welcome text stays until the first action replaces or blanks the message.
        messageView.setText(R.string.xwelcome);
    } // onCreate

    /*
     * onCreateOptionsMenu called when creating the menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_jenswines, menu);
        // Returning true makes the inflated menu appear.
        return true;
    } // onCreateOptionsMenu

    /*
     * prevProduct - responsible for loading the details of the previous product in the result set
     */
    public Boolean prevProduct(View view) {

        // Intialize result
        Boolean moveAction = false;

        // If there is a result set and the current index is not the first value, then
        // decrement the index and display the specified product
        if (foundProducts != null && currentIndex >= 0) {

            // If there is a prior record in the result set, retrieve, otherwise, display a message
            if (currentIndex > 0) {

                // Move to previous record
                currentIndex -= 1;
                // This mirrors nextProduct: it decrements only while the index is above 0, so at
                // the first record nothing changes. From index 2 of 5 results, it moves to index 1
                // and shows "Number 2 of 5 records found".
                if (loadProduct(foundProducts.get(currentIndex))) {

                    // Display progress message
                    messageView.setText("Number " + (currentIndex + 1) + " of " + foundProducts.size() + " records found");
                    moveAction = true;
                } else
                    messageView.setText(R.string.xno_match_found);
            }

        } else
            messageView.setText("");

        // Return to calling procedure
        return moveAction;
    } // prevProduct

    /*
     * readFields - called to read and store the data entered in the various text edit fields
     */
    public void readFields() {

        // Read text fields into class variables removing leading and trailing whitespace
        if (productCodeField.getText().toString().isEmpty())
            productCodeText = "";
        else {
            // Each field is trimmed into its class variable, so whitespace-only input such as "
            // " becomes "" and counts as empty in the handlers' checks. The isEmpty test only
            // skips the trim for an already empty field.
            productCodeText = productCodeField.getText().toString().trim();
        }

        // Name, description and comments follow the same rule. Handlers always see non-null
        // strings once onCreate has bound the fields.
        if (productNameField.getText().toString().isEmpty())
            productNameText = "";
        else {
            productNameText = productNameField.getText().toString().trim();
        }

        if (productDescriptionField.getText().toString().isEmpty())
            productDescriptionText = "";
        else {
            productDescriptionText = productDescriptionField.getText().toString().trim();
        }

        if (productCommentsField.getText().toString().isEmpty())
            productCommentsText = "";
        else {
            productCommentsText = productCommentsField.getText().toString().trim();
        }
    } // readFields

} // Activity class
