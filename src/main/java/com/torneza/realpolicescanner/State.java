/*
 * Lists the states of one country, each with its number of available scanner feeds, read from the
 * app's SQLite database. The Key extra indexes CId to get the country id. Read_States returns the
 * distinct states sorted by name, and Show_States walks them, running a second query per state to
 * count its feeds. The results fill parallel lists that the adapter displays. Tapping a row opens
 * Feeds with the country id, flag, state id and the two names.
 */
package com.torneza.realpolicescanner;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class State extends Activity {

	/**
	 * list1, list2, list3 and List_State_Id are parallel: index i in each describes the same
	 * state, and the click handler relies on this alignment when it reads them by row position.
	 */
	private List<String> list1 = new ArrayList<String>(); // Array of State Names
	private List<String> list2 = new ArrayList<String>(); // Array of Scanner Counts
	private List<Integer> list3 = new ArrayList<Integer>(); // Array of Flags //

	private List<String> List_State_Id = new ArrayList<String>();
	int Flag, Value;
	String Country;
	Database Dt; // Database handle //
	// ---- admob -- //
	AdRequest adRequest;
	private InterstitialAd interstitial;
	/**
	 * Maps the Key extra, a position index, to a country id in the database. It has 26 entries, so
	 * Key must be 0 to 25.
	 */
	int CId[] = { 1, 2, 16, 44, 159, 223, 168, 55, 99, 189, 54, 66, 98, 24, 31,
			73, 100, 13, 177, 192, 194, 230, 41, 57, 6, 86 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_state);
		// ----- admob ------ //
		AdView mAdView = findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// Interstitial Ad //
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.Interstitial5));
		Bundle b = getIntent().getExtras();
		Value = b.getInt("Key");
		Country = b.getString("Country");
		Flag = b.getInt("Flag");
		Dt = new Database(this);
		// The lists must be filled before the adapter is built from them.
		Cursor Crs = Read_States(CId[Value]); // Read states of the selected country //
		Show_States(Crs);
		CustomListAdapter customAdapter = new CustomListAdapter(this, list1, list2, list3, R.layout.activity_state);
		ListView lv = findViewById(R.id.list);
		lv.setAdapter(customAdapter);
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(State.this, Feeds.class);
				Bundle b = new Bundle();
				// The country id is passed to Feeds as a string.
				b.putString("Cnt_Id", String.valueOf(CId[Value]));
				b.putInt("Flag", Flag);
				b.putString("State_Id", List_State_Id.get(position));
				b.putString("Country", Country);
				b.putString("State", list1.get(position));
				intent.putExtras(b);
				startActivity(intent);
				overridePendingTransition(0, 0);
				/* ---- admob ----- */
				Display_Interstitial();
			}
		});
	}

	// ------------------------------------------------------------------
	// Query Database for all States of Selected Country
	// ------------------------------------------------------------------

	public Cursor Read_States(int _Country_Id) {

		SQLiteDatabase Db = Dt.getReadableDatabase();
		// The country id is written into the SQL text in quotes. Sorting by stateName fixes the
		// row order that every list follows.
		Cursor c = Db.rawQuery("select distinct stateName, stateId from locations where countryId='" + _Country_Id
				+ "' order by stateName", null);
		// The activity takes over this cursor's lifecycle, so it is not closed here.
		startManagingCursor(c);
		return c;
	}

	// ------------------------------------------------------------------
	// Add all States to get associated Scanners Count //
	// ------------------------------------------------------------------

	protected void Show_States(Cursor crs) {
		// Each pass adds one entry to every list, in the same order, so the lists stay the same
		// length.
		while (crs.moveToNext()) {
			String StateName = crs.getString(crs.getColumnIndex("stateName"));
			String StateId = crs.getString(crs.getColumnIndex("stateId"));
			list1.add(StateName);

			Get_State_Count(CId[Value], StateId);
			// Every row gets the same Flag that came in the intent.
			list3.add(Flag);
			List_State_Id.add(StateId);
		}

	}

	public void Get_State_Count(int _Country_Id, String _State_Id) {

		int Count = 0;
		SQLiteDatabase Db = Dt.getReadableDatabase();
		// The left joins keep locations that have no feed, and these come back as rows whose feed
		// columns are all null. DISTINCT merges all such rows into one.
		Cursor c = Db.rawQuery(
				"select distinct feeds.* from locations left join feedlocations ON locations.id=feedlocations.locationId left join feeds on feedlocations.feedId = feeds.id where locations.countryId=?"
						+ " AND locations.stateId=?"
						+ " order by feeds.name",
				new String[] { String.valueOf(_Country_Id), String.valueOf(_State_Id) });
		// The count is the number of distinct feed rows returned for this country and state, less
		// the row of nulls that a location with no feed adds.
		Count = c.getCount();
		// For example, four rows where one has a null id give "Available Scanners : 3".
		while (c.moveToNext())
			if (c.isNull(c.getColumnIndex("id")))
				Count--;
		c.close();
		list2.add("Available Scanners : " + Count);
	}

	/* ---- admob ----- */
	public void Display_Interstitial() {
		// A loaded ad from an earlier call is shown, then the next one is requested.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
		adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

	@Override
	public void onBackPressed() {
		// The ad is shown first, then the screen closes with no transition animation.
		Display_Interstitial();
		super.onBackPressed();
		overridePendingTransition(0, 0);
	}
}
