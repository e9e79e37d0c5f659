package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * SQLiteOpenHelper subclass
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory)
    {
        super(context, "jenswines.db", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
	{
        // Create the products table with Product_Code, Name, Description and Comments columns.
        // Product Code is the primary key and is assumed to never be null
        String sql = "CREATE TABLE products(" + 
        		"Product_Code TEXT PRIMARY KEY NOT NULL UNIQUE," + 
        		"Name TEXT," + 
        		"Description TEXT," + 
        		"Comments TEXT)";
        db.execSQL(sql);

	}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
        // Delete Old table if exists, then create it again with updated fields
    	db.execSQL("DROP TABLE IF EXISTS products");
        String sql = "CREATE TABLE products(" + 
        		"Product_Code TEXT PRIMARY KEY NOT NULL UNIQUE," + 
        		"Name TEXT," + 
        		"Description TEXT," + 
        		"Comments TEXT)";
        db.execSQL(sql);
	}
    
}
