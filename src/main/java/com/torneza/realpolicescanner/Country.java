/*
 * Shows a fixed list of 26 countries, each with a scanner-count line and a flag drawable, and
 * opens State for the row the user taps. Three parallel lists built in onCreate feed
 * CustomListAdapter, which draws row i from element i of each list. A banner ad loads at start.
 * The full-screen ad is set up there, but Display_Interstitial first loads it, and that runs after
 * each row tap and on Back.
 */
package com.torneza.realpolicescanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class Country extends Activity 
{
	/**
	 * Parallel lists: list1 holds names, list2 the second text line, and list3 flag drawable ids.
	 * Entry i of each describes row i, so all three must grow together and keep the same length,
	 * and the adapter counts rows by list1.
	 */
	private List<String> list1=new ArrayList<String>() ;
	private List<String> list2=new ArrayList<String>() ;
	private List<Integer> list3=new ArrayList<Integer>();
	/**
	 * Kept as a field and replaced by Display_Interstitial each time it requests a new ad.
	 */
	AdRequest adRequest;
	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_country);
		
		//For Displaying ADs
		AdView mAdView = findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// Only the ad unit is set here and no load starts, so the first Display_Interstitial call
		// shows nothing and only begins loading.
		interstitial = new InterstitialAd(Country.this);
		interstitial.setAdUnitId(getString(R.string.Interstitial4));

		list1.add("United States");
		list1.add("Canada");
		list1.add("Australia");
		list1.add("Chile");
		list1.add("Netherlands");
		list1.add("United Kingdom");
		list1.add("PE");
		list1.add("Ireland");
		list1.add("SE");
		list1.add("CZ");
		list1.add("Germany");
		list1.add("Spain");
		list1.add("ID");
		list1.add("BG");
		list1.add("Brazil");
		list1.add("FR");
		list1.add("Israel");
		list1.add("AR");
		list1.add("PT");
		list1.add("Slovenia");
		list1.add("SK");
		list1.add("VG");
		list1.add("Switzerland");
		list1.add("DK");
		list1.add("AG");
		list1.add("GR");

		list2.add("Available Scanners : 5056");
		list2.add("Available Scanners : 185");
		list2.add("Available Scanners : 96");
		list2.add("Available Scanners : 28");
		list2.add("Available Scanners : 13");
		list2.add("Available Scanners : 10");
		list2.add("Available Scanners : 9");
		list2.add("Available Scanners : 4");
		list2.add("Available Scanners : 3");
		list2.add("Available Scanners : 3");
		list2.add("Available Scanners : 3");
		list2.add("Available Scanners : 3");
		list2.add("Available Scanners : 3");
		list2.add("Available Scanners : 2");
		list2.add("Available Scanners : 2");
		list2.add("Available Scanners : 2");
		list2.add("Available Scanners : 1");
		list2.add("Available Scanners : 1");
		list2.add("Available Scanners : 1");
		list2.add("Available Scanners : 1");
		list2.add("Available Scanners : 1");
		list2.add("Available Scanners : 1");
		list2.add("Available Scanners : 1");
		list2.add("Available Scanners : 1");
		list2.add("Available Scanners : 1");
		list2.add("Available Scanners : 1");

		// Rows without their own flag use f_no. The order must match list1, since the click
		// handler sends list3.get(position) together with list1.get(position).
		list3.add(R.drawable.f_usa);
		list3.add(R.drawable.f_canada);
		list3.add(R.drawable.f_australia);
		list3.add(R.drawable.f_chile);
		list3.add(R.drawable.f_netherlands);
		list3.add(R.drawable.f_uk);
		list3.add(R.drawable.f_no);
		list3.add(R.drawable.f_ireland);
		list3.add(R.drawable.f_no);
		list3.add(R.drawable.f_no);
		list3.add(R.drawable.f_germany);
		list3.add(R.drawable.f_spain);
		list3.add(R.drawable.f_no);
		list3.add(R.drawable.f_no);
		list3.add(R.drawable.f_brazil);
		list3.add(R.drawable.f_no);
		list3.add(R.drawable.f_israel);
		list3.add(R.drawable.f_no);
		list3.add(R.drawable.f_no);
		list3.add(R.drawable.f_slovenia);
		list3.add(R.drawable.f_no);
		list3.add(R.drawable.f_no);
		list3.add(R.drawable.f_switzerland);
		list3.add(R.drawable.f_no);
		list3.add(R.drawable.f_no);
		list3.add(R.drawable.f_no);

		// The layout id passed here reaches ArrayAdapter, but CustomListAdapter.getView inflates
		// its own row layout.
		CustomListAdapter customAdapter=new CustomListAdapter(Country.this,list1,list2,list3,R.layout.activity_country);
		ListView lv=findViewById(R.id.list);  
		lv.setAdapter(customAdapter);
		lv.setTextFilterEnabled(true);  	

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{

				Intent intent = new Intent(Country.this, State.class);
				Bundle b = new Bundle();
				// The row position (0 for United States), not a database country id, goes to State
				// under "Key".
				b.putInt("Key", position);
				// Name and flag id come from the same position, so State gets the label and
				// drawable shown in the tapped row.
				b.putString("Country", list1.get(position));
				b.putInt("Flag", list3.get(position));
				intent.putExtras(b);
				startActivity(intent);
				overridePendingTransition(0,0);   
				// Runs after the new activity is started, and each tap also starts loading the
				// next ad.
				Display_Interstitial();
			}
		});	 	    	     
	}

	/**
	 * Shows the ad that an earlier call requested if it has loaded by now, then builds a fresh
	 * request and starts loading it for the next call.
	 */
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
		// The ad step runs before the activity finishes, so an already loaded ad is shown on
		// leaving. overridePendingTransition(0,0) after super turns off the exit animation.
		Display_Interstitial();
		super.onBackPressed();
		overridePendingTransition(0,0);  
	}
}
