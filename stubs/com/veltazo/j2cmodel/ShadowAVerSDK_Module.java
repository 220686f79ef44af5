/*
 * Stand-in for the vendor's native library behind AVerSDK_Module: the E/P-series NVR SDK (login, live preview, PTZ, I/O, playback, event log, search, two-way audio), talking to the stand-in device in stubs/standin over TCP.
 * A Robolectric shadow (registered in src/test/resources/robolectric.properties); each native
 * method that the app calls has its @Implementation here.
 *
 * Each module instance holds one session with the NVR at the IP/port given to aviSetRemoteDevice
 * (protocol: see standin.Nvr). Upcalls into the app are made on the calling thread.
 * The NVR search probes only loopback: the ports (or loopback host:port entries) listed,
 * comma-separated, in the system property nvr.search.ports.
 */
package com.veltazo.j2cmodel;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.brilatro.iviewer.DVRSearch;
import com.brilatro.iviewer.EventLogSearch;
import com.brilatro.iviewer.actNewIshow;
import com.brilatro.iviewer.actPlaybackController;

@Implements(AVerSDK_Module.class)
public class ShadowAVerSDK_Module {

	static final int OK = 1, NOT_CONNECTED = -1;
	/** Preview status: a frame is ready, the channel has no video, the session has ended. */
	static final int FRAME = 1, NO_VIDEO = 3, END = 5;
	/** Preview rounds per second over the shown channels. */
	static final int PREVIEW_FPS = 5;
	/** Seconds of recording fetched by one download step. */
	static final int DOWNLOAD_STEP = 10;

	private Socket socket;
	private DataInputStream in;
	private OutputStream out;
	private int channels;

	// live preview: channels pvStart..pvStart+pvSplit-1, image slot = channel % 4
	private boolean previewing;
	private int pvStart, pvSplit;
	private int next;
	private long nextRound;
	private final byte[][] images = new byte[4][];
	private final boolean[] noStream = new boolean[4];

	private int ptzChannel;
	private String[] info;

	// playback: frames downloaded from the NVR, read in order or by time
	private static class Frame {
		long time, ms;
		int index, codec;
		byte[] data;
	}

	private int pbChannel;
	private long pbBegin, pbLoaded, pbLastRead;
	private boolean pbOpen;
	private final List<Frame> pbFrames = new ArrayList<>();
	private int pbNext;
	private Frame pbCurrent;

	private volatile boolean stopSearch;

	private static class Reply {
		int code;
		String[] lines;
		byte[] data;
	}

	/** One request and its reply; null when there is no session or it broke. */
	private synchronized Reply call(byte[] payload, String cmd, Object... args) {
		if (socket == null)
			return null;
		try {
			StringBuilder b = new StringBuilder(cmd);
			for (Object a : args)
				b.append(' ').append(a instanceof String ? URLEncoder.encode((String) a, StandardCharsets.UTF_8) : a);
			b.append('\n');
			out.write(b.toString().getBytes(StandardCharsets.UTF_8));
			if (payload != null)
				out.write(payload);
			out.flush();
			String[] h = readLine(in).split(" ");
			Reply r = new Reply();
			r.code = Integer.parseInt(h[0]);
			r.lines = new String[Integer.parseInt(h[1])];
			for (int i = 0; i < r.lines.length; i++)
				r.lines[i] = readLine(in);
			r.data = new byte[Integer.parseInt(h[2])];
			in.readFully(r.data);
			return r;
		} catch (IOException | RuntimeException e) {
			close();
			return null;
		}
	}

	private Reply call(String cmd, Object... args) {
		return call(null, cmd, args);
	}

	private static String readLine(DataInputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n') {
			if (c == -1)
				throw new IOException("closed");
			b.write(c);
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	private int number(String cmd, Object... args) {
		Reply r = call(cmd, args);
		return r == null || r.code != OK ? 0 : Integer.parseInt(r.lines[0]);
	}

	private synchronized void close() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			// already gone
		}
		socket = null;
		previewing = false;
		pbOpen = false;
	}

	private int linked() {
		return socket != null ? OK : NOT_CONNECTED;
	}

	@Implementation
	protected void nativeSetup() {
	}

	@Implementation
	protected int NativeInit() {
		return OK;
	}

	@Implementation
	protected int aviSetRemoteDevice(String ip, int port, String user, String password) {
		close();
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(ip, port), 5000);
			s.setSoTimeout(15000);
			synchronized (this) {
				socket = s;
				in = new DataInputStream(s.getInputStream());
				out = s.getOutputStream();
			}
		} catch (IOException e) {
			try {
				s.close();
			} catch (IOException e1) {
				// not open
			}
			return NOT_CONNECTED;
		}
		Reply r = call("LOGIN", user == null ? "" : user, password == null ? "" : password);
		if (r == null)
			return NOT_CONNECTED;
		if (r.code != OK) {
			close();
			return r.code;
		}
		channels = Integer.parseInt(r.lines[0]);
		return OK;
	}

	@Implementation
	protected int aviRelease() {
		close();
		return OK;
	}

	@Implementation
	protected int aviPTZServiceStart() {
		return linked();
	}

	@Implementation
	protected int aviPTZServiceClose() {
		return linked();
	}

	@Implementation
	protected int aviToolServiceStart() {
		return linked();
	}

	@Implementation
	protected int aviToolServiceClose() {
		return linked();
	}

	@Implementation
	protected int aviSettingServiceStart() {
		return linked();
	}

	@Implementation
	protected int aviSettingServiceStop() {
		return linked();
	}

	@Implementation
	protected int aviGetCameraNumber() {
		return socket != null ? channels : 0;
	}

	/** Access right (1 = permitted) of n channels, for whole groups of four as the preview pages
	 *  through them; channels the NVR lacks are 0. */
	@Implementation
	protected int[] aviGetCameraUserAccess(int n) {
		Reply r = call("ACCESS");
		int[] a = new int[Math.max(0, (n + 3) / 4 * 4)];
		for (int i = 0; r != null && i < a.length && i < r.lines.length; i++)
			a[i] = Integer.parseInt(r.lines[i]);
		return a;
	}

	@Implementation
	protected int getCameraEnable(int channel) {
		return number("ENABLE", channel);
	}

	// ---- live preview

	/** Nothing to keep: getUserDefineData reports image slots. */
	@Implementation
	protected void setUserDefineData(int reserve) {
	}

	/** Nothing to keep: the NVR sends one stream per shown channel. */
	@Implementation
	protected void setAVIPreviewInfo(int ttcpPort, int streamNumber) {
	}

	@Implementation
	protected synchronized int aviPreviewServiceStart(int split) {
		if (socket == null)
			return NOT_CONNECTED;
		show(0, split);
		previewing = true;
		return OK;
	}

	@Implementation
	protected synchronized int aviPreviewServiceClose() {
		previewing = false;
		return linked();
	}

	/** Shows split channels from start (the app passes start, split, 0). */
	@Implementation
	protected synchronized void setChannelChange(int start, int split, int end) {
		show(start, split);
	}

	private void show(int start, int split) {
		pvStart = start;
		pvSplit = split;
		next = 0;
		for (int i = 0; i < 4; i++) {
			images[i] = null;
			noStream[i] = false;
		}
	}

	private synchronized List<Integer> shown() {
		List<Integer> l = new ArrayList<>();
		for (int ch = pvStart; ch < pvStart + pvSplit && ch < channels; ch++)
			if (!noStream[ch % 4])
				l.add(ch % 4);
		return l;
	}

	/** The image slot to poll next, or -1 once per round (paced to PREVIEW_FPS) and when no
	 *  preview runs. */
	@Implementation
	protected int getUserDefineData() {
		if (!previewing)
			return -1;
		List<Integer> slots = shown();
		synchronized (this) {
			if (next < slots.size())
				return slots.get(next++);
			next = 0;
		}
		long wait = nextRound - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(Math.min(wait, 1000 / PREVIEW_FPS));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		nextRound = System.currentTimeMillis() + 1000 / PREVIEW_FPS;
		return -1;
	}

	private int channelOf(int slot) {
		return pvStart / 4 * 4 + slot;
	}

	/** 1 frame ready (getVideoFrameData), 3 no video, 5 the session has ended. A POS camera's
	 *  lines go to actNewIshow.POSHandler. */
	@Implementation
	protected int aviGetPreviewStatus(int slot) {
		int ch = channelOf(slot);
		if (socket == null)
			return END;
		if (ch < 0 || ch >= channels)
			return 0;
		Reply r = call("LIVE", ch);
		if (r == null)
			return END;
		if (r.code != FRAME)
			return r.code;
		images[slot] = r.data;
		for (int i = 1; i < r.lines.length; i++)
			actNewIshow.POSHandler(r.lines[i]);
		return FRAME;
	}

	/** The slot's last frame: 640x480 BGR, rows top down. */
	@Implementation
	protected byte[] getVideoFrameData(int slot) {
		return images[slot];
	}

	/** Asks the NVR for the stream of the shown position j; where it has none, the app hears
	 *  setNoStream(channel). */
	@Implementation
	protected void setStream(int j, int stream) {
		int ch = pvStart + j;
		if (ch >= channels)
			return;
		Reply r = call("STREAM", ch);
		if (r == null)
			return;
		synchronized (this) {
			noStream[ch % 4] = r.code != OK;
		}
		if (r.code != OK)
			actNewIshow.setNoStream(ch);
	}

	// ---- PTZ and POS

	@Implementation
	protected int aviGetPtzGeneral(int channel) {
		ptzChannel = channel;
		return number("PTZ", channel);
	}

	@Implementation
	protected int getPOSEnable(int channel) {
		return number("POS", channel);
	}

	/** Speed of the camera last asked about (aviGetPtzGeneral, aviSetSpeedNumber). */
	@Implementation
	protected int aviGetSpeedNumber() {
		return number("SPEED", ptzChannel);
	}

	/** The app passes (channel, speed). */
	@Implementation
	protected int aviSetSpeedNumber(int channel, int speed) {
		ptzChannel = channel;
		Reply r = call("SETSPEED", channel, speed);
		return r == null ? NOT_CONNECTED : r.code;
	}

	@Implementation
	protected void aviPTZAction(int channel, int action) {
		call("PTZACT", channel, action);
	}

	/** The app passes (channel, preset). */
	@Implementation
	protected int aviMovePresetNumber(int channel, int preset) {
		Reply r = call("PRESET", channel, preset);
		return r == null ? NOT_CONNECTED : r.code;
	}

	// ---- server status

	@Implementation
	protected int getServerInfo() {
		Reply r = call("INFO");
		if (r == null)
			return NOT_CONNECTED;
		if (r.code == OK)
			info = r.lines;
		return r.code;
	}

	private String info(int i) {
		if (info == null)
			getServerInfo();
		return info == null ? null : info[i];
	}

	private int infoNumber(int i) {
		String s = info(i);
		return s == null ? 0 : Integer.parseInt(s);
	}

	@Implementation
	protected String getServerName() {
		return info(0);
	}

	@Implementation
	protected String getFirmwareVersion() {
		return info(1);
	}

	@Implementation
	protected int getSystemTemperature() {
		return infoNumber(2);
	}

	@Implementation
	protected int getReceivedBandwidth() {
		return infoNumber(3);
	}

	@Implementation
	protected int getSentBandwidth() {
		return infoNumber(4);
	}

	@Implementation
	protected String getNVRModel() {
		String m = info(5);
		return m == null ? "" : m;
	}

	@Implementation
	protected String getIPCamModule() {
		return info(6);
	}

	// ---- sensors and relays

	/** 1 reads the relays, 0 the sensors: 0 off, 1 on. */
	@Implementation
	protected int[] aviGetSensorRelayStatus(int relays) {
		Reply r = call("IO", relays);
		int[] a = new int[r == null ? 0 : r.lines.length];
		for (int i = 0; i < a.length; i++)
			a[i] = Integer.parseInt(r.lines[i]);
		return a;
	}

	/** The app passes (relay index, 1 on / 0 off / 2 trigger). */
	@Implementation
	protected boolean aviSetRelayStatus(int relay, int status) {
		Reply r = call("RELAY", relay, status);
		return r != null && r.code == OK;
	}

	// ---- two-way audio

	@Implementation
	protected void TwoWayAudioNativeInit() {
	}

	/** 1 started, 4001503 another client talks to the NVR. */
	@Implementation
	protected int TwoWayAudioStart() {
		Reply r = call("AUDIOSTART");
		return r == null ? NOT_CONNECTED : r.code;
	}

	/** Sends size bytes of microphone PCM; the NVR's audio coming back goes to
	 *  actNewIshow.playListenDataFromBuffer. */
	@Implementation
	protected void TwoWayAudioPushdata(byte[] pcm, int size) {
		byte[] d = new byte[Math.min(size, pcm.length)];
		System.arraycopy(pcm, 0, d, 0, d.length);
		Reply r = call(d, "AUDIO", d.length);
		if (r != null && r.code == OK && r.data.length > 0)
			actNewIshow.playListenDataFromBuffer(r.data, r.data.length);
	}

	@Implementation
	protected void TwoWayAudioClose() {
		call("AUDIOSTOP");
	}

	// ---- NVR search

	@Implementation
	protected int NVRSearchNativeInit() {
		stopSearch = false;
		return OK;
	}

	/** Asks each loopback address of nvr.search.ports; each NVR that answers is reported through
	 *  DVRSearch.SearchResult. Returns the number found. */
	@Implementation
	protected int SearchDVR() {
		int found = 0;
		for (String entry : System.getProperty("nvr.search.ports", "").split(",")) {
			if (stopSearch)
				break;
			entry = entry.trim();
			if (entry.isEmpty())
				continue;
			int colon = entry.lastIndexOf(':');
			try (Socket s = new Socket()) {
				InetAddress host = colon < 0 ? InetAddress.getLoopbackAddress() : InetAddress.getByName(entry.substring(0, colon));
				if (!host.isLoopbackAddress())
					continue;
				int port = Integer.parseInt(entry.substring(colon + 1));
				s.connect(new InetSocketAddress(host, port), 500);
				s.setSoTimeout(1000);
				s.getOutputStream().write("SEARCH\n".getBytes(StandardCharsets.UTF_8));
				DataInputStream in = new DataInputStream(s.getInputStream());
				String[] h = readLine(in).split(" ");
				if (!h[0].equals("1") || !h[1].equals("2"))
					continue;
				String name = readLine(in);
				int nvrPort = Integer.parseInt(readLine(in));
				found++;
				DVRSearch.SearchResult(host.getHostAddress(), nvrPort, name);
			} catch (IOException | RuntimeException e) {
				// nothing answering there, or not an NVR
			}
		}
		return found;
	}

	@Implementation
	protected int StopSearchDVR() {
		stopSearch = true;
		return OK;
	}

	// ---- event log

	@Implementation
	protected void EventLogNativeInit() {
	}

	/** Events from..to, resuming at ordinal resume of the first second; each is reported through
	 *  EventLogSearch.EventLogHandler (end 1 on the last of a page that has more after it), and
	 *  no event at all as end 100. */
	@Implementation
	protected void SearchEventlogStart(long from, long to, long resume) {
		Reply r = call("EVENTS", from, to, resume);
		try {
			if (r == null || r.code != OK || r.lines.length < 2) {
				EventLogSearch.EventLogHandler("", 0, 0, 0, 0, 100);
				return;
			}
			boolean more = r.lines[0].equals("1");
			for (int i = 1; i < r.lines.length; i++) {
				String[] e = r.lines[i].split(" ", 4);
				int end = more && i == r.lines.length - 1 ? 1 : 0;
				EventLogSearch.EventLogHandler(e[3], Integer.parseInt(e[0]), Integer.parseInt(e[1]), 0,
						Integer.parseInt(e[2]), end);
			}
		} catch (JSONException e) {
			// the app could not store the record
		}
	}

	// ---- playback

	@Implementation
	protected int aviPlaybackServiceStart() {
		return linked();
	}

	@Implementation
	protected synchronized int aviPlaybackServiceClose() {
		pbOpen = false;
		return linked();
	}

	/** The app passes (channel, start time, 0). */
	@Implementation
	protected void setAVIPlaybackInfo(int channel, long time, int networkMode) {
		pbChannel = channel;
		pbBegin = time;
	}

	/** The folder for the download; the downloaded frames stay in memory here. */
	@Implementation
	protected void openFile(String path) {
	}

	/** Starts playing the channel from the start time: 1, or the NVR's answer when it has no
	 *  recording there. */
	@Implementation
	protected int aviPlaybackAction(int action) {
		Reply r = call("PLAY", pbChannel, pbBegin);
		if (r == null)
			return NOT_CONNECTED;
		if (r.code != OK)
			return r.code;
		synchronized (this) {
			pbFrames.clear();
			pbNext = 0;
			pbCurrent = null;
			pbLoaded = pbBegin;
			pbOpen = true;
		}
		download();
		return OK;
	}

	/** Fetches the next DOWNLOAD_STEP seconds; POS lines of that span go to
	 *  actPlaybackController.POSHandler. */
	private void download() {
		long from = pbLoaded;
		Reply r = call("RECORD", pbChannel, from, from + DOWNLOAD_STEP);
		if (r == null || r.code != OK)
			return;
		int offset = 0;
		List<Frame> got = new ArrayList<>();
		for (String l : r.lines) {
			String[] f = l.split(" ", 4);
			if (f[0].equals("F")) {
				// "F time index size codec"
				String[] sc = f[3].split(" ");
				Frame fr = new Frame();
				fr.time = Long.parseLong(f[1]);
				fr.index = Integer.parseInt(f[2]);
				fr.codec = Integer.parseInt(sc[1]);
				fr.data = new byte[Integer.parseInt(sc[0])];
				System.arraycopy(r.data, offset, fr.data, 0, fr.data.length);
				offset += fr.data.length;
				got.add(fr);
			} else
				actPlaybackController.POSHandler(f[3], Integer.parseInt(f[1]), Integer.parseInt(f[2]));
		}
		// a frame's place in ms: its second plus its share of the frames recorded in that second
		for (Frame fr : got) {
			int n = 0;
			for (Frame o : got)
				if (o.time == fr.time)
					n++;
			fr.ms = fr.time * 1000 + fr.index * 1000 / n;
		}
		synchronized (this) {
			if (!pbOpen)
				return;
			pbFrames.addAll(got);
			pbLoaded = from + DOWNLOAD_STEP;
		}
	}

	/** How far the download has come (seconds); each call fetches the next step. */
	@Implementation
	protected long getPbTimeStamp() {
		if (!pbOpen)
			return 0;
		download();
		return pbLoaded;
	}

	@Implementation
	protected int getPlayBackStatus() {
		return pbOpen ? OK : 0;
	}

	/** The next downloaded frame, at the recording's pace; null past the downloaded data. */
	@Implementation
	protected byte[] readVideoFrame() {
		Frame f;
		synchronized (this) {
			if (pbNext >= pbFrames.size())
				return null;
			f = pbFrames.get(pbNext++);
		}
		Frame prev = pbCurrent;
		long wait = prev == null ? 0 : f.ms - prev.ms - (System.currentTimeMillis() - pbLastRead);
		if (wait > 0 && wait <= 1000) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		pbLastRead = System.currentTimeMillis();
		pbCurrent = f;
		return f.data;
	}

	/** The first downloaded frame at or after time; reading goes on from there. */
	@Implementation
	protected synchronized byte[] seekVideoFrame(long time) {
		for (int i = 0; i < pbFrames.size(); i++)
			if (pbFrames.get(i).time >= time) {
				pbNext = i + 1;
				pbCurrent = pbFrames.get(i);
				return pbCurrent.data;
			}
		return null;
	}

	@Implementation
	protected long getPbCurrentTimeStamp() {
		Frame f = pbCurrent;
		return f == null ? 0 : f.time;
	}

	@Implementation
	protected int getVideoFramesize() {
		Frame f = pbCurrent;
		return f == null ? 0 : f.data.length;
	}

	@Implementation
	protected int getVideoCodecType() {
		Frame f = pbCurrent;
		return f == null ? 0 : f.codec;
	}
}
