/*
 * Robolectric tests of the Scanner activity against a local FeedHost serving 48 KB of seeded
 * random bytes. One test checks the labels, a rising KB count, the start of playback, the button
 * toggling playback, one second on the clock, the volume key and back. Another checks that destroy
 * releases the player, halts the clock and stops the download. The third checks that a refused
 * connection logs an error and leaves the button disabled. Each test gets its own host on a free
 * loopback port, started in startHost and closed in stopHost. The download thread posts to the
 * paused main looper, which runs only when the test idles it, so waitFor idles it in a poll loop.
 */
package com.torneza.realpolicescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import feedhost.FeedHost;

/** The Listen job: Scanner streaming from the feed host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

	private FeedHost host;

	@Before
	public void startHost() throws IOException {
		File audio = File.createTempFile("feed", ".mp3");
		audio.deleteOnExit();
		// The seed 1 gives the same bytes every run. The bytes need not be real audio, because the
		// shadow player ignores the content.
		byte[] bytes = new byte[48 * 1024];
		new Random(1).nextBytes(bytes);
		Files.write(audio.toPath(), bytes);
		// Port 0 lets the system choose a free port, which the tests read back with getPort.
		host = new FeedHost(audio, 0);
		// The accept loop blocks, so it runs on its own thread until close() ends it.
		new Thread(host).start();
		// The host's part: Robolectric's MediaPlayer plays any data source as one minute of sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void stopHost() throws IOException {
		host.close();
	}

	/** Scanner started as Feeds starts it. */
	private static ActivityController<Scanner> controller(String feedUrl) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Scanner.class);
		intent.putExtra("Feed_URL", feedUrl);
		intent.putExtra("Country", "United States");
		intent.putExtra("State", "California");
		intent.putExtra("Feed", "Oakland Fire");
		// setup drives create, start, resume and visible, so streaming has already begun when this
		// returns.
		return Robolectric.buildActivity(Scanner.class, intent).setup();
	}

	private static Scanner scanner(String feedUrl) {
		return controller(feedUrl).get();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 50 ms for up to 10 seconds. Each round first runs the tasks the download
		// thread posted, which the paused main looper would otherwise never run.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/**
	 * Reads a private field by reflection; this throws NoSuchFieldException if Scanner has no
	 * field of that name.
	 */
	private static Object field(Scanner s, String name) throws ReflectiveOperationException {
		Field f = Scanner.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(s);
	}

	private static String text(Scanner s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	private static int kb(Scanner s) {
		// Strips every non-digit, so "Total   : 12 KB" gives 12.
		return Integer.parseInt(text(s, R.id.textView4).replaceAll("\\D", ""));
	}

	/**
	 * Sums the sizes of all files in the app's cache dir, which holds the stream's buffer file; an
	 * empty cache gives 0.
	 */
	private static long buffered() {
		long size = 0;
		for (File f : RuntimeEnvironment.getApplication().getCacheDir().listFiles())
			size += f.length();
		return size;
	}

	private static void assertDownloadStopped(String after) throws InterruptedException {
		// The first pause lets a write already in flight finish. The check then fails if the files
		// grow in the next 800 ms, which at the host's 8 KB a second would add about 6 KB.
		Thread.sleep(300);
		long size = buffered();
		Thread.sleep(800);
		assertEquals("the download goes on after " + after, size, buffered());
	}

	@Test
	public void streamsPausesResumesAndStopsOnBack() throws Exception {
		Scanner s = scanner("localhost:" + host.getPort() + "/oakland");
		assertEquals("Country : United States", text(s, R.id.textView1).trim());
		assertEquals("State   : California", text(s, R.id.textView2).trim());
		assertEquals("Feed    : Oakland Fire", text(s, R.id.textView3).trim());
		Button button = s.findViewById(R.id.button1);

		waitFor(() -> kb(s) > 0);
		int first = kb(s);
		waitFor(button::isEnabled);
		// A count that rises after the button is enabled shows the download goes on once playback
		// starts.
		waitFor(() -> kb(s) > first);
		assertTrue(text(s, R.id.textView4).matches("Total   : \\d+ KB"));
		MediaPlayer player = ((StreamingMediaPlayer) field(s, "audioStreamer")).getMediaPlayer();
		assertTrue(player.isPlaying());

		button.performClick();
		assertEquals("STR : OFF", button.getText().toString());
		assertFalse(player.isPlaying());
		button.performClick();
		assertEquals("STR : ON", button.getText().toString());
		assertTrue(player.isPlaying());

		// Advances the paused looper's fake clock by one second, which runs the activity's clock
		// update.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals("Time    : 00:00:01", text(s, R.id.textView5));

		ProgressBar bar = s.findViewById(R.id.progressBar1);
		AudioManager audio = (AudioManager) s.getSystemService(Context.AUDIO_SERVICE);
		int volume = bar.getProgress();
		assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), volume);
		s.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// Volume up must raise the bar by exactly one step from the music stream's volume.
		assertEquals(volume + 1, bar.getProgress());

		s.onBackPressed();
		assertTrue(s.isFinishing());
		assertFalse(player.isPlaying());
		assertDownloadStopped("back");
	}

	@Test
	public void destroyEndsDownloadClockAndPlayer() throws Exception {
		ActivityController<Scanner> controller = controller("localhost:" + host.getPort() + "/oakland");
		Scanner s = controller.get();
		waitFor(s.findViewById(R.id.button1)::isEnabled);
		MediaPlayer player = ((StreamingMediaPlayer) field(s, "audioStreamer")).getMediaPlayer();
		controller.pause().stop().destroy();
		// END is the shadow's state after release(), so destroy must release the player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// Two fake seconds pass after destroy, and the clock must still read zero, so no clock
		// update may run once the activity is gone.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals("Time    : 00:00:00", text(s, R.id.textView5));
		assertDownloadStopped("destroy");
	}

	@Test
	public void refusedConnectionLeavesButtonDisabled() throws Exception {
		int closedPort;
		// Opening and closing a server on port 0 gives a port that was just free and now has no
		// listener, so the connection is refused.
		try (ServerSocket free = new ServerSocket(0)) {
			closedPort = free.getLocalPort();
		}
		Scanner s = scanner("localhost:" + closedPort + "/oakland");
		// The error logged under the StreamingMediaPlayer class name shows that the download
		// thread has given up.
		waitFor(() -> !ShadowLog.getLogsForTag(StreamingMediaPlayer.class.getName()).isEmpty());
		assertFalse(s.findViewById(R.id.button1).isEnabled());
		// No post from the download loop ran, so the status still shows a zero total.
		assertEquals("Total   : 0 KB", text(s, R.id.textView4));
		assertFalse(s.isFinishing());
	}
}
