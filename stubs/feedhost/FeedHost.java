// Stand-in for a feed host, the outside stream server that the feeds' URLs name: none can be had
// here. It serves the bytes of one audio file, looped without end, to any path, at a steady rate
// of a few KB a second as a live feed does, on this machine only.
// Run: java -cp target/classes feedhost.FeedHost AUDIO_FILE [PORT]   (port 8000 by default)
package feedhost;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

public class FeedHost implements Runnable, Closeable {

	/** Bytes sent each tick; four ticks a second make 8 KB a second. */
	private static final int CHUNK = 2048;
	private static final long TICK_MS = 250;

	private final byte[] audio;
	private final ServerSocket server;

	public FeedHost(File audio, int port) throws IOException {
		this.audio = Files.readAllBytes(audio.toPath());
		if (this.audio.length == 0)
			throw new IOException("Empty audio file: " + audio);
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Accepts listeners until closed, each on its own thread. */
	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket client = server.accept();
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(client);
					}
				});
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// Closed.
			}
		}
	}

	private void serve(Socket client) {
		try (Socket s = client) {
			BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
			String line;
			while ((line = request.readLine()) != null && !line.isEmpty()) {
				// The path and headers don't matter: every path is the same feed.
			}
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n\r\n".getBytes("ISO-8859-1"));
			int at = 0;
			while (!server.isClosed()) {
				for (int i = 0; i < CHUNK; i++) {
					out.write(audio[at]);
					at = (at + 1) % audio.length;
				}
				out.flush();
				Thread.sleep(TICK_MS);
			}
		} catch (IOException | InterruptedException e) {
			// The listener left.
		}
	}

	public void close() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: FeedHost AUDIO_FILE [PORT]");
			System.exit(2);
		}
		new FeedHost(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8000).run();
	}
}
