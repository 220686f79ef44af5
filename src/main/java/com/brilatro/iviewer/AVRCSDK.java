package com.brilatro.iviewer;

import com.veltazo.j2cmodel.J2C_codec;
import com.veltazo.model.SYSTEMTIME;

import java.io.IOException;

public class AVRCSDK implements avsDefine, TCPTools_h
{
	int nNumOfChannel;
	long g_ulPermittedCamera;
	long ulPtz;
	int pSpeed;
	long ftDownloadBeginTime;
	long ftDownloadEndTime;

	public int Open_PDAViewer(TCPTools tcptool, String ip, int port, String id, String pw) throws IOException
	{
		return AVSNET_MSG_CONNECTED_FAILED;
	}

	public int OpenViewer(TCPTools tcptool, String ip, int port, String id, String pw) throws IOException
	{
		return AVSNET_MSG_CONNECTED_FAILED;
	}

	public int GetDVRNumOfChannel(TCPTools tcptool, String ip, int port) throws IOException
	{
		return AVSNET_MSG_CONNECTED_FAILED;
	}

	public int ReadView(TCPTools tcptool, int cam, int lastNumber, int level, boolean key, boolean b, J2C_codec j2c) throws IOException
	{
		return -1;
	}

	public int Read_PDAView(TCPTools tcptool, int cam, int lastNumber, int level, boolean key, boolean b, J2C_codec j2c) throws IOException
	{
		return -1;
	}

	public boolean PTZConnect(TCPTools tcptool, String ip, int port, short ch) throws IOException
	{
		return false;
	}

	public void PTZCommand(TCPTools tcptool, avsDefine.PTZ_Command cmd) throws IOException
	{
	}

	public void PTZCommand_SetSpeed(TCPTools tcptool, short speed) throws IOException
	{
	}

	public void PTZCommand_Preset(TCPTools tcptool, short preset) throws IOException
	{
	}

	public boolean OpenIO(TCPTools tcptool, String ip, int port) throws IOException
	{
		return false;
	}

	public boolean GetIO(TCPTools tcptool, avsDefine.DVR_IO io) throws IOException
	{
		return false;
	}

	public boolean SetIO(TCPTools tcptool, int type, int relay, int status) throws IOException
	{
		return false;
	}

	public void CloseIO(TCPTools tcptool) throws IOException
	{
		tcptool.closeSocket();
	}

	public long SystemTimeToFileTime(SYSTEMTIME st)
	{
		return 0;
	}

	public void FileTimeToSystemTime(long ft, SYSTEMTIME st)
	{
	}

	public long AddFileTime(long ft, int ms)
	{
		return ft + ms;
	}

	public int CompareFileTime(long a, long b)
	{
		return a < b ? -1 : (a > b ? 1 : 0);
	}

	public int GetTimeOffset(long from, long to)
	{
		return (int) (to - from);
	}

	public int OpenFile(TCPTools tcptool, String ip, int port, String id, String pw, int ch, SYSTEMTIME st) throws IOException
	{
		return AVSNET_MSG_NO_PLAYBACK;
	}

	public int ReadFile(TCPTools tcptool, J2C_codec j2c) throws IOException
	{
		return -1;
	}

	public int SeekFile(TCPTools tcptool, int ms, J2C_codec j2c) throws IOException
	{
		return -1;
	}
}
