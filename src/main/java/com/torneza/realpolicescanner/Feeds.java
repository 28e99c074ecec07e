/*
 * Lists the feeds of one country and state read from the local SQLite database, then opens Scanner
 * with the stream address of the tapped feed. onCreate reads ids, names and the flag from the
 * extras. Show_Feeds fills four index-aligned lists from the query cursor: names, listener lines,
 * flag ids and URLs. The adapter draws the first three, and the click handler uses the same
 * position to pick the URL and name. Interstitial ads follow the same load-then-show pattern as
 * Country.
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

public class Feeds extends Activity
{
	String Cnt_Id,State_Id,Country,State;
	int Flag;
	Database Dt;

	private List<String> list1=new ArrayList<String>() ;
	private List<String> list2=new ArrayList<String>() ;
	private List<Integer> list3=new ArrayList<Integer>();
	private List<String> Feed_Url=new ArrayList<String>();
	AdRequest adRequest;
	private InterstitialAd interstitial;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feeds);

		//For Displaying ADs
		AdView mAdView = findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		interstitial = new InterstitialAd(Feeds.this);
		interstitial.setAdUnitId(getString(R.string.Interstitial6));

		//Getting Values Passed from Previous Activity 
		Bundle b= getIntent().getExtras();
		// Cnt_Id and State_Id arrive as strings and are bound as query arguments. Flag is a single
		// drawable id reused for every row.
		Cnt_Id=b.getString("Cnt_Id");
		Flag=b.getInt("Flag");
		State_Id = b.getString("State_Id");
		Country=b.getString("Country");
		State=b.getString("State");

		// Dt must exist before Read_Feeds runs, because the query opens its readable database.
		Dt= new Database(this);

		// Reading & Showing Feeds
		Show_Feeds(Read_Feeds(Cnt_Id,State_Id));

		CustomListAdapter customAdapter=new CustomListAdapter(Feeds.this,list1,list2,list3,R.layout.activity_feeds);
		ListView lv=findViewById(R.id.list);  
		lv.setAdapter(customAdapter);
		lv.setTextFilterEnabled(true);  	

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				Intent intent= new Intent(Feeds.this,Scanner.class);
				Bundle b = new Bundle();
				b.putString("Feed_URL", Feed_Url.get(position));
				b.putString("Country",Country);
				b.putString("State",State);
				b.putString("Feed",list1.get(position));
				intent.putExtras(b);
				startActivity(intent);
				overridePendingTransition(0,0);  
				Display_Interstitial();
			}
		});	 

	}

	public Cursor Read_Feeds(String _Cnt_Id, String _State_Id)
	{
		Cursor c;
		SQLiteDatabase Db=Dt.getReadableDatabase();
		// Starting from locations keeps rows for locations without feeds, which Show_Feeds then
		// drops. distinct keeps a feed once when several of the state's locations link to it, and
		// rows come sorted by feed name.
		c=Db.rawQuery("select distinct feeds.* from locations left join feedlocations ON locations.id=feedlocations.locationId left join feeds on feedlocations.feedId = feeds.id where locations.countryId=? AND locations.stateId=? order by feeds.name",new String[]{String.valueOf(_Cnt_Id),String.valueOf(_State_Id)});
		// The activity manages the cursor's lifecycle, so it is not closed here.
		startManagingCursor(c);
		return c;


	}

	protected void Show_Feeds(Cursor crs) 
	{
		while(crs.moveToNext()) 
		{
			// A location with no feed gives one row of nulls: it is no feed.
			if(crs.isNull(crs.getColumnIndex("id")))
				continue;

			String Name = crs.getString(crs.getColumnIndex("name"));
			// Names longer than 20 characters keep their first 20 and gain "...": a 25-character
			// name shows as 23 characters, and one of exactly 20 stays whole.
			if(Name.length()>20)
				Name=Name.substring(0,20)+"...";

			String ListenerCount=crs.getString(crs.getColumnIndex("listenerCount"));
			String Host=crs.getString(crs.getColumnIndex("host"));
			String MountPoint=crs.getString(crs.getColumnIndex("mountPoint"));

			// All four lists gain one entry per kept row, which keeps them aligned with list
			// positions.
			list1.add(Name);
			list2.add("Listeners : "+ListenerCount);
			list3.add(Flag);
			// Host and mount point are joined with nothing between them.
			Feed_Url.add(Host+MountPoint);
		}
	}

	public void Display_Interstitial() {

		if (interstitial.isLoaded()) {
			interstitial.show();
		}
		adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

	@Override
	public void onBackPressed()
	{
		// Same back handling as Country: ad step first, then finish with no exit animation.
		Display_Interstitial();
		super.onBackPressed();
		overridePendingTransition(0,0);  
	}
}
