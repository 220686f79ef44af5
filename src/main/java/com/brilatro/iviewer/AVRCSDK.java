/*
 * Speaks the old DVR text protocol over a TCPTools the caller supplies. A login through NetworkAPI
 * (OpenViewer, Open_PDAViewer or OpenFile) fills this object's fields from the parsed answer.
 * Later frame, PTZ and I/O requests reuse that same TCPTools through Request, which leaves each
 * reply in tcptool.myBuffer and returns its length. A reply must therefore be parsed or handed to
 * J2C_codec before the next request overwrites it. Calls follow their open: ReadView after a
 * viewer login, SeekFile and ReadFile after OpenFile, GetIO, SetIO and CloseIO after OpenIO, and
 * PTZ commands after PTZConnect.
 */
package com.brilatro.iviewer;

import android.os.Message;

import com.veltazo.j2cmodel.J2C_codec;
import com.veltazo.model.SYSTEMTIME;
import com.veltazo.model.TimeOperation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * Old-protocol DVR client.
 * 
 * Login (viewer and file): NetworkAPI checks NEW_AUTH_PROTOCOL on a short connection, then sends
 * "<Cmd> CLIENT_AUTH", gets the nonce and answers "CLIENT_AUTH_SENDCODE <md5>"; the DVR's answer
 * to <Cmd> comes back in g_result ("OK ..." or "Login Failed").
 * Requests after that go through TCPTools.sendDataBig ("NEMO <len>" header) and the replies
 * through receiveData ("OK <len> ..." or "DATA <len> <ch> <number> <type> <width> <height> <loss>
 * <time>\n<frame>", <len> counting the whole reply). "OK 0 " means no data.
 * Times are FILETIME: 100 ns units since 1601-01-01, the SYSTEMTIME fields taken as they are.
 */
public class AVRCSDK implements avsDefine, TCPTools_h
{
	/**
	 * Set only by GetDVRNumOfChannel; it stays 0 until that call succeeds.
	 */
	int nNumOfChannel;
	/**
	 * Camera masks from a viewer login, parsed as decimal numbers: an answer "OK 7 1" gives 7
	 * (mask 0x7) here and 1 in ulPtz.
	 */
	long g_ulPermittedCamera;
	long ulPtz;
	/**
	 * PTZ speed of the channel, taken from the third word of PTZConnect's reply.
	 */
	int pSpeed;
	/**
	 * FILETIME of the first and last frame of the recording OpenFile opened; SeekFile offsets
	 * count from the begin time.
	 */
	long ftDownloadBeginTime;
	long ftDownloadEndTime;

	static final String CMD_VIDEO_OPEN = "GET_VIDEO_OPEN";
	static final String CMD_PDA_VIDEO_START = "GET_PDA_VIDEO_START";
	static final String CMD_VIDEO_FRAME = "GET_VIDEO_FRAME";
	static final String CMD_PDA_VIDEO_FRAME = "GET_PDA_VIDEO_FRAME";
	static final String CMD_FILE_OPEN = "OPEN_FILE";
	static final String CMD_FILE_READ = "READ_FILE";
	static final String CMD_FILE_SEEK = "SEEK_FILE";
	static final String CMD_IO_OPEN = "OPEN_IO";
	static final String CMD_IO_GET = "GET_IO";
	static final String CMD_IO_SET = "SET_IO";
	static final String CMD_IO_CLOSE = "CLOSE_IO";

	/**
	 * Reply size handed to NetworkAPI; the login answer in g_result can carry NUL padding after
	 * its text, which is why the parsers cut at the first NUL.
	 */
	static final int AUTH_REPLY_LEN = 256;
	/** FILETIME of 1970-01-01, and FILETIME units in one millisecond. */
	static final long FILETIME_EPOCH = 116444736000000000L;
	static final long FILETIME_MS = 10000L;

	/**
	 * Opens the normal viewer stream: GET_VIDEO_OPEN is 96 bytes, the name in the first 64 and
	 * the wanted cameras (hex bit mask) in the last 32.
	 */
	public int OpenViewer(TCPTools tcptool, String ip, int port, String id, String pw) throws IOException
	{
		StringBuilder cmd = new StringBuilder(CMD_VIDEO_OPEN);
		// setLength pads with NUL chars: "GET_VIDEO_OPEN" (14 chars) gets 50 NULs to reach 64,
		// "FFFFFFFF" fills 64 to 71 with all 32 camera bits set, and 24 more NULs make 96.
		cmd.setLength(64);
		cmd.append("FFFFFFFF");
		cmd.setLength(96);
		return OpenStream(tcptool, ip, port, id, pw, cmd.toString());
	}

	/** Opens the PDA stream. */
	public int Open_PDAViewer(TCPTools tcptool, String ip, int port, String id, String pw) throws IOException
	{
		// The PDA start is the bare command word, with no padding or camera mask.
		return OpenStream(tcptool, ip, port, id, pw, CMD_PDA_VIDEO_START);
	}

	/** Logs in with Cmd on tcptool; the answer "OK <permitted> <ptz>" sets the camera masks. */
	int OpenStream(TCPTools tcptool, String ip, int port, String id, String pw, String Cmd) throws IOException
	{
		NetworkAPI api = new NetworkAPI();
		// Any nonzero result from the NetworkAPI exchange is reported as a failed connection; only
		// a completed exchange gets its answer parsed.
		if (api.NAPGetVideoStart(tcptool, ip, port, id, pw, Cmd, AUTH_REPLY_LEN) != 0)
			return AVSNET_MSG_CONNECTED_FAILED;
		// Keeps the text before the first NUL and splits it on single spaces, e.g. "OK 7 1\0\0..."
		// becomes {"OK", "7", "1"}.
		String[] token = api.hAvsNetAPI.g_result.split("\0")[0].split(" ");
		// Anything else, such as "Login Failed", counts as refused; an OK answer must carry both
		// masks, or the parse throws.
		if (!token[0].equals("OK"))
			return AVSNET_MSG_CONNECTED_UNAUTHORIZED;
		g_ulPermittedCamera = Long.parseLong(token[1]);
		ulPtz = Long.parseLong(token[2]);
		return AVSNET_MSG_CONNECTED_SUCCESS;
	}

	/** "GET_NCHANNEL" on its own connection, answered by one line "OK n". */
	public int GetDVRNumOfChannel(TCPTools tcptool, String ip, int port) throws IOException
	{
		// connect is tried only once openSocket has succeeded; either failure closes the socket so
		// tcptool can be used again.
		if (!tcptool.openSocket() || !tcptool.connect(ip, port)) {
			tcptool.closeSocket();
			return AVSNET_MSG_CONNECTED_FAILED;
		}
		String command = "GET_NCHANNEL";
		// sendData, not sendDataBig: this request goes without the NEMO header, and its reply is a
		// plain line read straight from the socket instead of through receiveData.
		tcptool.sendData(command, command.length());
		Message sock = tcptool.getSocket();
		Socket s = (Socket) sock.obj;
		String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
		// The connection serves this one question only, so it is closed before the answer is
		// checked.
		tcptool.closeSocket();
		// null means the peer closed without sending a line; any line not starting with OK is
		// taken as a device that does not speak this protocol.
		if (line == null || !line.startsWith("OK"))
			return AVSNET_MSG_NOT_AVERMEDIA_DVR;
		// The second word of the line, e.g. "OK 4" gives 4.
		nNumOfChannel = Integer.parseInt(line.split(" ")[1]);
		return AVSNET_MSG_CONNECTED_SUCCESS;
	}

	/**
	 * Asks for the next frame of camera cam after lastNumber and feeds it to the codec.
	 * Returns the codec's result (>0 a frame), 0 when there is no new frame, -1 when the link is
	 * lost.
	 */
	public int ReadView(TCPTools tcptool, int cam, int lastNumber, int level, boolean key, boolean b, J2C_codec j2c) throws IOException
	{
		// e.g. camera 1 after frame 0 at level 0 with key true sends "GET_VIDEO_FRAME 1 0 0 1".
		int len = Request(tcptool, CMD_VIDEO_FRAME + " " + cam + " " + lastNumber + " " + level + " " + (key ? 1 : 0));
		// 0 (no new frame) and -1 (link lost) go back to the caller without touching the codec.
		if (len <= 0)
			return len;
		return j2c.getnVideoframe(tcptool.myBuffer, len);
	}

	public int Read_PDAView(TCPTools tcptool, int cam, int lastNumber, int level, boolean key, boolean b, J2C_codec j2c) throws IOException
	{
		int len = Request(tcptool, CMD_PDA_VIDEO_FRAME + " " + cam + " " + lastNumber + " " + level + " " + (key ? 1 : 0));
		if (len <= 0)
			return len;
		// The PDA reply is decoded through getret instead of getnVideoframe.
		return j2c.getret(tcptool.myBuffer, len);
	}

	/**
	 * Sends one request and receives its reply into tcptool.myBuffer. Returns the reply length,
	 * 0 for no data, -1 when the link is lost.
	 */
	int Request(TCPTools tcptool, String command)
	{
		try {
			// A failed send gives the same -1 as a lost link, so callers need only check len <= 0.
			if (!tcptool.sendDataBig(command, command.length()))
				return kCFSocketError;
			return tcptool.receiveData();
		} catch (IOException e) {
			return kCFSocketError;
		}
	}

	/** Connects tcptool (opened by the caller) and opens PTZ of channel ch; pSpeed gets its speed. */
	public boolean PTZConnect(TCPTools tcptool, String ip, int port, short ch) throws IOException
	{
		// tcptool must already have been opened by the caller; only the connect happens here.
		if (!tcptool.connect(ip, port))
			return false;
		int len = Request(tcptool, COMMAND_PTZConnect + " " + ch);
		// A reply of length 0 or a lost link means PTZ is not open.
		if (len <= 0)
			return false;
		// trim drops trailing spaces and NULs; the words are "OK", the length and the speed, so
		// token[2] is the speed, e.g. 2.
		String[] token = new String(tcptool.myBuffer, 0, len).trim().split(" ");
		pSpeed = Integer.parseInt(token[2]);
		return true;
	}

	/** Sends a PTZ command; the DVR does not answer it. */
	public void PTZCommand(TCPTools tcptool, avsDefine.PTZ_Command cmd) throws IOException
	{
		String command;
		// Values without a case of their own, PTZ_Stop among them, send COMMAND_PTZSTOP.
		switch (cmd) {
		case PTZ_AutoPan:		command = COMMAND_PTZAutoPan;		break;
		case PTZ_StopPan:		command = COMMAND_PTZStopPan;		break;
		case PTZ_FocusIn:		command = COMMAND_PTZFocusIn;		break;
		case PTZ_FocusOut:		command = COMMAND_PTZFocusOut;		break;
		case PTZ_ZoomIn:		command = COMMAND_PTZZoomIn;		break;
		case PTZ_ZoomOut:		command = COMMAND_PTZZoomOut;		break;
		case PTZ_Up:			command = COMMAND_PTZUp;			break;
		case PTZ_Down:			command = COMMAND_PTZDown;			break;
		case PTZ_Left:			command = COMMAND_PTZLeft;			break;
		case PTZ_Right:			command = COMMAND_PTZRight;			break;
		case PTZ_UPPERRIGHT:	command = COMMAND_PTZUPPERRIGHT;	break;
		case PTZ_UPPERLEFT:		command = COMMAND_PTZUPPERLEFT;		break;
		case PTZ_LOWERRIGHT:	command = COMMAND_PTZLOWERRIGHT;	break;
		case PTZ_LOWERLEFT:		command = COMMAND_PTZLOWERLEFT;		break;
		case PTZ_Group:			command = COMMAND_PTZGroup;			break;
		case PTZ_Speed:			command = COMMAND_PTZSpeed;			break;
		case PTZ_Preset:		command = COMMAND_PTZPreset;		break;
		case PTZ_SetSpeed:		command = COMMAND_PTZSetSpeed;		break;
		case PTZ_SetPreset:		command = COMMAND_PTZSetPreset;		break;
		default:				command = COMMAND_PTZSTOP;			break;
		}
		// No reply is read, so nothing is left in myBuffer; sendDataBig's result is dropped.
		tcptool.sendDataBig(command, command.length());
	}

	public void PTZCommand_SetSpeed(TCPTools tcptool, short speed) throws IOException
	{
		// The value follows the command word, e.g. speed 3 sends COMMAND_PTZSetSpeed followed by "
		// 3", whereas PTZCommand with PTZ_SetSpeed sends the word alone.
		String command = COMMAND_PTZSetSpeed + " " + speed;
		tcptool.sendDataBig(command, command.length());
	}

	public void PTZCommand_Preset(TCPTools tcptool, short preset) throws IOException
	{
		String command = COMMAND_PTZPreset + " " + preset;
		tcptool.sendDataBig(command, command.length());
	}

	/** Connects tcptool (opened by the caller) to the DVR's I/O service. */
	public boolean OpenIO(TCPTools tcptool, String ip, int port) throws IOException
	{
		if (!tcptool.connect(ip, port))
			return false;
		// Any reply carrying data counts as open; its content is not parsed.
		return Request(tcptool, CMD_IO_OPEN) > 0;
	}

	/** "OK <len> <sensors> <relays> <4 sensor words> <4 relay words> <alarm>" fills io. */
	public boolean GetIO(TCPTools tcptool, avsDefine.DVR_IO io) throws IOException
	{
		int len = Request(tcptool, CMD_IO_GET);
		if (len <= 0)
			return false;
		// Needs 13 words: "OK", the length, the sensor and relay counts, sensors at 4 to 7, relays
		// at 8 to 11 and the alarm status at 12.
		String[] token = new String(tcptool.myBuffer, 0, len).trim().split(" ");
		io.NumSensor = Integer.parseInt(token[2]);
		io.NumRelay = Integer.parseInt(token[3]);
		for (int i = 0; i < 4; i++) {
			// Parsed as a long and then cast, so a word above the int range, such as 4294967295,
			// wraps into a negative int instead of failing the parse.
			io.Sensor[i] = (int) Long.parseLong(token[4 + i]);
			io.Relay[i] = (int) Long.parseLong(token[8 + i]);
		}
		io.AlarmStatus = Integer.parseInt(token[12]);
		return true;
	}

	/** Sets relay (1-based) to status (ALARM_HIGH or ALARM_LOW). */
	public boolean SetIO(TCPTools tcptool, int type, int relay, int status) throws IOException
	{
		// e.g. type 0, relay 2 and ALARM_HIGH send "SET_IO 0 2" followed by that status value; any
		// reply carrying data is success.
		return Request(tcptool, CMD_IO_SET + " " + type + " " + relay + " " + status) > 0;
	}

	public void CloseIO(TCPTools tcptool) throws IOException
	{
		// CLOSE_IO goes out without waiting for an answer, and then the socket is closed.
		tcptool.sendDataBig(CMD_IO_CLOSE, CMD_IO_CLOSE.length());
		tcptool.closeSocket();
	}

	public long SystemTimeToFileTime(SYSTEMTIME st)
	{
		// Seconds times 1000 times 10000 is seconds times 10,000,000 FILETIME units, plus the
		// epoch offset, so the result always falls on a whole second.
		return TimeOperation.SystemTimeToFileTimeforLinux(st) * 1000 * FILETIME_MS + FILETIME_EPOCH;
	}

	public void FileTimeToSystemTime(long ft, SYSTEMTIME st)
	{
		// The reverse path; the integer divisions drop any part of a second, e.g. a time 500 ms
		// after a whole second maps back to that second.
		TimeOperation.TimevalueToSystemTime((ft - FILETIME_EPOCH) / FILETIME_MS / 1000, st);
	}

	public long AddFileTime(long ft, int ms)
	{
		// FILETIME_MS is a long, so ms * FILETIME_MS is computed in long and cannot overflow int;
		// 500 ms adds 5,000,000 units.
		return ft + ms * FILETIME_MS;
	}

	public int CompareFileTime(long ft1, long ft2)
	{
		// Compares instead of subtracting, so values far apart cannot overflow the int result.
		return ft1 < ft2 ? -1 : (ft1 > ft2 ? 1 : 0);
	}

	/** Milliseconds from ftFrom to ftTo. */
	public int GetTimeOffset(long ftFrom, long ftTo)
	{
		// e.g. two minutes apart is 1,200,000,000 units, giving 120000; the difference must fit an
		// int of milliseconds (about 24.8 days), and it is negative when ftTo is earlier.
		return (int) ((ftTo - ftFrom) / FILETIME_MS);
	}

	/**
	 * Opens the recording of camera ch in the hour of st: "OK <begin> <end>" (times of its first
	 * and last frame) gives 1002, "NO_RECORD" 1012.
	 */
	public int OpenFile(TCPTools tcptool, String ip, int port, String id, String pw, int ch, SYSTEMTIME st) throws IOException
	{
		NetworkAPI api = new NetworkAPI();
		// Only the hour is sent, so any minute and second inside that hour open the same
		// recording, e.g. "OPEN_FILE 2 <year> <month> <day> 10".
		String Cmd = CMD_FILE_OPEN + " " + ch + " " + st.wYear + " " + st.wMonth + " " + st.wDay + " " + st.wHour;
		int ret;
		try {
			ret = api.NAPOpenFile(tcptool, ip, port, id, pw, Cmd, null, AUTH_REPLY_LEN);
		} catch (InterruptedException e) {
			return AVSNET_MSG_CONNECTED_FAILED;
		}
		if (ret != 0)
			return AVSNET_MSG_CONNECTED_FAILED;
		String[] token = api.hAvsNetAPI.g_result.split("\0")[0].split(" ");
		// NO_RECORD is checked first; any other answer that is not OK counts as a refused login.
		if (token[0].equals("NO_RECORD"))
			return AVSNET_MSG_NO_PLAYBACK;
		if (!token[0].equals("OK"))
			return AVSNET_MSG_CONNECTED_UNAUTHORIZED;
		// Both times arrive as decimal FILETIME values.
		ftDownloadBeginTime = Long.parseLong(token[1]);
		ftDownloadEndTime = Long.parseLong(token[2]);
		return AVSNET_MSG_CONNECTED_SUCCESS;
	}

	/** Reads the next frame of the open recording into the codec; 0 at its end, -1 link lost. */
	public int ReadFile(TCPTools tcptool, J2C_codec j2c) throws IOException
	{
		// READ_FILE carries no position: the DVR keeps the place in the recording, which SeekFile
		// sets.
		int len = Request(tcptool, CMD_FILE_READ);
		if (len <= 0)
			return len;
		return j2c.getnVideoframe(tcptool.myBuffer, len);
	}

	/** Moves to the first frame ms after the recording's begin and reads it into the codec. */
	public int SeekFile(TCPTools tcptool, int ms, J2C_codec j2c) throws IOException
	{
		// ms counts from ftDownloadBeginTime, e.g. GetTimeOffset(ftDownloadBeginTime, target).
		int len = Request(tcptool, CMD_FILE_SEEK + " " + ms);
		if (len <= 0)
			return len;
		return j2c.getnVideoframe(tcptool.myBuffer, len);
	}
}
