/*
 * Shows up to 50 of the most-listened feeds across all locations and opens Scanner for the tapped
 * one. The query ranks feeds by listenerCount. Show_Hot_Feeds maps each row's countryId through
 * CId to an index that picks the country name and flag from the Country and Flag lists, and it
 * drops rows whose id is not in CId. Each kept row adds one entry to each of six index-aligned
 * lists, which the adapter and the click handler read at the same position.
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

public class Hot_Feeds extends Activity
{
	Database Dt;
	private List<String> list1=new ArrayList<String>() ;
	private List<String> list2=new ArrayList<String>() ;
	private List<Integer> list3=new ArrayList<Integer>();
	/**
	 * Country and Flag follow CId index for index: entry i of each belongs to CId[i], so the three
	 * must keep 26 entries in the same order.
	 */
	private List<String> Country=new ArrayList<String>() ;
	private List<Integer> Flag=new ArrayList<Integer>();
	private List<String> Feed_Url=new ArrayList<String>();
	/**
	 * State_Name and Country_Name hold per-row values for the Scanner extras and are not shown in
	 * the list.
	 */
	private List<String> State_Name=new ArrayList<String>();
	private List<String> Country_Name=new ArrayList<String>();
	int CId[]= {1,2,16,44,159,223,168,55,99,189,54,66,98,24,31,73,100,13,177,192,194,230,41,57,6,86};
	AdRequest adRequest;
	private InterstitialAd interstitial;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_feeds);
		
		//For Displaying ADs
		AdView mAdView = findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		interstitial = new InterstitialAd(Hot_Feeds.this);
		// The ad unit is set without a load, so the first tap or Back only starts loading.
		interstitial.setAdUnitId(getString(R.string.Interstitial3));

		Country.add("United States");
		Country.add("Canada");
		Country.add("Australia");
		Country.add("Chile");
		Country.add("Netherlands");
		Country.add("United Kingdom");
		Country.add("PE");
		Country.add("Ireland");
		Country.add("SE");
		Country.add("CZ");
		Country.add("Germany");
		Country.add("Spain");
		Country.add("ID");
		Country.add("BG");
		Country.add("Brazil");
		Country.add("FR");
		Country.add("Israel");
		Country.add("AR");
		Country.add("PT");
		Country.add("Slovenia");
		Country.add("SK");
		Country.add("VG");
		Country.add("Switzerland");
		Country.add("DK");
		Country.add("AG");
		Country.add("GR");

		Flag.add(R.drawable.f_usa);
		Flag.add(R.drawable.f_canada);
		Flag.add(R.drawable.f_australia);
		Flag.add(R.drawable.f_chile);
		Flag.add(R.drawable.f_netherlands);
		Flag.add(R.drawable.f_uk);
		Flag.add(R.drawable.f_no);
		Flag.add(R.drawable.f_ireland);
		Flag.add(R.drawable.f_no);
		Flag.add(R.drawable.f_no);
		Flag.add(R.drawable.f_germany);
		Flag.add(R.drawable.f_spain);
		Flag.add(R.drawable.f_no);
		Flag.add(R.drawable.f_no);
		Flag.add(R.drawable.f_brazil);
		Flag.add(R.drawable.f_no);
		Flag.add(R.drawable.f_israel);
		Flag.add(R.drawable.f_no);
		Flag.add(R.drawable.f_no);
		Flag.add(R.drawable.f_slovenia);
		Flag.add(R.drawable.f_no);
		Flag.add(R.drawable.f_no);
		Flag.add(R.drawable.f_switzerland);
		Flag.add(R.drawable.f_no);
		Flag.add(R.drawable.f_no);
		Flag.add(R.drawable.f_no);


		Dt= new Database(this);

		// Reading & Showing Feeds
		Show_Hot_Feeds(Read_Hot_Feeds());

		// activity_state only reaches ArrayAdapter; rows are inflated from R.layout.list.
		CustomListAdapter customAdapter=new CustomListAdapter(Hot_Feeds.this,list1,list2,list3,R.layout.activity_state);
		ListView lv=findViewById(R.id.list);  
		lv.setAdapter(customAdapter);
		lv.setTextFilterEnabled(true);  	

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				Intent intent= new Intent(Hot_Feeds.this,Scanner.class);
				Bundle b = new Bundle();
				b.putString("Feed_URL", Feed_Url.get(position));
				// Unlike Feeds, country and state are taken per row, because this list spans many
				// locations.
				b.putString("Country",Country_Name.get(position));
				b.putString("State",State_Name.get(position));
				b.putString("Feed",list1.get(position));
				intent.putExtras(b);
				startActivity(intent);
				overridePendingTransition(0,0);   
				Display_Interstitial();
			}
		});	 	    	     
	}

	@Override
	public void onBackPressed()
	{
		// Ad step first, then the usual finish, with no exit animation.
		Display_Interstitial();
		super.onBackPressed();
		overridePendingTransition(0,0);  
	}

	public Cursor Read_Hot_Feeds()
	{
		Cursor c;
		SQLiteDatabase Db=Dt.getReadableDatabase();
		// The left joins keep feeds with no location, which gives a null countryId. A feed linked
		// to several locations yields one row per location, and each such row uses one of the 50
		// slots before filtering, so fewer than 50 rows may be shown.
		c=Db.rawQuery("select feeds.name,feeds.listenerCount,feeds.host,feeds.mountPoint,locations.countryId,locations.stateName from feeds left join feedlocations on feeds.id = feedlocations.feedId left join locations on feedlocations.locationId = locations.id order by listenerCount DESC Limit 50",null);
		// The cursor's lifecycle is left to the activity.
		startManagingCursor(c);
		return c;
	}

	protected void Show_Hot_Feeds(Cursor crs) 
	{
		while(crs.moveToNext()) 
		{

			String Name = crs.getString(crs.getColumnIndex("name"));
			// Same truncation as in Feeds: more than 20 characters become the first 20 plus "...".
			if(Name.length()>20)
				Name=Name.substring(0,20)+"...";

			String ListenerCount=crs.getString(crs.getColumnIndex("listenerCount"));
			String Host=crs.getString(crs.getColumnIndex("host"));
			String MountPoint=crs.getString(crs.getColumnIndex("mountPoint"));
			String CountryId=crs.getString(crs.getColumnIndex("countryId"));
			String StateName=crs.getString(crs.getColumnIndex("stateName"));
			// A feed with no location, or in a country not among the 26, is not listed.
			if(Find_Flag(CountryId)==CId.length)
				continue;

			list1.add(Name);
			list2.add("Listeners : "+ListenerCount);
			// Find_Flag runs again for each of the three lookups, and each returns the same index
			// for the row.
			list3.add(Flag.get(Find_Flag(CountryId)));
			Feed_Url.add(Host+MountPoint);
			State_Name.add(StateName);
			Country_Name.add(Country.get(Find_Flag(CountryId)));
		}
	}

	/**
	 * Returns the position of _Value in CId; for example, "16" gives 2 (Australia). When no id
	 * matches, or _Value is null, it returns CId.length (26), and Show_Hot_Feeds skips the row.
	 */
	public int Find_Flag(String _Value)
	{
		int i;
		// A non-null, non-numeric _Value makes Integer.parseInt throw NumberFormatException, which
		// is not caught here.
		for(i=0; i<CId.length; i++)
		{
			// The value is parsed again on every loop pass.
			if(_Value!=null && CId[i]==Integer.parseInt(_Value))
				break;
		}
		return i;
	}

	public void Display_Interstitial() {

		// Same as in Country: an ad shows only if an earlier request has loaded by now.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
		adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

}
