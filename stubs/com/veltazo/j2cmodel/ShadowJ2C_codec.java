/*
 * Stand-in for the vendor's native library behind J2C_codec: the video codec and the recording file store of the old-protocol DVR path.
 * A Robolectric shadow (registered in src/test/resources/robolectric.properties); each native
 * method that the app calls has its @Implementation here.
 *
 * Frames of the old-protocol DVR (standin.OldDvr) arrive as the DVR's reply that AVRCSDK received:
 * a line "DATA <len> <ch> <number> <type> <width> <height> <loss> <time>" then the picture as
 * runs of (int count, B, G, R), rows top down; <time> is a FILETIME. getnVideoframe/getret take
 * such a reply in, ncLive decodes it to the 640x480 BGR picture the app puts behind
 * avsDefine.header. The file store keeps the received replies in <dir>/Download.dvr with a line
 * "<time> <offset> <size>" each in <dir>/Download.idx; readVideoFrame/seekVideoFrame read them
 * back in order or from a time, runPlayback decodes.
 */
package com.veltazo.j2cmodel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(J2C_codec.class)
public class ShadowJ2C_codec {

	static final int WIDTH = 640, HEIGHT = 480;
	/** How long readVideoFrame waits for the download to write the next frame. */
	static final long READ_WAIT_MS = 1000;

	@Implementation
	protected void nativeSetup() {

	}

	/** Decodes runs of (int count, B, G, R) in f[off, off+len) to BGR. */
	static byte[] decodeRuns(byte[] f, int off, int len) {
		ByteArrayOutputStream bgr = new ByteArrayOutputStream(WIDTH * HEIGHT * 3);
		for (int i = off; i + 7 <= off + len; i += 7) {
			int n = (f[i] & 0xff) << 24 | (f[i + 1] & 0xff) << 16 | (f[i + 2] & 0xff) << 8 | (f[i + 3] & 0xff);
			for (int k = 0; k < n; k++)
				bgr.write(f, i + 4, 3);
		}
		return bgr.toByteArray();
	}

	// ---- E/P-series playback (stand-in NVR, standin.Nvr): codec 1 = runs of (int count, B, G, R),
	// decoded to the 640x480 BGR picture the app puts behind avsDefine.header. Sets the status
	// and reset flag that getnVideoStatus and getbResetCodec report.

	private int nVideoStatus;
	private boolean bResetCodec = true;

	@Implementation
	protected synchronized byte[] getVideoDecodeData(byte[] frame, int len, int codec, boolean reset, int effect) {
		byte[] bgr = codec == 1 ? decodeRuns(frame, 0, Math.min(len, frame.length)) : new byte[0];
		nVideoStatus = bgr.length == WIDTH * HEIGHT * 3 ? 1 : 4;
		bResetCodec = nVideoStatus != 1;
		return bgr;
	}

	@Implementation
	protected synchronized int getnVideoStatus() {
		return nVideoStatus;
	}

	@Implementation
	protected synchronized boolean getbResetCodec() {
		return bResetCodec;
	}

	// ---- old-protocol DVR frames (AVRCSDK.ReadView, Read_PDAView, ReadFile, SeekFile)

	/** One DVR frame reply, parsed. */
	static class Frame {
		byte[] data;
		int len, payload, type, width, height, number, loss;
		long time;

		/** null unless data[0, len) is a "DATA" reply. */
		static Frame parse(byte[] data, int len) {
			int nl = 0;
			while (nl < len && data[nl] != '\n')
				nl++;
			String[] t = new String(data, 0, nl, StandardCharsets.ISO_8859_1).split(" ");
			if (nl == len || !t[0].equals("DATA") || t.length < 9)
				return null;
			Frame f = new Frame();
			f.data = data;
			f.len = len;
			f.payload = nl + 1;
			f.number = Integer.parseInt(t[3]);
			f.type = Integer.parseInt(t[4]);
			f.width = Integer.parseInt(t[5]);
			f.height = Integer.parseInt(t[6]);
			f.loss = Integer.parseInt(t[7]);
			f.time = Long.parseLong(t[8]);
			return f;
		}

		byte[] decode() {
			return decodeRuns(data, payload, len - payload);
		}
	}

	private Frame live;
	private boolean liveWritten = true;

	/** Takes in a frame reply of the viewer stream or of a recording; its length, or 0. */
	@Implementation
	protected synchronized int getnVideoframe(byte[] buffer, int len) {
		Frame f = Frame.parse(buffer, len);
		if (f == null)
			return 0;
		f.data = java.util.Arrays.copyOf(buffer, len);
		live = f;
		liveWritten = false;
		return len;
	}

	/** The same for the PDA stream, whose replies have the same form. */
	@Implementation
	protected synchronized int getret(byte[] buffer, int len) {
		return getnVideoframe(buffer, len);
	}

	@Implementation
	protected synchronized byte[] ncLive(boolean resetCodec, int CDeffect) {
		return decoded(live);
	}

	/** Decodes f and sets the status (1 a picture, 4 not decodable) and the reset flag. */
	private byte[] decoded(Frame f) {
		byte[] bgr = f == null ? new byte[0] : f.decode();
		nVideoStatus = bgr.length == WIDTH * HEIGHT * 3 ? 1 : 4;
		bResetCodec = nVideoStatus != 1;
		return bgr;
	}

	@Implementation
	protected synchronized int getFrameType() {
		return live == null ? 0 : live.type;
	}

	@Implementation
	protected synchronized int getFrameWidth() {
		return live == null ? 0 : live.width;
	}

	@Implementation
	protected synchronized int getFrameHeight() {
		return live == null ? 0 : live.height;
	}

	@Implementation
	protected synchronized int getFramelastnumber() {
		return live == null ? 0 : live.number;
	}

	@Implementation
	protected synchronized int getEventVideoLoss() {
		return live == null ? 0 : live.loss;
	}

	/** Time of the last frame taken in. */
	@Implementation
	protected synchronized long getRecordTime() {
		return live == null ? 0 : live.time;
	}

	@Implementation
	protected synchronized void closeconnect() {
		live = null;
		liveWritten = true;
		bResetCodec = true;
	}

	// ---- the file store of the downloaded recording

	private RandomAccessFile dvr;
	private Writer idx;
	/** Per stored frame: time, offset, size. */
	private final List<long[]> index = new ArrayList<>();
	private int next;
	private Frame pb;

	@Implementation
	protected synchronized void openFile(String path) {
		closeFile();
		File d = new File(path);
		d.mkdirs();
		File f = new File(d, "Download.dvr");
		f.delete();
		try {
			dvr = new RandomAccessFile(f, "rw");
			idx = new FileWriter(new File(d, "Download.idx"));
		} catch (IOException e) {
			dvr = null;
		}
		index.clear();
		next = 0;
		pb = null;
	}

	/** Stores the frame taken in last, once; its size, or 0. */
	@Implementation
	protected synchronized int writeVideoFrame() {
		if (dvr == null || live == null || liveWritten)
			return 0;
		long off;
		try {
			off = dvr.length();
			dvr.seek(off);
			dvr.write(live.data, 0, live.len);
			idx.write(live.time + " " + off + " " + live.len + "\n");
			idx.flush();
		} catch (IOException e) {
			return 0;
		}
		index.add(new long[] { live.time, off, live.len });
		liveWritten = true;
		notifyAll();
		return live.len;
	}

	/** Reads the next stored frame (waiting a little for the download); its size, or 0. */
	@Implementation
	protected synchronized int readVideoFrame() {
		long until = System.currentTimeMillis() + READ_WAIT_MS;
		try {
			while (dvr != null && next >= index.size() && System.currentTimeMillis() < until)
				wait(50);
		} catch (InterruptedException e) {
			return 0;
		}
		return read();
	}

	/** Reads the first stored frame at or after time; its size, or 0. */
	@Implementation
	protected synchronized long seekVideoFrame(long time) {
		next = 0;
		while (next < index.size() && index.get(next)[0] < time)
			next++;
		return read();
	}

	private int read() {
		if (dvr == null || next >= index.size())
			return 0;
		long[] e = index.get(next++);
		byte[] b = new byte[(int) e[2]];
		try {
			dvr.seek(e[1]);
			dvr.readFully(b);
		} catch (IOException x) {
			return 0;
		}
		pb = Frame.parse(b, b.length);
		return b.length;
	}

	@Implementation
	protected synchronized byte[] runPlayback(boolean resetCodec, int CDeffect) {
		return decoded(pb);
	}

	@Implementation
	protected synchronized int PBgetFrameType() {
		return pb == null ? 0 : pb.type;
	}

	@Implementation
	protected synchronized int PBgetFrameWidth() {
		return pb == null ? 0 : pb.width;
	}

	@Implementation
	protected synchronized int PBgetFrameHeight() {
		return pb == null ? 0 : pb.height;
	}

	@Implementation
	protected synchronized int PBgetEventVideoLoss() {
		return pb == null ? 0 : pb.loss;
	}

	/** Time of the frame read last. */
	@Implementation
	protected synchronized long getCurRecordTime() {
		return pb == null ? 0 : pb.time;
	}

	@Implementation
	protected synchronized void closeFile() {
		if (dvr != null) {
			try {
				dvr.close();
				idx.close();
			} catch (IOException e) {
				// the store is dropped either way
			}
			dvr = null;
			idx = null;
		}
		index.clear();
		notifyAll();
	}
}
