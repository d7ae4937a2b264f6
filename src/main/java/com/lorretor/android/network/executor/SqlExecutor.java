package com.lorretor.android.network.executor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorretor.android.network.Request;

import java.io.File;
import java.util.Locale;

/**
 * Runs a request's URL as SQL against a read-only database file.
 */
public class SqlExecutor implements RequestExecutor {
	
	private File mDBFile;
	private Cursor mCursor;
	/**
	 * Shared by all instances, but each instance locks only on itself when opening.
	 */
	static volatile SQLiteDatabase database = null;
	
	public SqlExecutor(File database){
		this.mDBFile = new File(database.getPath());
	}

	@Override
	public void execute(Request request) {
		
		synchronized(this){
			// Reopens if another instance closed the shared handle.
			if(database == null || !database.isOpen()){
				database = SQLiteDatabase.openDatabase(mDBFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);	
				database.setLocale(new Locale("es"));
			}
		}
		
		if(database.isOpen()){
			
			// The URL string is the SQL text and runs with no bound arguments.
			mCursor = database.rawQuery(request.getUrl(), null);
			
			if(Locale.getDefault().getLanguage().equals("es")){
				
			}
			
			while(mCursor.moveToNext()){
				// A NULL first column makes getString return null and trim throw.
				String name = mCursor.getString(0).trim();
				
				if(name.equals("")){
					
				}
			}
		}
		            
	}

	@Override
	public void cancelRequest(Request request) {
	}
	
	@Override
	public void cancelRequests() {
	}
	
	public synchronized void closeDatabase(){
		if(database != null && database.isOpen()){
			database.close();
		}
	}

}
