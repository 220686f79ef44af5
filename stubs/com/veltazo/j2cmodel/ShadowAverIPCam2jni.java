/*
 * Stand-in for the vendor's native library behind AverIPCam2jni: the IP camera SDK (login, streaming, decoding to a BMP, search reply parsing), talking to the stand-in device in stubs/standin.
 * A Robolectric shadow (registered in src/test/resources/robolectric.properties); each native
 * method that the app calls has its @Implementation here.
 * The camera protocol is the one stubs/standin/IpCam.java serves: a login, then 640x480 BGR frames.
 */
package com.veltazo.j2cmodel;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(AverIPCam2jni.class)
public class ShadowAverIPCam2jni {

	private static final int W = 640, H = 480, BMP_SIZE = 54 + W * H * 3;

	private volatile Socket session;
	private String rtspUrl;
	private volatile int status, frameSize;
	private final byte[] bmp = new byte[BMP_SIZE];

	@Implementation
	protected String nativeSetup() {
		return "";
	}

	/** Logs in to the camera at "ip:port"; each string is taken at its given length. >= 0 ok, -1 failed. */
	@Implementation
	protected int ipcam_init(String user, String password, String address, String type, String model, int nUser,
			int nPassword, int nAddress, int nType, int nModel, String rtspUrl) {
		closeSession();
		status = 0;
		this.rtspUrl = rtspUrl;
		String addr = address.substring(0, nAddress);
		int colon = addr.lastIndexOf(':');
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(addr.substring(0, colon), Integer.parseInt(addr.substring(colon + 1))), 5000);
			s.setSoTimeout(5000);
			OutputStream out = s.getOutputStream();
			out.write(("LOGIN " + user.substring(0, nUser) + " " + password.substring(0, nPassword) + "\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			String reply = readLine(s);
			if (reply == null || !reply.startsWith("OK")) {
				s.close();
				return -1;
			}
			s.setSoTimeout(0);
			session = s;
			return 0;
		} catch (IOException | RuntimeException e) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
			return -1;
		}
	}

	/** Streams until IPCam_Close: each frame becomes the display BMP and the app's getBuffer() is
	 *  called on this thread. 0 after a close, -32 when the camera drops the link, -1 with no session. */
	@Implementation
	protected int IPCam_Open() {
		Socket s = session;
		if (s == null)
			return -1;
		try {
			s.getOutputStream().write(("PLAY " + rtspUrl + "\n").getBytes(StandardCharsets.ISO_8859_1));
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] frame = new byte[W * H * 3];
			while (true) {
				int len = in.readInt();
				if (len != frame.length)
					return -32;
				in.readFully(frame);
				frameSize = 4 + len;
				synchronized (bmp) {
					writeBmp(frame);
				}
				status = 1;
				ReflectionHelpers.callStaticMethod(AverIPCam2jni.class, "getBuffer");
			}
		} catch (IOException e) {
			return s.isClosed() ? 0 : -32;
		}
	}

	@Implementation
	protected void IPCam_Close() {
		closeSession();
	}

	/** The app calls this to let the library call getBuffer() again; this library calls it for
	 *  every frame, so there is nothing to re-arm. */
	@Implementation
	protected void setbisIPCamCallback() {
	}

	@Implementation
	protected int decoderStatus() {
		return status;
	}

	@Implementation
	protected void getDisplayBuffer(byte[] buf) {
		synchronized (bmp) {
			System.arraycopy(bmp, 0, buf, 0, Math.min(buf.length, bmp.length));
		}
	}

	/** Bytes of the last frame received from the camera. */
	@Implementation
	protected int getDataSize() {
		return frameSize;
	}

	@Implementation
	protected String getModelName(byte[] buf, int len) {
		return field(buf, len, "Model");
	}

	@Implementation
	protected String getServerName(byte[] buf, int len) {
		return field(buf, len, "Name");
	}

	@Implementation
	protected int getPort(byte[] buf, int len) {
		String p = field(buf, len, "Port");
		try {
			return Integer.parseInt(p);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A search reply is "IPCam" and then KEY=value lines. */
	private static String field(byte[] buf, int len, String key) {
		String reply = new String(buf, 0, Math.min(len, buf.length), StandardCharsets.ISO_8859_1);
		for (String line : reply.split("\n"))
			if (line.startsWith(key + "="))
				return line.substring(key.length() + 1).trim();
		return "";
	}

	private void closeSession() {
		Socket s = session;
		session = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static String readLine(Socket s) throws IOException {
		StringBuilder b = new StringBuilder();
		int c;
		while ((c = s.getInputStream().read()) != -1 && c != '\n')
			b.append((char) c);
		return c == -1 && b.length() == 0 ? null : b.toString();
	}

	/** A bottom-up 24-bit BMP of the top-down BGR frame. */
	private void writeBmp(byte[] frame) {
		// "BM", then little-endian fields; planes 1 and 24 bits per pixel share one 4-byte slot
		bmp[0] = 'B';
		bmp[1] = 'M';
		putInt(2, BMP_SIZE);
		putInt(6, 0);
		putInt(10, 54);
		putInt(14, 40);
		putInt(18, W);
		putInt(22, H);
		putInt(26, 1 | 24 << 16);
		putInt(30, 0);
		putInt(34, W * H * 3);
		putInt(38, 2835);
		putInt(42, 2835);
		putInt(46, 0);
		putInt(50, 0);
		int row = W * 3;
		for (int y = 0; y < H; y++)
			System.arraycopy(frame, y * row, bmp, 54 + (H - 1 - y) * row, row);
	}

	private void putInt(int at, int v) {
		bmp[at] = (byte) v;
		bmp[at + 1] = (byte) (v >> 8);
		bmp[at + 2] = (byte) (v >> 16);
		bmp[at + 3] = (byte) (v >> 24);
	}
}
