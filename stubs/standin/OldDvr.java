/*
 * Stand-in for an old-protocol DVR (role "dvr" of Device): the network side that the app's own
 * client (AVRCSDK over TCPTools, NetApp, NetworkAPI), Ishow's GetConfig and the two-way audio
 * library (here Shadowaver2WayAudio) talk to. It holds the recorder's state (State: cameras
 * permitted, with PTZ, lost or disabled; PTZ commands, speed and preset per channel; sensors and
 * relays; recordings; audio received) and answers over TCP on the Device's loopback port.
 *
 * Protocol. A message is either raw (one write, NUL-padded text) or framed as TCPTools.sendDataBig
 * does ("NEMO <len>" padded to 16 bytes, then <len> bytes). Replies to framed requests have the
 * form TCPTools.receiveData reads: "OK <len> ...\n" or "DATA <len> <ch> <number> <type> <width>
 * <height> <loss> <time>\n" + picture, <len> counting the whole reply; "OK 0 " means no data.
 * Pictures are runs of (int count, B, G, R) of Device.frame (as Nvr.runs), times are FILETIME
 * (100 ns since 1601, the wall clock's fields taken as UTC).
 *   NEW_AUTH_PROTOCOL                        -> "OK"
 *   GET_NCHANNEL                             -> "OK <channels>\n"
 *   [NEMO] GET_CONFIG                        -> "NEMO 11520" header, 32 camera records of 360 bytes
 *                                               ("OK" at 0, name at 32, Enable 128, EnableTransmit 304),
 *                                               or a reset while State.configResets lasts
 *   <cmd> CLIENT_AUTH                        -> nonce; "CLIENT_AUTH_SENDCODE <code>" -> the answer to
 *                                               <cmd>, or "Login Failed" (code: NetApp.CrypMD5 of
 *                                               "user:nonce:password")
 *     GET_VIDEO_OPEN (96 bytes, hex camera mask at 64) | GET_PDA_VIDEO_START
 *                                            -> "OK <permitted mask> <ptz mask>", then
 *       [NEMO] GET_VIDEO_FRAME|GET_PDA_VIDEO_FRAME cam last level key
 *                                            -> DATA of cam's newest frame (10 a second, State.width
 *                                               x height), a video loss frame (loss 1, no
 *                                               picture), or "OK 0 " when it
 *                                               is still frame <last> or cam is not permitted
 *     OPEN_FILE ch year month day hour       -> "OK <first> <last>" frame times of ch's recording in
 *                                               that hour, or "NO_RECORD", then
 *       [NEMO] READ_FILE                     -> next recorded frame (RECORD_FPS a second), "OK 0 " at the end
 *       [NEMO] SEEK_FILE ms                  -> the first frame ms or more after <first>
 *   [NEMO] PTZ_Connect ch                    -> "OK <len> <speed>" or "NO_PTZ", then unanswered
 *                                               PTZ_<move>, PTZ_STOP, PTZ_SetSpeed n, PTZ_Preset n
 *   [NEMO] OPEN_IO                           -> "OK <len> ", then
 *       [NEMO] GET_IO                        -> "OK <len> <sensors> <relays> <4 sensor words>
 *                                               <4 relay words> <alarm>"
 *       [NEMO] SET_IO type relay status      -> relay (1-based) on for ALARM_HIGH (6), off for
 *                                               ALARM_LOW (5); "OK <len> "
 *       [NEMO] CLOSE_IO                      -> ends the session
 *   VOIP_CALL                                -> "OK\n", then "AUDIO <n>\n" + n bytes of PCM, kept
 *   VOIP_LISTEN                              -> "OK\n", then "AUDIO 1600\n" + 100 ms of a 440 Hz
 *                                               tone (8 kHz, 16 bit, mono) every 100 ms
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

public class OldDvr {

	public static final int I_FRAME = 0x10, ALARM_LOW = 5, ALARM_HIGH = 6;
	/** Live frames per second and recorded frames per second. */
	public static final int LIVE_FPS = 10, RECORD_FPS = 2;
	static final int RECORD_SIZE = 360;
	static final long FILETIME_EPOCH = 116444736000000000L, FILETIME_MS = 10000L;

	/** The DVR's state; tests change it before or while the app talks to the device. */
	public static class State {
		public long permitted, ptz;
		public final Set<Integer> lost = new HashSet<>(), disabled = new HashSet<>();
		/** "ch command" per PTZ command received, e.g. "0 PTZ_Up". */
		public final List<String> ptzLog = Collections.synchronizedList(new ArrayList<>());
		public final Map<Integer, Integer> speed = new HashMap<>(), preset = new HashMap<>();
		public int numSensor = 4, numRelay = 4, alarm;
		public final int[] sensor = new int[4], relay = new int[4];
		/** "relay r on|off" per relay change. */
		public final List<String> relayLog = Collections.synchronizedList(new ArrayList<>());
		/** ch -> first and last second recorded (wall-clock fields). */
		public final Map<Integer, LocalDateTime[]> recordings = new HashMap<>();
		public volatile long audioReceived;
		/** Size of the live frames; other than Device's, the picture is blank. */
		public volatile int width = Device.WIDTH, height = Device.HEIGHT;
		/** GET_CONFIG requests still to be answered by resetting the connection. */
		public int configResets;
		final long start = System.currentTimeMillis();

		State(Device d) {
			permitted = ptz = (1L << d.channels) - 1;
			LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
			for (int ch = 0; ch < d.channels; ch++)
				recordings.put(ch, new LocalDateTime[] { now.minusMinutes(30), now });
		}

		/** Records ch from..to instead of what it recorded before. */
		public synchronized void record(int ch, LocalDateTime from, LocalDateTime to) {
			recordings.put(ch, new LocalDateTime[] { from, to });
		}

		public synchronized boolean relayOn(int relay1) {
			return (relay[(relay1 - 1) / 32] & 1 << ((relay1 - 1) % 32)) != 0;
		}
	}

	private static final Map<Device, State> STATES = new WeakHashMap<>();

	public static synchronized State state(Device d) {
		return STATES.computeIfAbsent(d, State::new);
	}

	static long filetime(LocalDateTime t) {
		return t.toInstant(ZoneOffset.UTC).toEpochMilli() * FILETIME_MS + FILETIME_EPOCH;
	}

	static void serve(Device d, Socket s, PushbackInputStream pin) throws IOException {
		State st = state(d);
		DataInputStream in = new DataInputStream(pin);
		OutputStream out = s.getOutputStream();
		byte[] m;
		while ((m = read(in)) != null) {
			String msg = text(m);
			if (msg.equals("NEW_AUTH_PROTOCOL")) {
				write(out, "OK");
			} else if (msg.equals("GET_NCHANNEL")) {
				write(out, "OK " + d.channels + "\n");
			} else if (msg.equals("GET_CONFIG")) {
				synchronized (st) {
					if (st.configResets > 0) {
						st.configResets--;
						s.setSoLinger(true, 0);
						return;
					}
				}
				config(d, st, out);
			} else if (msg.startsWith("PTZ_Connect ")) {
				ptz(st, Integer.parseInt(msg.split(" ")[1]), in, out);
				return;
			} else if (msg.equals("OPEN_IO")) {
				io(st, in, out);
				return;
			} else if (msg.equals("VOIP_CALL")) {
				write(out, "OK\n");
				call(st, in);
				return;
			} else if (msg.equals("VOIP_LISTEN")) {
				write(out, "OK\n");
				listen(out);
				return;
			} else if (msg.endsWith(" CLIENT_AUTH")) {
				String cmd = msg.substring(0, msg.length() - " CLIENT_AUTH".length());
				if (!login(d, in, out))
					return;
				if (cmd.equals("GET_VIDEO_OPEN") || cmd.equals("GET_PDA_VIDEO_START")) {
					long wanted = cmd.equals("GET_VIDEO_OPEN") && m.length >= 96 ? Long.parseLong(text(
							java.util.Arrays.copyOfRange(m, 64, 96)), 16) : -1L;
					long permitted;
					synchronized (st) {
						permitted = st.permitted & wanted;
						write(out, "OK " + permitted + " " + st.ptz);
					}
					video(d, st, permitted, in, out);
				} else if (cmd.startsWith("OPEN_FILE ")) {
					file(st, cmd.split(" "), in, out);
				} else {
					write(out, "UNKNOWN_COMMAND");
				}
				return;
			} else {
				return;
			}
		}
	}

	/** One message: framed ("NEMO <len>" header) or raw (what one read gives); null at the end. */
	static byte[] read(DataInputStream in) throws IOException {
		byte[] b = new byte[4096];
		int n = 0;
		while (n < 5) {
			int r = in.read(b, n, 5 - n);
			if (r <= 0)
				return null;
			n += r;
		}
		if (new String(b, 0, 5, StandardCharsets.ISO_8859_1).equals("NEMO ")) {
			in.readFully(b, 5, 11);
			int len = Integer.parseInt(new String(b, 0, 16, StandardCharsets.ISO_8859_1).trim().split(" +")[1]);
			byte[] body = new byte[len];
			in.readFully(body);
			return body;
		}
		// every raw message is longer than 5 bytes and comes in one write
		int r = in.read(b, 5, b.length - 5);
		return java.util.Arrays.copyOf(b, 5 + Math.max(r, 0));
	}

	/** The text up to the first NUL. */
	static String text(byte[] m) {
		String t = new String(m, StandardCharsets.ISO_8859_1);
		int z = t.indexOf('\0');
		return (z < 0 ? t : t.substring(0, z)).trim();
	}

	static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	/** "<tag> <len> <text>\n" + data, <len> being the length of all of it. */
	static void reply(OutputStream out, String tag, String text, byte[] data) throws IOException {
		int rest = 1 + text.length() + 1 + data.length;
		int len = tag.length() + 1 + rest;
		while (tag.length() + 1 + String.valueOf(len).length() + rest != len)
			len = tag.length() + 1 + String.valueOf(len).length() + rest;
		byte[] head = (tag + " " + len + " " + text + "\n").getBytes(StandardCharsets.ISO_8859_1);
		byte[] all = java.util.Arrays.copyOf(head, len);
		System.arraycopy(data, 0, all, head.length, data.length);
		out.write(all);
		out.flush();
	}

	static void noData(OutputStream out) throws IOException {
		write(out, "OK 0 ");
	}

	static void config(Device d, State st, OutputStream out) throws IOException {
		byte[] c = new byte[32 * RECORD_SIZE];
		c[0] = 'O';
		c[1] = 'K';
		for (int ch = 0; ch < 32; ch++) {
			byte[] name = String.format("Camera %02d", ch + 1).getBytes(StandardCharsets.ISO_8859_1);
			System.arraycopy(name, 0, c, ch * RECORD_SIZE + 32, name.length);
			boolean on;
			synchronized (st) {
				on = ch < d.channels && !st.disabled.contains(ch);
			}
			c[ch * RECORD_SIZE + 128] = (byte) (on ? 1 : 0);
			c[ch * RECORD_SIZE + 304] = (byte) (on ? 1 : 0);
		}
		StringBuilder head = new StringBuilder("NEMO " + c.length);
		while (head.length() < 16)
			head.append(' ');
		write(out, head.toString());
		out.write(c);
		out.flush();
	}

	/** Sends a nonce and checks the code that comes back; answers "Login Failed" when wrong. */
	static boolean login(Device d, DataInputStream in, OutputStream out) throws IOException {
		String nonce = Long.toHexString(new Random().nextLong() & Long.MAX_VALUE);
		write(out, nonce);
		byte[] m = read(in);
		if (m == null)
			return false;
		String[] t = text(m).split(" ");
		if (t.length == 2 && t[0].equals("CLIENT_AUTH_SENDCODE") && t[1].equals(code(d.user + ":" + nonce + ":" + d.password)))
			return true;
		write(out, "Login Failed");
		return false;
	}

	/** MD5 of s, its two halves swapped, each byte as two digits of "abcdef0123456789". */
	static String code(String s) {
		byte[] m;
		try {
			m = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.ISO_8859_1));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		String tab = "abcdef0123456789";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			int v = m[(i + 8) % 16] & 0xff;
			b.append(tab.charAt(v >> 4)).append(tab.charAt(v & 15));
		}
		return b.toString();
	}

	static void video(Device d, State st, long permitted, DataInputStream in, OutputStream out) throws IOException {
		byte[] m;
		while ((m = read(in)) != null) {
			String[] t = text(m).split(" ");
			if (!t[0].equals("GET_VIDEO_FRAME") && !t[0].equals("GET_PDA_VIDEO_FRAME"))
				return;
			int cam = Integer.parseInt(t[1]), last = Integer.parseInt(t[2]);
			int n = (int) ((System.currentTimeMillis() - st.start) * LIVE_FPS / 1000) + 1;
			boolean lost;
			synchronized (st) {
				lost = st.lost.contains(cam);
			}
			long now = filetime(LocalDateTime.now());
			if (cam >= d.channels || (permitted & 1L << cam) == 0)
				noData(out);
			else if (lost)
				reply(out, "DATA", cam + " " + n + " " + I_FRAME + " " + Device.WIDTH + " " + Device.HEIGHT + " 1 " + now, new byte[0]);
			else if (n == last)
				noData(out);
			else if (st.width != Device.WIDTH || st.height != Device.HEIGHT)
				reply(out, "DATA", cam + " " + n + " " + I_FRAME + " " + st.width + " " + st.height + " 0 " + now,
						Nvr.runs(new byte[st.width * st.height * 3]));
			else
				reply(out, "DATA", cam + " " + n + " " + I_FRAME + " " + Device.WIDTH + " " + Device.HEIGHT + " 0 " + now,
						Nvr.runs(Device.frame(cam, n)));
		}
	}

	/** The recording of ch in the asked hour: frames RECORD_FPS a second. */
	static void file(State st, String[] cmd, DataInputStream in, OutputStream out) throws IOException {
		int ch = Integer.parseInt(cmd[1]);
		LocalDateTime hour = LocalDateTime.of(Integer.parseInt(cmd[2]), Integer.parseInt(cmd[3]), Integer.parseInt(cmd[4]),
				Integer.parseInt(cmd[5]), 0);
		LocalDateTime[] rec;
		synchronized (st) {
			rec = st.recordings.get(ch);
		}
		long step = 1000 / RECORD_FPS * FILETIME_MS;
		List<Long> times = new ArrayList<>();
		if (rec != null) {
			long from = filetime(rec[0]), to = filetime(rec[1]);
			long h0 = filetime(hour), h1 = filetime(hour.plusHours(1));
			for (long t = from; t <= to; t += step)
				if (t >= h0 && t < h1)
					times.add(t);
		}
		if (times.isEmpty()) {
			write(out, "NO_RECORD");
			return;
		}
		write(out, "OK " + times.get(0) + " " + times.get(times.size() - 1));
		long from = filetime(rec[0]);
		int pos = 0;
		byte[] m;
		while ((m = read(in)) != null) {
			String[] t = text(m).split(" ");
			if (t[0].equals("SEEK_FILE")) {
				long at = times.get(0) + Long.parseLong(t[1]) * FILETIME_MS;
				pos = 0;
				while (pos < times.size() && times.get(pos) < at)
					pos++;
			} else if (!t[0].equals("READ_FILE")) {
				return;
			}
			if (pos >= times.size()) {
				noData(out);
				continue;
			}
			long time = times.get(pos++);
			int n = (int) ((time - from) / step);
			reply(out, "DATA", ch + " " + n + " " + I_FRAME + " " + Device.WIDTH + " " + Device.HEIGHT + " 0 " + time,
					Nvr.runs(Device.frame(ch, n)));
		}
	}

	static void ptz(State st, int ch, DataInputStream in, OutputStream out) throws IOException {
		synchronized (st) {
			if ((st.ptz & 1L << ch) == 0) {
				write(out, "NO_PTZ");
				return;
			}
			reply(out, "OK", String.valueOf(st.speed.getOrDefault(ch, 2)), new byte[0]);
		}
		byte[] m;
		while ((m = read(in)) != null) {
			String c = text(m);
			String[] t = c.split(" ");
			synchronized (st) {
				if (t[0].equals("PTZ_SetSpeed"))
					st.speed.put(ch, Integer.parseInt(t[1]));
				else if (t[0].equals("PTZ_Preset"))
					st.preset.put(ch, Integer.parseInt(t[1]));
				st.ptzLog.add(ch + " " + c);
			}
		}
	}

	static void io(State st, DataInputStream in, OutputStream out) throws IOException {
		reply(out, "OK", "", new byte[0]);
		byte[] m;
		while ((m = read(in)) != null) {
			String[] t = text(m).split(" ");
			synchronized (st) {
				if (t[0].equals("GET_IO")) {
					reply(out, "OK", st.numSensor + " " + st.numRelay + " " + words(st.sensor) + " " + words(st.relay) + " "
							+ st.alarm, new byte[0]);
				} else if (t[0].equals("SET_IO")) {
					int r = Integer.parseInt(t[2]) - 1, status = Integer.parseInt(t[3]);
					if (status == ALARM_HIGH)
						st.relay[r / 32] |= 1 << (r % 32);
					else if (status == ALARM_LOW)
						st.relay[r / 32] &= ~(1 << (r % 32));
					st.relayLog.add("relay " + (r + 1) + (status == ALARM_HIGH ? " on" : " off"));
					reply(out, "OK", "", new byte[0]);
				} else {
					return;
				}
			}
		}
	}

	static String words(int[] w) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < w.length; i++)
			b.append(i == 0 ? "" : " ").append(w[i] & 0xffffffffL);
		return b.toString();
	}

	/** Keeps count of the PCM bytes of each "AUDIO <n>" packet. */
	static void call(State st, DataInputStream in) throws IOException {
		String line;
		while ((line = line(in)) != null && line.startsWith("AUDIO ")) {
			byte[] pcm = new byte[Integer.parseInt(line.substring(6).trim())];
			in.readFully(pcm);
			st.audioReceived += pcm.length;
		}
	}

	static String line(DataInputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			b.append((char) c);
		return c == -1 && b.length() == 0 ? null : b.toString();
	}

	/** Sends 100 ms of a 440 Hz tone every 100 ms until the peer goes. */
	static void listen(OutputStream out) throws IOException {
		byte[] pcm = new byte[1600];
		for (int k = 0;; k++) {
			for (int i = 0; i < 800; i++) {
				short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * (k * 800 + i) / 8000.0));
				pcm[2 * i] = (byte) v;
				pcm[2 * i + 1] = (byte) (v >> 8);
			}
			write(out, "AUDIO " + pcm.length + "\n");
			out.write(pcm);
			out.flush();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
