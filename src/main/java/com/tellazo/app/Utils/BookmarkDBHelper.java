/*
 * Persists bookmarks in a single table of bookmark.db. saveNewBookmark writes a Bookmark's cover,
 * slug and chapter into the image, link and score columns. bookmarkList reads those columns back
 * by position into the Bookmark constructor, so both methods must keep the same column order. Each
 * method opens the database and closes it before returning.
 */
package com.tellazo.app.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tellazo.app.model.Bookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the bookmarked episodes in a local SQLite table.
 */
public class BookmarkDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "bookmark.db";
    /**
     * Raising this runs onUpgrade, which drops the table and every saved bookmark with it.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "bookmark";

    public BookmarkDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No column is unique, so saving the same episode twice stores two rows. The autoincrement
        // _id gives the insertion order that the newest-first sort relies on.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " title TEXT, image TEXT, link TEXT, score TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void saveNewBookmark(Bookmark bookmark) {
        ContentValues values = new ContentValues();
        values.put("title", bookmark.getTitle());
        values.put("image", bookmark.getCover());
        values.put("link", bookmark.getSlug());
        values.put("score", bookmark.getChapter());
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    /**
     * The stored bookmarks whose title contains filter, newest first; "" gives them all.
     */
    public List<Bookmark> bookmarkList(String filter) {
        List<Bookmark> bookmarks = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{"title", "image", "link", "score"},
                "instr(title, ?) > 0", new String[]{filter}, null, null, "_id DESC");
        while (cursor.moveToNext()) {
            bookmarks.add(new Bookmark(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        db.close();
        return bookmarks;
    }
}
