/*
 * Stand-in for the vendor's native library behind aver2WayAudio: the old-protocol DVR's two-way audio library.
 * A Robolectric shadow (registered in src/test/resources/robolectric.properties); each native
 * method that the app calls has its @Implementation here.
 *
 * It talks to the DVR's audio service (standin.OldDvr, "VOIP_CALL" / "VOIP_LISTEN") and passes
 * the PCM through unencoded: the microphone buffers go out in batches as "AUDIO <n>\n" + PCM, the
 * packets the DVR sends come back as listen data. The port the app names (9999) is the default of
 * the system property dvr.audio.port, which points it at the stand-in device.
 */
package com.veltazo.j2cmodel;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(aver2WayAudio.class)
public class Shadowaver2WayAudio {

	/** Microphone buffers kept while none is sent; older ones are dropped. */
	static final int MAX_CALL_BUFFERS = 64;

	private final List<Socket> sockets = new ArrayList<>();
	private final List<String> actions = new ArrayList<>();

	private final LinkedList<byte[]> callInput = new LinkedList<>();
	private byte[] callData = new byte[0];

	private byte[] readData = new byte[0];
	private int readNumber;

	private final TreeMap<Integer, byte[]> listen = new TreeMap<>();
	private int listenCount;
	private boolean listenClosed;
	private byte[] listenData = new byte[0];

	@Implementation
	protected void nativeSetup() {

	}

	@Implementation
	protected synchronized void avi2WayAudioInit() {
		listenClosed = false;
	}

	/** Opens the call or listen socket; its id, or -1. */
	@Implementation
	protected int avi2WayAudioAction(String host, int port, String action, int batch, int quality, int type) {
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, Integer.getInteger("dvr.audio.port", port)), 10000);
			s.getOutputStream().write(action.getBytes(StandardCharsets.ISO_8859_1));
			if (!line(new DataInputStream(s.getInputStream())).equals("OK")) {
				s.close();
				return -1;
			}
			synchronized (this) {
				sockets.add(s);
				actions.add(action);
				return sockets.size() - 1;
			}
		} catch (IOException e) {
			return -1;
		}
	}

	private synchronized Socket socket(int id) {
		return id >= 0 && id < sockets.size() ? sockets.get(id) : null;
	}

	@Implementation
	protected void avi2WayAudioClose(int id) {
		Socket s = socket(id);
		if (s == null)
			return;
		try {
			s.close();
		} catch (IOException e) {
			// closed either way
		}
		synchronized (this) {
			if (actions.get(id).equals("VOIP_LISTEN"))
				listenClosed = true;
		}
	}

	// ---- call: microphone -> DVR

	@Implementation
	protected synchronized void aviAudioCallInput(byte[] data, int size) {
		callInput.add(java.util.Arrays.copyOf(data, Math.min(size, data.length)));
		if (callInput.size() > MAX_CALL_BUFFERS)
			callInput.removeFirst();
		notifyAll();
	}

	/** Takes the next batch of buffers as the call data; last + 1, or -1 when none is ready. */
	@Implementation
	protected synchronized int aviCallReadBuffer(int batch, int last, boolean nat) {
		long until = System.currentTimeMillis() + 100;
		try {
			while (callInput.size() < batch && System.currentTimeMillis() < until)
				wait(20);
		} catch (InterruptedException e) {
			return -1;
		}
		if (callInput.size() < batch)
			return -1;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < batch; i++) {
			byte[] p = callInput.removeFirst();
			b.write(p, 0, p.length);
		}
		callData = b.toByteArray();
		return last + 1;
	}

	@Implementation
	protected synchronized byte[] aviGetCallData() {
		return callData;
	}

	@Implementation
	protected synchronized int aviGetCallDataEncodeSize() {
		return callData.length;
	}

	/** Sends size bytes of data on the call socket; 0 when sent. */
	@Implementation
	protected int avi2WayAudioWrite(int id, byte[] data, int size, int number, int format, int channel, int sample, int bits,
			int bps) {
		Socket s = socket(id);
		if (s == null)
			return -1;
		try {
			OutputStream out = s.getOutputStream();
			out.write(("AUDIO " + size + "\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(data, 0, size);
			out.flush();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	// ---- listen: DVR -> speaker

	/** Reads one packet from the listen socket; its number, or -1. */
	@Implementation
	protected int avi2WayAudioRead(int id) {
		Socket s = socket(id);
		if (s == null)
			return -1;
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			String l = line(in);
			if (!l.startsWith("AUDIO "))
				return -1;
			byte[] pcm = new byte[Integer.parseInt(l.substring(6).trim())];
			in.readFully(pcm);
			synchronized (this) {
				readData = pcm;
				return ++readNumber;
			}
		} catch (IOException e) {
			return -1;
		}
	}

	@Implementation
	protected synchronized byte[] aviGet2WayAudioReadData() {
		return readData;
	}

	@Implementation
	protected synchronized int aviGet2WayAudioReadSize() {
		return readData.length;
	}

	@Implementation
	protected synchronized void aviAudioListenInput(byte[] data, int size) {
		listen.put(++listenCount, java.util.Arrays.copyOf(data, Math.min(size, data.length)));
	}

	/** Takes every packet after last as the listen data; the newest number, 0 for none yet, -1 once closed. */
	@Implementation
	protected synchronized int aviListenReadBuffer(int last) {
		if (listen.isEmpty())
			return listenClosed ? -1 : 0;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int n = last;
		while (!listen.isEmpty()) {
			n = listen.firstKey();
			byte[] p = listen.remove(n);
			b.write(p, 0, p.length);
		}
		listenData = b.toByteArray();
		return n;
	}

	@Implementation
	protected synchronized byte[] aviGetListenData() {
		return listenData;
	}

	@Implementation
	protected synchronized int aviGetListenDataDecodeSize() {
		return listenData.length;
	}

	/** One line (without its '\n'); "" at the end of the stream. */
	static String line(DataInputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			b.append((char) c);
		return b.toString();
	}
}
