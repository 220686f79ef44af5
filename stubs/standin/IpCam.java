/*
 * Stand-in for an IP camera (the device side of the camera SDK behind AverIPCam2jni): the role
 * "ipcam" of Device. Over TCP it takes a login (user and password; a wrong one is refused) and
 * then streams Device.frame(0, n) until the client goes away. Over UDP it answers the camera
 * search probe with its model, name and port.
 *
 * TCP, one connection per session:  "LOGIN <user> <password>\n"  ->  "OK <name>\n" or "DENIED\n";
 * then "PLAY <rtsp url>\n"  ->  frames, each a 4-byte big-endian length and the 640x480 BGR bytes,
 * about 10 per second.
 * UDP: a probe sent to searchPort() reaches every camera that answers search, as a broadcast
 * would on a LAN; each answers from its own loopback address with
 * "IPCam\nModel=<model>\nName=<name>\nPort=<tcp port>\n".
 */
package standin;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IpCam {

	static void serve(Device d, Socket s, PushbackInputStream in) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		String line = r.readLine();
		if (line == null)
			return;
		String[] login = line.split(" ", 3);
		if (login.length < 3 || !login[0].equals("LOGIN") || !login[1].equals(d.user) || !login[2].equals(d.password)) {
			out.write("DENIED\n".getBytes(StandardCharsets.ISO_8859_1));
			return;
		}
		out.write(("OK " + d.name + "\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		line = r.readLine();
		if (line == null || !line.startsWith("PLAY"))
			return;
		for (int n = 0;; n++) {
			byte[] f = Device.frame(0, n);
			out.writeInt(f.length);
			out.write(f);
			out.flush();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static class Answer {
		final Device cam;
		final String model;
		final DatagramSocket socket;

		Answer(Device cam, String model, DatagramSocket socket) {
			this.cam = cam;
			this.model = model;
			this.socket = socket;
		}
	}

	private static final List<Answer> answers = new CopyOnWriteArrayList<>();
	private static DatagramSocket segment;

	/** The UDP port on 127.0.0.1 where a search probe reaches every answering camera. */
	public static synchronized int searchPort() throws IOException {
		if (segment == null) {
			segment = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
			Thread t = new Thread(IpCam::segmentLoop, "standin-ipcam-search");
			t.setDaemon(true);
			t.start();
		}
		return segment.getLocalPort();
	}

	/** Camera d (of the given model) answers search probes from the loopback address host.
	 *  Closing the returned socket ends its answers. */
	public static DatagramSocket answerSearch(Device d, String host, String model) throws IOException {
		DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(host), 0));
		answers.add(new Answer(d, model, s));
		searchPort();
		return s;
	}

	private static void segmentLoop() {
		byte[] buf = new byte[2048];
		while (true) {
			DatagramPacket probe = new DatagramPacket(buf, buf.length);
			try {
				segment.receive(probe);
			} catch (IOException e) {
				return;
			}
			if (probe.getLength() == 0 || !probe.getAddress().isLoopbackAddress())
				continue;
			for (Answer a : answers) {
				if (a.socket.isClosed()) {
					answers.remove(a);
					continue;
				}
				byte[] reply = ("IPCam\nModel=" + a.model + "\nName=" + a.cam.name + "\nPort=" + a.cam.port() + "\n")
						.getBytes(StandardCharsets.ISO_8859_1);
				try {
					a.socket.send(new DatagramPacket(reply, reply.length, probe.getAddress(), probe.getPort()));
				} catch (IOException e) {
					answers.remove(a);
				}
			}
		}
	}
}
