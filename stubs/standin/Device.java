/*
 * Stand-in for the recorders and cameras the app connects to (an old-protocol DVR, an E-series NVR
 * or an IP camera, chosen at start). It listens on a loopback port, holds plain state (channels,
 * user and password, relays and sensors, recordings, events, POS lines) and renders plain 640x480
 * frames, a solid colour per channel with a marker that moves. Tests start it in-process;
 * `main` starts it from the command line (see README).
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Device {

	public static final int WIDTH = 640, HEIGHT = 480;

	public final String role, name, user, password;
	public final int channels;
	private final ServerSocket server;
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();

	public Device(String role, String name, String user, String password, int channels, int port) throws IOException {
		this(role, name, user, password, channels, "127.0.0.1", port);
	}

	/** A device at its own loopback address (127.x.y.z), as recorders at different addresses. */
	public Device(String role, String name, String user, String password, int channels, String host, int port) throws IOException {
		this.role = role;
		this.name = name;
		this.user = user;
		this.password = password;
		this.channels = channels;
		server = new ServerSocket(port, 50, InetAddress.getByName(host));
		Thread t = new Thread(this::acceptLoop, "standin-" + role);
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Stops listening and drops every open connection, as a device that is switched off. */
	public void stop() throws IOException {
		server.close();
		for (Socket s : open)
			s.close();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				open.add(s);
				Thread t = new Thread(() -> serve(s), "standin-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try (Socket sock = s) {
			PushbackInputStream in = new PushbackInputStream(sock.getInputStream(), 4);
			byte[] head = new byte[4];
			int n = in.read(head);
			if (n <= 0)
				return;
			in.unread(head, 0, n);
			if (n == 4 && new String(head, StandardCharsets.ISO_8859_1).equals("GET "))
				http(in, sock.getOutputStream());
			else if (role.equals("dvr"))
				OldDvr.serve(this, sock, in);
			else if (role.equals("nvr"))
				Nvr.serve(this, sock, in);
			else
				IpCam.serve(this, sock, in);
		} catch (IOException e) {
			// the peer went away
		} finally {
			open.remove(s);
		}
	}

	/** Answers GET /webFile.txt: an E-series NVR names its series, an old DVR has no such file. */
	private void http(PushbackInputStream in, OutputStream out) throws IOException {
		StringBuilder req = new StringBuilder();
		int c;
		while (!req.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1)
			req.append((char) c);
		boolean found = req.toString().startsWith("GET /webFile.txt") && role.equals("nvr");
		String body = found ? "MODEL=" + name + "\r\nSERIES=E_SERIES\r\n" : "Not Found";
		String head = (found ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Length: " + body.length()
				+ "\r\nConnection: close\r\n\r\n";
		out.write((head + body).getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	/** One 640x480 frame of channel ch (0-based), BGR rows top down: a solid colour per channel
	 *  and a white square that moves with the frame number n. */
	public static byte[] frame(int ch, int n) {
		int[] rgb = { 0xC62828, 0x2E7D32, 0x1565C0, 0xF9A825, 0x6A1B9A, 0x00838F, 0xEF6C00, 0x4E342E };
		int c = rgb[ch % rgb.length];
		byte[] f = new byte[WIDTH * HEIGHT * 3];
		int mx = (n * 16) % (WIDTH - 64), my = HEIGHT / 2 - 32;
		for (int y = 0, i = 0; y < HEIGHT; y++)
			for (int x = 0; x < WIDTH; x++, i += 3) {
				boolean mark = x >= mx && x < mx + 64 && y >= my && y < my + 64;
				f[i] = (byte) (mark ? 255 : c);
				f[i + 1] = (byte) (mark ? 255 : c >> 8);
				f[i + 2] = (byte) (mark ? 255 : c >> 16);
			}
		return f;
	}

	/** java standin.Device ROLE PORT USER PASSWORD [NAME] [CHANNELS]: runs until killed. */
	public static void main(String[] args) throws Exception {
		Device d = new Device(args[0], args.length > 4 ? args[4] : args[0].toUpperCase(), args[2], args[3],
				args.length > 5 ? Integer.parseInt(args[5]) : 4, Integer.parseInt(args[1]));
		System.out.println(d.role + " listening on 127.0.0.1:" + d.port());
		Thread.currentThread().join();
	}
}
