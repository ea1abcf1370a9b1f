/*
 * Keeps watchlist rows in an SQLite table named contacts with columns id, indices and symbol. A
 * Quote's symbol is written to indices and its label to symbol, and rows are read back by column
 * position. Each method opens the database through getWritableDatabase; insert and remove close it
 * afterwards, while getWatchlist closes only its cursor. At schema version 1, an upgrade drops the
 * table and recreates it empty, so stored rows are lost.
 */
package com.dornetia.live;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.market.Quote;

/**
 * SQLite store of the symbols on the watchlist.
 */
public class WatchlistDatabase extends SQLiteOpenHelper {



    /**
     * The database name and version 1 are fixed here; raising the version triggers onUpgrade.
     */
    public WatchlistDatabase(Context context) {
        super(context, "contactsManager", null, 1);
    }

    // Adding new symbol
    void insertSymbol(Quote quote) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("indices", quote.getSymbol());
        values.put("symbol", quote.getLabel());

        // Inserting Row
        db.insert("contacts", null, values);
        db.close(); // Closing database connection
    }

    // Getting all symbols
    public List<Quote> getWatchlist() {
        List<Quote> stockList = new ArrayList<Quote>();
        // Select All Query
        String selectQuery = "SELECT  * FROM contacts";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Quote quote = new Quote();
                // Positions follow the CREATE order: 0 is id, 1 is indices and 2 is symbol. The id
                // text is parsed into the position.
                quote.setPosition(Integer.parseInt(cursor.getString(0)));
                quote.setSymbol(cursor.getString(1));
                quote.setLabel(cursor.getString(2));
                // Adding symbol to list
                stockList.add(quote);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return stockList;
    }

    /**
     * Removes every row whose label matches; the label is bound as a parameter rather than placed
     * into the SQL text.
     */
    public void removeSymbol(String label) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL("delete from contacts where symbol=?", new Object[]{label});
        database.close();
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + "contacts" + "("
                + "id" + " INTEGER PRIMARY KEY," + "indices" + " TEXT," + "symbol"
                + " TEXT" + ")";
        db.execSQL(CREATE_CONTACTS_TABLE);
    }

    /**
     * Discards all stored rows and rebuilds the empty table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + "contacts");

        // Create tables again
        onCreate(db);
    }

}
