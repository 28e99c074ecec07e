package com.torneza.realpolicescanner;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;

public class Scanner extends Activity {

	public int Volume = 0;
	/**
	 * Elapsed play time, advanced only by Timer and shown as HH:MM:SS.
	 */
	public int Second = 0;
	public int Minute = 0;
	public int Hour = 0;
	ProgressBar PBar;
	Handler handler;
	String Country, State, Feed, Feed_URL;
	TextView T_Country, T_State, T_Feed, T_Status, T_Time, T_Vol;
	Button Btn1;
	private StreamingMediaPlayer audioStreamer;
	private AudioManager audioManager = null;
	/* ---- admob ----- */
	AdRequest adRequest;
	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the hardware volume keys act on the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_scanner);
		// ----- admob ------ //
		AdView mAdView = findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// Interstitial Ad //
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.Interstitial7));
		/* ---- admob ----- */
		PBar = findViewById(R.id.progressBar1);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The bar's range is the music stream's own range, so each volume step moves the bar by
		// exactly one.
		PBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		PBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		Typeface type = Typeface.createFromAsset(getAssets(), "fonts/digital.ttf");
		// The launching intent must carry the Country, State, Feed and Feed_URL extras.
		Bundle b = getIntent().getExtras();
		Country = b.getString("Country");
		State = b.getString("State");
		Feed = b.getString("Feed");
		Feed_URL = b.getString("Feed_URL");
		Btn1 = findViewById(R.id.button1);
		T_Country = findViewById(R.id.textView1);
		T_State = findViewById(R.id.textView2);
		T_Feed = findViewById(R.id.textView3);
		T_Status = findViewById(R.id.textView4);
		T_Time = findViewById(R.id.textView5);
		T_Vol = findViewById(R.id.textView6);
		T_Country.setTypeface(type);
		T_State.setTypeface(type);
		T_Feed.setTypeface(type);
		T_Status.setTypeface(type);
		T_Time.setTypeface(type);
		T_Vol.setTypeface(type);
		// %-7s left-pads each label to seven characters so the colons line up; for example "Vol"
		// becomes "Vol    : ".
		String T_Text = String.format("%-7s : %-20s", "Country", Country);
		T_Country.setText(T_Text);
		T_Text = String.format("%-7s : %-20s", "State", State);
		T_State.setText(T_Text);
		T_Text = String.format("%-7s : %-20s", "Feed", Feed);
		T_Feed.setText(T_Text);
		T_Text = String.format("%-7s : 0 KB", "Total");
		T_Status.setText(T_Text);
		// %02d zero-pads each field, so the clock first reads "00:00:00".
		T_Text = String.format("%-7s : %02d:%02d:%02d", "Time", Hour, Minute, Second);
		T_Time.setText(T_Text);
		T_Text = String.format("%-7s :", "Vol");
		T_Vol.setText(T_Text);
		// The button starts disabled; the streamer gets a reference to it when it is built below.
		Btn1.setEnabled(false);
		/* ---- [ Begin Streamer ] ---- */
		startStreamingAudio(Feed_URL);
		/* ---- [ Start Timer ] ---- */
		handler = new Handler();
		// The first tick runs one second after start.
		handler.postDelayed(Timer, 1000);
		Btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Display_Interstitial();
				// The button's action depends on whether the player is playing right now. A
				// failure is only logged and leaves the label as it was.
				if (audioStreamer.getMediaPlayer().isPlaying()) {
					try {
						audioStreamer.getMediaPlayer().pause();
						Btn1.setText("STR : OFF");
					} catch (Exception e) {
						Log.d("Error : ", String.valueOf(e));
					}
				} else {
					try {
						audioStreamer.getMediaPlayer().start();
						Btn1.setText("STR : ON");
					} catch (Exception e) {
						Log.d("Error : ", String.valueOf(e));
					}
				}
			}
		});
	}

	private void startStreamingAudio(String _URL) {
		try {
			if (audioStreamer != null) {
				audioStreamer.interrupt();
			}
			audioStreamer = new StreamingMediaPlayer(this, T_Status, Btn1);
			audioStreamer.startStreaming("http://" + _URL);
		} catch (IOException e) {
			Log.e(getClass().getName(), "Error starting to stream audio.", e);
		}
	}

	/**
	 * Each tick adds one second and carries into minutes and hours. For example, 00:59:59 becomes
	 * Second 60, which carries to Minute 60, which carries to Hour 1, giving 01:00:00.
	 */
	private Runnable Timer = new Runnable() {
		public void run() {
			Second++;
			if (Second == 60) {
				Minute++;
				Second = 0;
			}
			if (Minute == 60) {
				Hour++;
				Minute = 0;
			}
			String T_Text = String.format("%-7s : %02d:%02d:%02d", "Time", Hour, Minute, Second);
			T_Time.setText(T_Text);
			// Reposting itself keeps the clock running until onDestroy removes the callback.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent info) {

		// Both volume keys are consumed here. The bar moves one step and AudioManager changes the
		// stream by one step with no flags set, so the system volume panel is not shown. Returning
		// true stops the default key handling.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

			int index = PBar.getProgress();
			PBar.setProgress(index + 1);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);

			return true;

		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

			int index = PBar.getProgress();
			PBar.setProgress(index - 1);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);

			return true;

		} else
			return super.onKeyDown(keyCode, info);
	}

	/* ---- admob ----- */
	public void Display_Interstitial() {
		// The ad that an earlier call requested shows if it has loaded by now; then a fresh ad is
		// requested for the next call.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
		adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

	@Override
	public void onBackPressed() {
		// An error while stopping is logged and the back navigation still goes ahead.
		Display_Interstitial();
		try {
			audioStreamer.interrupt();
			audioStreamer.getMediaPlayer().stop();
			System.gc();
		} catch (Exception e) {
			Log.d("Error : ", String.valueOf(e));
		}
		super.onBackPressed();
		// Passing 0, 0 turns off the exit animation.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		// However the screen ends, the clock, the download and the player end with it.
		handler.removeCallbacks(Timer);
		audioStreamer.interrupt();
		// release runs only when the streamer has a player.
		if (audioStreamer.getMediaPlayer() != null)
			audioStreamer.getMediaPlayer().release();
		super.onDestroy();
	}
}
