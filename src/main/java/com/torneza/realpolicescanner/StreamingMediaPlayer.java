/*
 * Plays a network stream by copying it into a temp file in the cache and playing that growing
 * file. startStreaming makes the file and starts a thread that copies the stream in 4096-byte
 * reads, posting each running total to the main thread. Each posted task updates the status text,
 * and the first one with 8 KB or more builds the MediaPlayer and enables the button. When the
 * player reaches the end of the file, it reopens the file and seeks to where it stopped. interrupt
 * sets a volatile flag, which the copy loop, the posted tasks and the completion listener all
 * check, and closes the open stream.
 */
package com.torneza.realpolicescanner;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Streams a feed: a background thread downloads it into a buffer file in the app's cache, and
 * once the first part is there a MediaPlayer plays that file. The status view shows the total
 * downloaded; the button, disabled by the caller, is enabled when playback starts.
 */
public class StreamingMediaPlayer
{
	/** KB buffered before playback starts. */
	private static final int INITIAL_KB = 8;

	private final Context context;
	private final TextView textStreamed;
	private final Button playButton;
	// Views and the player are touched on the main thread only.
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Stays null until the first post that reaches 8 KB, so getMediaPlayer returns null to callers
	 * that ask earlier.
	 */
	private MediaPlayer mediaPlayer;
	private File buffer;
	private volatile boolean interrupted;
	/**
	 * Set by the download thread once the connection opens, so interrupt can close it from the
	 * main thread. While it is still null, interrupt only sets the flag, and the loop stops before
	 * its next read.
	 */
	private volatile InputStream stream;

	public StreamingMediaPlayer(Context context, TextView textStreamed, Button playButton)
	{
		this.context = context;
		this.textStreamed = textStreamed;
		this.playButton = playButton;
	}

	public void startStreaming(final String url) throws IOException
	{
		// createTempFile picks a unique name in the cache dir. If it fails, the IOException
		// reaches the caller before any thread starts.
		buffer = File.createTempFile("stream", ".dat", context.getCacheDir());
		new Thread(new Runnable()
		{
			public void run()
			{
				download(url);
			}
		}).start();
	}

	private void download(String url)
	{
		try (OutputStream out = new FileOutputStream(buffer); InputStream in = new URL(url).openStream())
		{
			// interrupt() closes it to end a read that waits.
			stream = in;
			byte[] chunk = new byte[4096];
			long total = 0;
			int read;
			while (!interrupted && (read = in.read(chunk)) != -1)
			{
				out.write(chunk, 0, read);
				total += read;
				// For example, after three full reads, 12288 bytes give kb 12. The value is copied
				// into a final local, so each posted task shows the total from the moment it was
				// posted.
				final long kb = total / 1024;
				handler.post(new Runnable()
				{
					public void run()
					{
						if (interrupted)
							return;
						textStreamed.setText(String.format("%-7s : %d KB", "Total", kb));
						// Only the first post with kb of 8 or more builds the player, because
						// mediaPlayer is no longer null after that. When every read fills the
						// chunk, this is the second read, at 8192 bytes.
						if (mediaPlayer == null && kb >= INITIAL_KB)
							startPlayer();
					}
				});
			}
		}
		catch (IOException e)
		{
			// interrupt closes the stream, which makes a blocked read throw. The flag keeps that
			// expected error out of the log.
			if (!interrupted)
				Log.e(getClass().getName(), "Error streaming " + url, e);
		}
	}

	private void startPlayer()
	{
		mediaPlayer = new MediaPlayer();
		// A live feed never ends: at the end of what was buffered, go on with what has arrived since.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mp)
			{
				if (!interrupted)
					play(mp.getDuration());
			}
		});
		// The button is enabled only if the first prepare succeeds. On failure it stays disabled,
		// and because mediaPlayer is already non-null, no later post tries again.
		if (play(0))
			playButton.setEnabled(true);
	}

	private boolean play(int position)
	{
		try
		{
			// reset returns the player to idle, so setDataSource can be called again when the
			// completion listener reuses it.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(buffer.getAbsolutePath());
			mediaPlayer.prepare();
			mediaPlayer.seekTo(position);
			mediaPlayer.start();
			return true;
		}
		catch (IOException e)
		{
			Log.e(getClass().getName(), "Error playing " + buffer, e);
			return false;
		}
	}

	public MediaPlayer getMediaPlayer()
	{
		return mediaPlayer;
	}

	/** Ends the download; the player is left to the caller. */
	public void interrupt()
	{
		// The flag is set before the stream is closed, so the IOException that the close causes in
		// the download thread is not logged.
		interrupted = true;
		InputStream in = stream;
		if (in != null)
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				Log.d("Error : ", String.valueOf(e));
			}
		}
	}
}
