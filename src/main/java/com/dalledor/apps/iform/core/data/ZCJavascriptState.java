/*
 * Persists one row of the ZCJavascriptState table, holding a page id and a JavaScript string,
 * through the application's database. insertIntoDatabase creates the row and records the key it
 * returns; load, save and deleteFromDatabase then address the row by that key, which only
 * insertIntoDatabase sets in this class. The setters mark the object dirty only when a value
 * really changes, and save writes only when it is dirty.
 */
package com.dalledor.apps.iform.core.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalledor.apps.iform.core.EMApplication;

import net.sqlcipher.database.SQLiteDatabase;

public class ZCJavascriptState {

	private long _pageId;
	private String _javascript;
	private long _primaryKey;
	private boolean _loaded = false;
	/**
	 * Set by the setters and cleared by load and by a save that writes; save checks it to skip
	 * unneeded updates.
	 */
	private boolean _dirty = false;
	
	
	
	/**
	 * Delete record from DB.
	 */
	public void deleteFromDatabase() {
		SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
		// On an object that was never inserted, _primaryKey is still 0 here.
		db.delete("ZCJavascriptState", "ID=?", new String[] {Long.toString(_primaryKey)});
	}
	
	
	/**
	 * Add record to DB.
	 */
	public void insertIntoDatabase() {
		SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
		ContentValues values = new ContentValues();
		values.put("PAGE_ID", _pageId);
		values.put("JAVASCRIPT", _javascript);

		// The row id returned by insert becomes the key for later load, save and delete calls;
		// _dirty is left untouched, so a following save rewrites the same values.
		_primaryKey = db.insert("ZCJavascriptState", null, values);
		_loaded = true;
	}
	
	
	/**
	 * Load object data from DB.
	 */
	public void load() {
		// If no row matches, the fields keep their current values, yet the object is still marked
		// loaded and clean.
		Cursor cursor = EMApplication.getInstance().getDatabase().rawQuery("SELECT PAGE_ID, JAVASCRIPT FROM ZCJavascriptState WHERE ID=?", new String[] {Long.toString(_primaryKey)});
		try {
			if (cursor.moveToFirst()) {
				_pageId = cursor.getLong(0);
				_javascript= cursor.getString(1);
			}
			_loaded = true;
			_dirty = false;
		} finally {
			if (cursor != null) cursor.close();
		}
	}
	
	
	/**
	 * Save object data to DB.
	 */
	public void save() {
		// With no setter change since the last load or save, no update is issued; _loaded is
		// cleared either way.
		if (_dirty) {
			SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
			ContentValues values = new ContentValues();
			
			values.put("PAGE_ID", _pageId);
			values.put("JAVASCRIPT", _javascript);
			
			db.update("ZCJavascriptState", values, "ID=?", new String[] {Long.toString(_primaryKey)});
		
			_dirty = false;
		}
		
		_loaded = false;
	}
	
	

	public ZCJavascriptState() {
		
	}
	
	
	public void setJavascript(String snippet) {
		// Equal values, including null replacing null, return early so _dirty stays false; for
		// example, setting "a" when the field already holds "a" does nothing.
		if (_javascript == null && snippet == null) return;
		if (_javascript != null && _javascript.equals(snippet)) return;
		
		_dirty = true;
		_javascript = snippet;
	}
	
	public void setPageId(long pageId) {
		// Same rule as setJavascript: an unchanged page id does not mark the object dirty.
		if (_pageId == pageId) return;
		
		_dirty = true;
		_pageId = pageId;
	}
	
	
	public String getJavascript() {
		return _javascript;
	}
	
	public long getPageId() {
		return _pageId;
	}
	
	public long getPrimaryKey() {
		return _primaryKey;
	}
	
}
