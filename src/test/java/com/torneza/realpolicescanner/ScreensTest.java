/*
 * Robolectric tests of the Country, State, Feeds and Hot_Feeds list screens over the database
 * filled from the asset SQL file. Each screen is started the way the app reaches it. launch
 * resolves launcher entries through the package manager, and start replays the intent that the
 * previous screen fired on a row tap, as captured by tap. rows renders each adapter row as a
 * string of both titles and the flag drawable id, so whole lists compare in one assertion. The
 * last test adds locations and feeds that have no matching country or link, and checks that they
 * change no count or list.
 */
package com.torneza.realpolicescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The list screens, started as the app starts them, over the shipped feed directory. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** Starts the launcher entry named cls, as a launcher does. */
	private static <T extends Activity> T launch(Class<T> cls) {
		// setPackage limits the query to this app's own activities.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.torneza.realpolicescanner");
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0)) {
			// Matching on the resolved entries proves the activity is declared as a launcher
			// entry, not just that the class exists. The intent keeps ACTION_MAIN and the launcher
			// category, as a launcher sends them.
			if (info.activityInfo.name.equals(cls.getName()))
				return Robolectric.buildActivity(cls, new Intent(main).setClassName(
						info.activityInfo.packageName, info.activityInfo.name)).setup().get();
		}
		throw new AssertionError(cls + " is no launcher entry");
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Fails when the previous screen's intent targets another activity. An implicit intent has
		// no component, so it throws here.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Each row as "title1 | title2 | flag id". */
	private static List<String> rows(Activity a) {
		ListView lv = a.findViewById(R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row each time.
			View v = lv.getAdapter().getView(i, null, lv);
			ImageView flag = v.findViewById(R.id.imageView1);
			rows.add(((TextView) v.findViewById(R.id.title1)).getText() + " | "
					+ ((TextView) v.findViewById(R.id.title2)).getText() + " | "
					+ shadowOf(flag.getDrawable()).getCreatedFromResId());
		}
		return rows;
	}

	private static Intent tap(Activity a, int row) {
		ListView lv = a.findViewById(R.id.list);
		// performItemClick calls the list's click listener for that position.
		// getNextStartedActivity then takes the intent it started, or null if it started none.
		shadowOf(lv).performItemClick(row);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void assertOpensScanner(Intent intent, String feedUrl, String country, String state, String feed) {
		assertEquals(Scanner.class.getName(), intent.getComponent().getClassName());
		Bundle b = intent.getExtras();
		assertEquals(feedUrl, b.getString("Feed_URL"));
		assertEquals(country, b.getString("Country"));
		assertEquals(state, b.getString("State"));
		assertEquals(feed, b.getString("Feed"));
	}

	@Test
	public void countriesListAllAndOpenState() {
		Country country = launch(Country.class);
		List<String> rows = rows(country);
		assertEquals(26, rows.size());
		assertEquals("United States | Available Scanners : 5056 | " + R.drawable.f_usa, rows.get(0));
		assertEquals("GR | Available Scanners : 1 | " + R.drawable.f_no, rows.get(25));

		// Tapping row 1 opens the next screen with Key 1, the name Canada and Canada's flag id.
		Bundle b = tap(country, 1).getExtras();
		assertEquals(1, b.getInt("Key"));
		assertEquals("Canada", b.getString("Country"));
		assertEquals(R.drawable.f_canada, b.getInt("Flag"));

		country.onBackPressed();
		assertTrue(country.isFinishing());
	}

	@Test
	public void statesOfCountryCountFeedsAndOpenFeeds() {
		// Row 0 of Country is the United States, so its tap opens State for that country.
		State state = start(State.class, tap(launch(Country.class), 0));
		int usa = R.drawable.f_usa;
		assertEquals(List.of("California | Available Scanners : 3 | " + usa,
				"New York | Available Scanners : 2 | " + usa,
				"Texas | Available Scanners : 1 | " + usa), rows(state));

		Bundle b = tap(state, 1).getExtras();
		// The ids travel as strings, while Key and Flag are ints. getInt on these keys would give
		// 0.
		assertEquals("1", b.getString("Cnt_Id"));
		assertEquals("33", b.getString("State_Id"));
		assertEquals(usa, b.getInt("Flag"));
		assertEquals("United States", b.getString("Country"));
		assertEquals("New York", b.getString("State"));
	}

	@Test
	public void feedsOfStateCutLongNamesAndOpenScanner() {
		State state = start(State.class, tap(launch(Country.class), 0));
		Feeds feeds = start(Feeds.class, tap(state, 0));
		int usa = R.drawable.f_usa;
		// 35 characters are cut to 20 plus "..."; exactly 20 stay whole.
		assertEquals(List.of("Los Angeles County S... | Listeners : 320 | " + usa,
				"Oakland Fire | Listeners : 45 | " + usa,
				"San Francisco Police | Listeners : 150 | " + usa), rows(feeds));

		// The Scanner intent carries the shortened name, and its URL is the feed's host followed
		// by its mount point, with no scheme.
		assertOpensScanner(tap(feeds, 0), "localhost:8000/lasd", "United States", "California",
				"Los Angeles County S...");
	}

	@Test
	public void hotFeedsRankByListenersWithOwnFlags() {
		Hot_Feeds hot = launch(Hot_Feeds.class);
		List<String> rows = rows(hot);
		// Hot_Feeds lists feeds from all countries, most listeners first, each row with its own
		// country's flag.
		assertEquals(8, rows.size());
		assertEquals("NYPD Citywide 1 | Listeners : 410 | " + R.drawable.f_usa, rows.get(0));
		assertEquals("Toronto Police | Listeners : 180 | " + R.drawable.f_canada, rows.get(3));
		assertEquals("Oakland Fire | Listeners : 45 | " + R.drawable.f_usa, rows.get(7));

		// Row 3 is Canadian, so the country and state extras come from that feed's own location.
		assertOpensScanner(tap(hot, 3), "localhost:8000/toronto", "Canada", "Ontario", "Toronto Police");
	}

	@Test
	public void locationsAndFeedsWithoutLinksAddNoRows() {
		// Opening the helper creates and fills the same scanner.db that the screens then read, so
		// the inserts below add to the shipped rows.
		SQLiteDatabase db = new Database(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Florida is a new state of country 1 with no feed linked, so it must show 0.
		db.execSQL("insert into locations values (6, 1, 10, 'Florida')");
		// A second location row named California; the state list must still have one California
		// row with 3 feeds.
		db.execSQL("insert into locations values (7, 1, 5, 'California')");
		// Country 999 matches no country row, so feed 10, linked only to this location, must stay
		// out of Hot_Feeds even with 600 listeners.
		db.execSQL("insert into locations values (8, 999, 1, 'Nowhere')");
		// Feed 9 has no feedlocations row, so despite its 500 listeners the top of Hot_Feeds must
		// still be 410.
		db.execSQL("insert into feeds values (9, 'Unplaced Feed', 500, 'localhost:8000', '/none')");
		db.execSQL("insert into feeds values (10, 'Unknown Country Feed', 600, 'localhost:8000', '/far')");
		db.execSQL("insert into feedlocations values (10, 8)");

		State state = start(State.class, tap(launch(Country.class), 0));
		int usa = R.drawable.f_usa;
		assertEquals("California | Available Scanners : 3 | " + usa, rows(state).get(0));
		assertEquals("Florida | Available Scanners : 0 | " + usa, rows(state).get(1));
		assertEquals(3, rows(start(Feeds.class, tap(state, 0))).size());
		assertEquals(0, rows(start(Feeds.class, tap(state, 1))).size());

		List<String> hot = rows(launch(Hot_Feeds.class));
		assertEquals(8, hot.size());
		assertEquals("NYPD Citywide 1 | Listeners : 410 | " + usa, hot.get(0));
	}
}
