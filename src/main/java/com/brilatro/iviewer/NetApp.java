/*
 * Runs the client side of a challenge-response login to a recorder over a TCPTools socket.
 * SendAuth sends the command tagged CLIENT_AUTH and keeps the reply text up to its first NUL in
 * crypstring. AuthRequest or AuthRequest_GetConfig then hashes username:crypstring:password with
 * CrypMD5, sends the hex digest as CLIENT_AUTH_SENDCODE and stores the reply in g_result. Because
 * crypstring and g_result are shared instance state, SendAuth must succeed on the same object
 * before a code is sent, and callers read g_result afterwards. CheckServerAuth probes for the new
 * protocol and also leaves its reply in g_result.
 */
package com.brilatro.iviewer;

import android.os.Message;

import com.veltazo.j2cmodel.Md5;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

public class NetApp implements TCPTools_h,avsDefine
{

	String g_result;
	String crypstring = null;
	Md5 md5;
	/**
	 * MD5 Encrytion.	
	 * 
	 * @param 	AuthString       	MD5 Source
	 * 			CrypCode			Unused.
	 * 
	 * @return 	String          	MD5 Encrypted Result. 
	 *		  							  
	*/
	public String CrypMD5(String AuthString, String CrypCode)
	{
		int i;
		// Stays all zeros unless the hash call returns exactly 16 bytes.
		byte[] b_digest = new byte[16];
		byte[] digasc = new byte[32];
		String digest = new String(b_digest);
		byte[] hextab={'a','b','c','d','e','f','0','1','2','3','4','5','6','7','8','9'}; 	
		if(crypstring != "")
		{
			md5 = new Md5();
			byte[] hash = md5.md5(AuthString,AuthString.length(),digest);
			if(hash.length == 16)
				b_digest = hash;
			byte tmp;
			// Swaps the two 8-byte halves, so bytes 8 to 15 come first in the output.
			for(i=0;i<8;i++)
			{
				tmp = b_digest[i+8];
				b_digest[i+8] = b_digest[i];
				b_digest[i]   = tmp;
			}		

			int[] unsignedDigest = new int[16];
			for(i=0;i<16;i++)
			{
				// Java bytes are signed; adding 256 maps -1 to 255 and -128 to 128, so the shifts
				// below always index hextab with 0 to 15.
				if(b_digest[i]<0)
					unsignedDigest[i] = b_digest[i] + 256;
				else
					unsignedDigest[i] = b_digest[i];
			}
			
			for(i=0;i<16;i++)
			{
				// Each byte yields two characters, high nibble first: 90 gives hextab[5] then
				// hextab[10], for 32 characters in all.
				digasc[i*2]   = hextab[unsignedDigest[i]>>4];
				digasc[i*2+1] = hextab[(unsignedDigest[i])&0x000F];
			}
			
			return new String(digasc);
		}
		else
			return "false";
	}

	/**
	 * Authentication function	
	 * 
	 * @param 	tcptool        	Socket information of device  
	 * 			Cmd				Command to server.
	 * 			len				Response length.
	 * 			username		UserName for NVR/DVR
	 * 			password		Password for NVR/DVR
	 * @return 	int          	Success or fail 
	*/
	
	public int AuthRequest(TCPTools tcptool,String Cmd,int len,String username , String password) throws IOException
    {
		Socket s;
	    int ret,clen;
	    String command;			    
	    String CrypCode = null;
	    String AuthString;
	    byte[]	b_result = new byte[len];
	    
	    int sa = SendAuth(tcptool,Cmd);
	    if(sa == -1)
	    	return -1;
	    else if(sa == AVSERR_SERVER_NO_SUPPORT)
	    	return AVSERR_SERVER_NO_SUPPORT;
	    else
	    {    
	    	AuthString = new StringBuilder().append(username).append(":").append(crypstring).append(":").append(password).toString();
	    	CrypCode = CrypMD5(AuthString,CrypCode);
    		AuthString = null;
    		command = "CLIENT_AUTH_SENDCODE " + CrypCode;
    		clen = command.length();
    	    tcptool.sendData(command,clen);
			Message tsp = tcptool.getSocket();
			s = (Socket) tsp.obj;
			// A single read takes whatever has arrived, up to len bytes; a shorter reply is not
			// waited for.
			if(tcptool.hasBytesAvailable())
			{
				DataInputStream recv = new DataInputStream(s.getInputStream());		
				ret = recv.read(b_result,0,len);
				if(ret == 0 || ret == -1)
				{				    
					return -1;
				}
				else 
				{
					// new String(b_result) covers the whole len-byte buffer, so unfilled bytes
					// stay as NUL characters ahead of the added terminator.
					g_result = new StringBuilder().append(new String(b_result)).append('\0').toString();				
					return 0;
				}
			}
			else
				return -1;
	    }
    }

	public int AuthRequest_GetConfig(TCPTools tcptool, String Cmd,int len,String username , String password) throws IOException
    {
		Socket s;
	    int ret,clen;
	    String command;			    
	    String CrypCode = null;
	    String AuthString;
	    byte[]	b_result = new byte[len];
		int rlen = 0;
	    
	    int sa = SendAuth(tcptool,Cmd);
	    if(sa == -1)
	    	return -1;
		
	    AuthString = new StringBuilder().append(username).append(":").append(crypstring).append(":").append(password).toString();
	    CrypCode = CrypMD5(AuthString,CrypCode);
	    CrypCode = CrypMD5(AuthString,CrypCode);
		AuthString = null;
		command = "CLIENT_AUTH_SENDCODE " + CrypCode;
		clen = command.length();
	    tcptool.sendData(command,clen);
		
		Message tsp = tcptool.getSocket();
		s = (Socket)tsp.obj;
		// Read until the whole response of len bytes has arrived
		while(true) 
		{
			// Each pass needs bytes reported available; if none are, the call fails even after a
			// partial read, such as 60 of 100 bytes.
			if(tcptool.hasBytesAvailable())
			{
				DataInputStream recv = new DataInputStream(s.getInputStream());
				// Reads into the unfilled tail: with len 100, a 60-byte read makes the next pass
				// ask for 40 bytes at offset 60.
				ret = recv.read(b_result,rlen,len-rlen);
				if(ret == 0 || ret == -1)
					return -1;
				else
					rlen += ret;
			}
			else 
			{
				return -1;
			}
			if(rlen >= len)
				break;
		}
		g_result = new StringBuilder().append(new String(b_result)).append('\0').toString();
		return 0;
    }

	
	/**
	 * Send client authentication to server	
	 * 
	 * @param 	tcptool       	Socket information of device 
	 * 			Cmd				Command to server.
	 * 
	 * @return 	int          	Success or fail 
	*/
	public int SendAuth(TCPTools tcptool,String Cmd) throws IOException
	{	
		Socket s;
		int ret;
		byte[] b_result = new byte[256];
		
		Message sp = tcptool.getSocket();
        s = (Socket)sp.obj;
        // Only the text before Cmd's first NUL is kept, so GETCONFIG followed by a NUL becomes
        // GETCONFIG CLIENT_AUTH.
        String command = (Cmd.split("\0")[0].concat(" CLIENT_AUTH"));
	    if(-1 != command.indexOf("GET_VIDEO_OPEN"))
	    {
	    	// Pads the tagged command with NULs and cuts it to 64 characters, then adds characters
	    	// 64 to 95 of Cmd to form a fixed 96-character block; Cmd must hold at least 96
	    	// characters or substring throws.
	    	command = (command + new String(new char[64])).substring(0, 64) + Cmd.substring(64, 96);
	    	tcptool.sendData(command,96);
	    }
	    else
	    	tcptool.sendData(command,command.length());
		if(tcptool.hasBytesAvailable())
		{
			DataInputStream recv = new DataInputStream(s.getInputStream());
			ret = recv.read(b_result,0,256);
			if(ret == 0 || ret == -1)
				return -1;
			else
			{
				String result = new String(b_result);
				String[] token = result.split("[\0]");
				// An INVALID reply to an audio request is reported as unsupported instead of being
				// stored as the challenge.
				if((-1 != Cmd.indexOf("OPEN_AUDIO_FRAME")) && ((-1 != result.indexOf("INVALID"))))
					return AVSERR_SERVER_NO_SUPPORT;
				else
				{
					// Everything before the first NUL in the reply becomes the challenge for the
					// next hash.
					crypstring = token[0];
					return 0;
				}
			}
		}
		else 
			return -1;
	}

	/**
	 * Open socket open	
	 * 
	 * @param 	tcptool       	Socket information of device  
	 * 			serverIP		Ip address of NVR/DVR
	 * 			serverPort		Port number of NVR/DVR
	 * 
	 * @return 	boolean        	Success or fail
	*/
	public boolean OpenSocket(TCPTools tcptool, String serverIP, int serverPort )  throws IOException
	{
		// The short-circuit means connect is not tried when openSocket fails; either failure
		// closes the socket before returning.
		if(!tcptool.openSocket() || !tcptool.connect(serverIP,serverPort))
		{
			tcptool.closeSocket();
			return false;
		}
		return true;
	}

	/**
	 * Determine whether authentication is possible using new protocol.	
	 * 
	 * @param 	tcptool       	Socket information of device  
	 * 
	 * @return 	int          	Success or fail 
	*/
	public int CheckServerAuth(TCPTools tcptool) throws IOException
	{
		Socket s;
		int ret;
		byte[] b_result = new byte[256];
		String command = "NEW_AUTH_PROTOCOL";

		tcptool.sendData(command,command.length());
		Message tsp = tcptool.getSocket();
		s = (Socket) tsp.obj;
		// When arg1 is -1, nothing is read and 0 is returned, leaving g_result as it was.
		if(tsp.arg1 != -1)
		{
			if(tcptool.hasBytesAvailable())
			{
				DataInputStream recv = new DataInputStream(s.getInputStream());		
				ret = recv.read(b_result,0,256);
				if(ret == 0 || ret == -1)
				{
					return -1;
				}
				else
					g_result = new StringBuilder().append(new String(b_result)).append('\0').toString();	
			}
			else
				return -1;
		}
		return 0;
	}
}
