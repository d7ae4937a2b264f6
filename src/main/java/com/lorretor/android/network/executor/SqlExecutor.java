/*
 * Runs each request's URL string as a raw SQL query against one read-only SQLite database shared
 * by all instances, and walks the resulting rows. The connection is opened lazily inside execute
 * with its locale set, and closeDatabase closes it, after which the next execute reopens it. Both
 * hold the class lock, so opening, querying and closing never overlap.
 */
package com.lorretor.android.network.executor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorretor.android.network.Request;

import java.io.File;
import java.util.Locale;

public class SqlExecutor implements RequestExecutor {
	
	private File mDBFile;
	private Cursor mCursor;
	/**
	 * Shared by all instances; access is guarded by the class lock.
	 */
	static volatile SQLiteDatabase database = null;
	
	public SqlExecutor(File database){
		// Only the path is kept; the file is opened on the first execute.
		this.mDBFile = new File(database.getPath());
	}

	@Override
	public void execute(Request request) {
		
		synchronized(SqlExecutor.class){
			if(database == null || !database.isOpen()){
				database = SQLiteDatabase.openDatabase(mDBFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);	
				database.setLocale(new Locale("es"));
			}
		
		if(database.isOpen()){
			
			mCursor = database.rawQuery(request.getUrl(), null);
			
			if(Locale.getDefault().getLanguage().equals("es")){
				
			}
			
			while(mCursor.moveToNext()){
				// A NULL first column is treated as an empty name.
				String name = mCursor.isNull(0) ? "" : mCursor.getString(0).trim();
				
				if(name.equals("")){
					
				}
			}
			mCursor.close();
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
		synchronized(SqlExecutor.class){
			if(database != null && database.isOpen()){
				database.close();
			}
		}
	}

}
