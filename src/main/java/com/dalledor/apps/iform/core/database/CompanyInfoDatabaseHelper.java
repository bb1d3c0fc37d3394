/*
 * Creates and migrates the company information database, schema version 4, in which ZCCompanyInfo
 * holds one company's settings and ZCCompanyAttribute holds attributes text per profile id. A
 * fresh install runs the same step-by-step upgrade path as an existing one, starting from version
 * 0. Each step is a separate if on the old version, so an upgrade from version 2 runs steps 3 and
 * 4 in order, and a new install runs all four.
 */
package com.dalledor.apps.iform.core.database;

import android.content.ContentValues;
import android.content.Context;

import com.dalledor.apps.iform.core.util.ZLog;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class CompanyInfoDatabaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "companyinfo.db";
	
	public CompanyInfoDatabaseHelper(Context context) {
		// The 4 passed here is the target version that opening the helper checks against the
		// stored version, choosing onCreate or onUpgrade.
		super(context, DATABASE_NAME, null, 4);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		ZLog.i("CompanyInfoDatabaseHelper", "Creating database version 4");

		// Routing creation through onUpgrade keeps one schema path, so any new step must be added
		// there as another oldVersion check.
		onUpgrade(db, 0, 4);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {

		ZLog.i("CompanyInfoDatabaseHelper", "Opening database");
		super.onOpen(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		ZLog.w("CompanyInfoDatabaseHelper", "Upgrading database from version " + oldVersion + " to version " + newVersion);
		
		// Steps are not else-if: later ones assume earlier ones ran, e.g. step 3 alters the table
		// built in step 1.
		if(oldVersion < 1) {
			
			String createZCCompanyInfo = "CREATE TABLE ZCCompanyInfo ('ID' integer primary key, 'VERSION' integer, 'NAME' text, "
                    + "'TITLE' text, 'FAQURL' text, 'HOMEMESSAGEURL' text, 'HOMEMESSAGEFILEPATH' text, 'BACKGROUND' blob, 'FAQFILEPATH' text, "
					+ "'BACKGROUNDLANDSCAPE' blob, 'APPBACKGROUND' blob, 'APPBACKGROUND2' blob, 'DONEBUTTON' blob, 'SYNCBUTTON' blob, "
					+ "'BASE_COLOR' text, 'TOP_TEXT_COLOR' text, 'TEXT_COLOR' text, 'TEXT_HL_COLOR' text, 'APP_IDLE_TIMEOUT' REAL, "
					+ "'LOGIN_FAIL_COUNT' integer, 'RSA_PUB_KEY' text, 'DROPBOX_ACCESS_TOKEN' text, 'DROPBOX_TOKEN_SECRET' text, "
					+ "'RECORDS_DOWNLOAD_SIZE' integer, 'LOCATION_UPDATE_IN_METERS' integer, 'BUTTON_TEXT_COLOR' text, 'SHOW_SUBMIT_BUTTON' integer, "
					+ "'DROPBOX_USER_ID' text, 'PROFILE_ID' integer, 'SERVER_ID' text, 'OLD_SERVER_ID_LIST' text)";

			db.execSQL(createZCCompanyInfo);
			db.execSQL("UPDATE ZCCompanyInfo SET VERSION = 0");
		}
		
		if(oldVersion < 2) {
			
			db.execSQL("ALTER TABLE ZCCompanyInfo ADD COLUMN ENABLE_BUTTON_TEXT_COLOR INTEGER");
		}

		if (oldVersion < 3) {
			
			db.execSQL("Alter Table ZCCompanyInfo Add Column SYNC_THRESHOLD Integer");
			
			// Starts the new SYNC_THRESHOLD column at -1, but only on the row with ID 1.
			ContentValues companyInformationList = new ContentValues(1);
			
			companyInformationList.put("SYNC_THRESHOLD", -1);
			
			String [] whereConditions = new String[] {"1"};
			
			db.update("ZCCompanyInfo", companyInformationList, "ID=?", whereConditions);
		}
		
		// newVersion is only logged; each step is gated on oldVersion alone.
		if(oldVersion < 4) {
			
			String createZCCompanyAttribute = "CREATE TABlE ZCCompanyAttribute ('Profile_Id' integer primary key, 'Attributes' text)";
			
			db.execSQL(createZCCompanyAttribute);
		}
	}
}
