/*
 * Creates the app's SQLite database, scanner.db at schema version 1, the first time a helper opens
 * it, when no file exists yet. onCreate makes the three tables and then runs the asset SQL file,
 * one line at a time, to fill them. Any later open finds the file and skips onCreate.
 */
package com.torneza.realpolicescanner;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The feed directory: locations (a country's states), feeds (their streams) and feedlocations
 * (which feed serves which location). It is filled once from the SQL file in assets.
 */
public class Database extends SQLiteOpenHelper
{
	private static final String DATA = "feeds.sql";
	private final Context context;

	public Database(Context context)
	{
		// No cursor factory is given; the fixed version 1 means onCreate runs once per install,
		// when scanner.db is missing.
		super(context, "scanner.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("create table locations (id INTEGER PRIMARY KEY, countryId INTEGER, stateId INTEGER, stateName TEXT)");
		db.execSQL("create table feeds (id INTEGER PRIMARY KEY, name TEXT, listenerCount INTEGER, host TEXT, mountPoint TEXT)");
		db.execSQL("create table feedlocations (feedId INTEGER, locationId INTEGER)");
		// One statement a line.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(DATA), "UTF-8")))
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				// Blank lines are skipped. Every other line is passed whole to execSQL, which runs
				// a single statement, so a statement split over two lines fails here.
				if (!line.trim().isEmpty())
					db.execSQL(line);
			}
		}
		catch (IOException e)
		{
			// onCreate cannot throw IOException, so the error is wrapped. The helper runs onCreate
			// in a transaction, so this rollback leaves no half-filled tables, and the next open
			// tries again.
			throw new IllegalStateException("Cannot read " + DATA, e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
