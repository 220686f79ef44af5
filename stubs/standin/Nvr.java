/*
 * Stand-in for an E/P-series NVR (role "nvr" of Device): the network side that the vendor's SDK
 * (here ShadowAVerSDK_Module) talks to. It holds the recorder's state (channels, the user's access
 * rights, lost/disabled channels, PTZ, POS lines, sensors and relays, server status, recordings and
 * the event log) and answers over TCP on the Device's loopback port.
 *
 * Protocol, one TCP connection per SDK session:
 *   request  one line "CMD arg ...", string arguments URL-encoded (UTF-8);
 *            "AUDIO n" is followed by n bytes of 8 kHz 16-bit PCM.
 *   reply    one line "<code> <nlines> <nbytes>", then nlines text lines, then nbytes bytes.
 *            Code 1 is the SDK's "done"; other codes are the SDK's error codes (REFUSED, BUSY) or,
 *            for LIVE, the preview status (3 = no video).
 * Commands: SEARCH (no login) -> name, port; LOGIN user password -> channel count; ACCESS;
 * ENABLE ch; LIVE ch -> frame number, POS lines, 640x480 BGR frame; STREAM ch; PTZ ch; POS ch;
 * SPEED ch; SETSPEED ch n; PTZACT ch action; PRESET ch n; INFO; IO 0|1; RELAY i status;
 * AUDIOSTART; AUDIO n; AUDIOSTOP; EVENTS from to resume; PLAY ch time; RECORD ch from to.
 * Times are seconds of the wall clock counted as UTC (as the app's TimeOperation does).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Nvr {

	public static final int OK = 1, NO_VIDEO = 3, REFUSED = 4001401, BUSY = 4001503;
	/** Codec id of recorded frames: runs of (int count, B, G, R), rows top down. */
	public static final int CODEC_RUNS = 1;
	/** Recorded frames per second. */
	public static final int RECORD_FPS = 2;
	/** Events per EVENTS reply. */
	public static final int EVENT_PAGE = 20;

	public static class Recording {
		public final int ch;
		public final long from, to;

		public Recording(int ch, long from, long to) {
			this.ch = ch;
			this.from = from;
			this.to = to;
		}
	}

	public static class Event {
		public final long time;
		public final int ch;
		public final String text;

		public Event(long time, int ch, String text) {
			this.time = time;
			this.ch = ch;
			this.text = text;
		}
	}

	public static class PosLine {
		public final int ch;
		public final long time;
		public final String text;

		public PosLine(int ch, long time, String text) {
			this.ch = ch;
			this.time = time;
			this.text = text;
		}
	}

	/** The recorder's state; tests change it through Nvr.of(device). Channels are 0-based. */
	public static class State {
		public final int channels;
		public final boolean[] access, lost, disabled, noStream, ptz, pos;
		public final int[] speed;
		public final int[] sensors = new int[4], relays = new int[4];
		public final List<Recording> recordings = Collections.synchronizedList(new ArrayList<>());
		public final List<Event> events = Collections.synchronizedList(new ArrayList<>());
		public final List<PosLine> posLines = Collections.synchronizedList(new ArrayList<>());
		/** PTZ commands as received: "PTZ ch action", "SPEED ch n", "PRESET ch n". */
		public final List<String> ptzLog = Collections.synchronizedList(new ArrayList<>());
		/** PCM received from the app's microphone. */
		public final ByteArrayOutputStream audioIn = new ByteArrayOutputStream();
		public String serverName, model, firmware = "1.0.1000.18", ipcamModule = "1.0.0.12";
		public int temperature = 45;
		public int maxSessions = 16;
		final AtomicLong bytesIn = new AtomicLong(), bytesOut = new AtomicLong();
		final long started = System.currentTimeMillis();
		final Set<Socket> open = new HashSet<>();
		int sessions;
		Object audioOwner;

		State(Device d) {
			channels = d.channels;
			access = new boolean[channels];
			lost = new boolean[channels];
			disabled = new boolean[channels];
			noStream = new boolean[channels];
			ptz = new boolean[channels];
			pos = new boolean[channels];
			speed = new int[channels];
			java.util.Arrays.fill(access, true);
			java.util.Arrays.fill(speed, 1);
			serverName = d.name;
			model = d.name;
			// A day of recordings on every channel, a PTZ camera on channel 1, a POS camera on
			// channel 2 and two events, so a hand-run NVR has something to show.
			long day = today(0, 0, 0);
			for (int ch = 0; ch < channels; ch++)
				recordings.add(new Recording(ch, day, day + 86400));
			ptz[0] = true;
			int pc = Math.min(1, channels - 1);
			pos[pc] = true;
			String[] sale = { "RECEIPT 0042", "1 COFFEE 2.50", "2 BAGEL 3.00", "TOTAL 5.50", "CASH 10.00", "CHANGE 4.50" };
			for (int i = 0; i < sale.length; i++)
				posLines.add(new PosLine(pc, today(9, 2, 10 + 5 * i), sale[i]));
			events.add(new Event(today(9, 5, 0), 0, "Motion Detected"));
			events.add(new Event(today(9, 30, 0), pc, "Sensor 1 Triggered"));
		}

		/** Ends every open session, as a recorder does when it shuts its streams. */
		public void endSessions() throws IOException {
			synchronized (open) {
				for (Socket s : open)
					s.close();
			}
		}

		int kbps(AtomicLong bytes) {
			long ms = Math.max(1, System.currentTimeMillis() - started);
			return (int) (bytes.get() * 8 / ms);
		}

		List<String> pos(int ch) {
			List<String> l = new ArrayList<>();
			synchronized (posLines) {
				for (PosLine p : posLines)
					if (p.ch == ch)
						l.add(p.text);
			}
			return l;
		}
	}

	private static final Map<Device, State> states = new WeakHashMap<>();

	public static synchronized State of(Device d) {
		return states.computeIfAbsent(d, State::new);
	}

	/** Today's date at h:m:s, in seconds of the wall clock counted as UTC. */
	public static long today(int h, int m, int s) {
		return LocalDate.now().atTime(h, m, s).toEpochSecond(ZoneOffset.UTC);
	}

	private static class Reply {
		int code = OK;
		final List<String> lines = new ArrayList<>();
		byte[] data = new byte[0];

		Reply code(int c) {
			code = c;
			return this;
		}

		Reply line(Object o) {
			lines.add(String.valueOf(o));
			return this;
		}
	}

	/** One SDK session. */
	private static class Session {
		boolean logged;
		int posIndex;
		long posSent;
		double tonePhase;
	}

	static void serve(Device d, Socket s, PushbackInputStream raw) throws IOException {
		State st = of(d);
		DataInputStream in = new DataInputStream(raw);
		OutputStream out = s.getOutputStream();
		Session se = new Session();
		synchronized (st.open) {
			st.open.add(s);
		}
		try {
			String line;
			while ((line = readLine(in)) != null) {
				st.bytesIn.addAndGet(line.length() + 1);
				String[] a = line.split(" ");
				for (int i = 1; i < a.length; i++)
					a[i] = URLDecoder.decode(a[i], StandardCharsets.UTF_8);
				Reply r = answer(d, st, se, a, in);
				StringBuilder b = new StringBuilder();
				b.append(r.code).append(' ').append(r.lines.size()).append(' ').append(r.data.length).append('\n');
				for (String l : r.lines)
					b.append(l).append('\n');
				byte[] head = b.toString().getBytes(StandardCharsets.UTF_8);
				out.write(head);
				out.write(r.data);
				out.flush();
				st.bytesOut.addAndGet(head.length + r.data.length);
			}
		} finally {
			synchronized (st) {
				if (se.logged)
					st.sessions--;
				if (st.audioOwner == se)
					st.audioOwner = null;
			}
			synchronized (st.open) {
				st.open.remove(s);
			}
		}
	}

	private static String readLine(DataInputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n') {
			if (c == -1)
				return b.size() > 0 ? b.toString(StandardCharsets.UTF_8) : null;
			b.write(c);
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	private static Reply answer(Device d, State st, Session se, String[] a, DataInputStream in) throws IOException {
		Reply r = new Reply();
		String cmd = a[0];
		if (cmd.equals("SEARCH"))
			return r.line(st.serverName).line(d.port());
		if (cmd.equals("LOGIN")) {
			if (a.length < 3 || !a[1].equals(d.user) || !a[2].equals(d.password))
				return r.code(REFUSED);
			synchronized (st) {
				if (!se.logged && st.sessions >= st.maxSessions)
					return r.code(BUSY);
				if (!se.logged)
					st.sessions++;
				se.logged = true;
			}
			return r.line(st.channels);
		}
		if (!se.logged)
			return r.code(REFUSED);
		int ch = a.length > 1 && a[1].matches("-?\\d+") ? Integer.parseInt(a[1]) : -1;
		boolean valid = ch >= 0 && ch < st.channels;
		switch (cmd) {
		case "ACCESS":
			for (boolean b : st.access)
				r.line(b ? 1 : 0);
			return r;
		case "ENABLE":
			return r.line(valid && !st.disabled[ch] ? 1 : 0);
		case "LIVE":
			if (!valid || !st.access[ch] || st.lost[ch] || st.disabled[ch] || st.noStream[ch])
				return r.code(NO_VIDEO);
			int n = (int) (System.currentTimeMillis() / 200 % 100000);
			r.line(n);
			// A POS camera sends its next line once a second while it is watched.
			List<String> pos = st.pos[ch] ? st.pos(ch) : new ArrayList<>();
			if (!pos.isEmpty() && System.currentTimeMillis() - se.posSent >= 1000) {
				se.posSent = System.currentTimeMillis();
				r.line(pos.get(se.posIndex++ % pos.size()));
			}
			r.data = Device.frame(ch, n);
			return r;
		case "STREAM":
			return r.code(valid && !st.noStream[ch] ? OK : 0);
		case "PTZ":
			return r.line(valid && st.ptz[ch] ? 1 : 0);
		case "POS":
			return r.line(valid && st.pos[ch] ? 1 : 0);
		case "SPEED":
			return r.line(valid && st.ptz[ch] ? st.speed[ch] : 0);
		case "SETSPEED":
		case "PTZACT":
		case "PRESET":
			if (!valid || !st.ptz[ch] || !st.access[ch])
				return r.code(0);
			int v = Integer.parseInt(a[2]);
			if (cmd.equals("SETSPEED"))
				st.speed[ch] = v;
			st.ptzLog.add((cmd.equals("SETSPEED") ? "SPEED" : cmd.equals("PTZACT") ? "PTZ" : "PRESET") + " " + ch + " " + v);
			return r;
		case "INFO":
			return r.line(st.serverName).line(st.firmware).line(st.temperature).line(st.kbps(st.bytesIn))
					.line(st.kbps(st.bytesOut)).line(st.model).line(st.ipcamModule);
		case "IO":
			for (int s : ch == 1 ? st.relays : st.sensors)
				r.line(s);
			return r;
		case "RELAY":
			if (ch >= st.relays.length)
				return r.code(0);
			// 1 is ON, 0 OFF; 2 (trigger) pulses the relay and leaves it off.
			st.relays[ch] = Integer.parseInt(a[2]) == 1 ? 1 : 0;
			return r;
		case "AUDIOSTART":
			synchronized (st) {
				if (st.audioOwner != null && st.audioOwner != se)
					return r.code(BUSY);
				st.audioOwner = se;
			}
			return r;
		case "AUDIO":
			byte[] pcm = new byte[Integer.parseInt(a[1])];
			in.readFully(pcm);
			st.bytesIn.addAndGet(pcm.length);
			if (st.audioOwner != se)
				return r.code(0);
			synchronized (st.audioIn) {
				st.audioIn.write(pcm);
			}
			// A 440 Hz tone back, as much as was received.
			r.data = new byte[pcm.length & ~1];
			for (int i = 0; i + 1 < r.data.length; i += 2) {
				short t = (short) (Math.sin(se.tonePhase) * 8000);
				se.tonePhase += 2 * Math.PI * 440 / 8000;
				r.data[i] = (byte) t;
				r.data[i + 1] = (byte) (t >> 8);
			}
			return r;
		case "AUDIOSTOP":
			synchronized (st) {
				if (st.audioOwner == se)
					st.audioOwner = null;
			}
			return r;
		case "EVENTS":
			return events(st, Long.parseLong(a[1]), Long.parseLong(a[2]), Long.parseLong(a[3]));
		case "PLAY":
			return r.code(valid && st.access[ch] && recorded(st, ch, Long.parseLong(a[2])) ? OK : 0);
		case "RECORD":
			return record(st, ch, Long.parseLong(a[2]), Long.parseLong(a[3]));
		default:
			return r.code(0);
		}
	}

	private static boolean recorded(State st, int ch, long t) {
		synchronized (st.recordings) {
			for (Recording rec : st.recordings)
				if (rec.ch == ch && t >= rec.from && t < rec.to)
					return true;
		}
		return false;
	}

	/** Events from..to (inclusive) in time order, each with its ordinal within its second; those
	 *  before (from, resume) are skipped. First line: 1 when more follow this page. Then one line
	 *  per event: "time ordinal channel text". */
	private static Reply events(State st, long from, long to, long resume) {
		List<Event> all = new ArrayList<>(st.events);
		all.sort((x, y) -> Long.compare(x.time, y.time));
		List<String> found = new ArrayList<>();
		long last = Long.MIN_VALUE;
		int low = 0;
		for (Event e : all) {
			low = e.time == last ? low + 1 : 0;
			last = e.time;
			if (e.time < from || e.time > to || (e.time == from && low < resume))
				continue;
			found.add(e.time + " " + low + " " + e.ch + " " + e.text);
		}
		Reply r = new Reply().line(found.size() > EVENT_PAGE ? 1 : 0);
		for (String f : found.subList(0, Math.min(EVENT_PAGE, found.size())))
			r.line(f);
		return r;
	}

	/** Recorded frames of ch in [from, to): a line "F time index size codec" per frame (its bytes
	 *  follow in order in the data) and "P time ordinal text" per POS line of that span. */
	private static Reply record(State st, int ch, long from, long to) throws IOException {
		Reply r = new Reply();
		if (ch < 0 || ch >= st.channels || !st.access[ch])
			return r.code(0);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (long t = from; t < to; t++) {
			if (!recorded(st, ch, t))
				continue;
			for (int i = 0; i < RECORD_FPS; i++) {
				byte[] f = runs(Device.frame(ch, (int) ((t * RECORD_FPS + i) % 100000)));
				r.line("F " + t + " " + i + " " + f.length + " " + CODEC_RUNS);
				data.write(f);
			}
		}
		long last = Long.MIN_VALUE;
		int low = 0;
		synchronized (st.posLines) {
			for (PosLine p : st.posLines) {
				if (p.ch != ch)
					continue;
				low = p.time == last ? low + 1 : 0;
				last = p.time;
				if (p.time >= from && p.time < to && recorded(st, ch, p.time))
					r.line("P " + p.time + " " + low + " " + p.text);
			}
		}
		r.data = data.toByteArray();
		return r;
	}

	/** Encodes a BGR picture as runs of equal pixels: (int count, B, G, R). */
	static byte[] runs(byte[] bgr) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (int i = 0; i < bgr.length;) {
			int j = i + 3;
			while (j < bgr.length && bgr[j] == bgr[i] && bgr[j + 1] == bgr[i + 1] && bgr[j + 2] == bgr[i + 2])
				j += 3;
			int n = (j - i) / 3;
			o.write(n >>> 24);
			o.write(n >>> 16);
			o.write(n >>> 8);
			o.write(n);
			o.write(bgr, i, 3);
			i = j;
		}
		return o.toByteArray();
	}
}
