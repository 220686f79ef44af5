/*
 * Wraps NetApp into recorder operations that choose between the new-protocol challenge login and a
 * plain command exchange. NAPCheckServerAuth opens a short probe connection, replaces hAvsNetAPI
 * with a fresh NetApp and leaves the probe reply in its g_result. The open operations then connect
 * the caller's TCPTools and check that reply for OK. With OK they send the command through
 * NAPClientAuth; otherwise they write it raw and keep up to 128 reply bytes in the same g_result,
 * which callers read after a 0 return.
 */
package com.brilatro.iviewer;

import android.os.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class NetworkAPI implements avsDefine,TCPTools_h
{
		// network variables
		NetApp hAvsNetAPI = null;

		public	NetApp	NAPCreateObj()
		{
			return new NetApp();
		}
		
		public int NAPClientAuth(TCPTools hTCP, String UserName, String Password,String Cmd,String result, int len) throws IOException
		{
			int res;
		    
			// hAvsNetAPI is set only by NAPCheckServerAuth, so authentication fails until a probe
			// has run.
			if(hAvsNetAPI == null)
					return AVSERR_AUTH_FAILED;
		    
			NetApp AvsNetAPI = hAvsNetAPI;
			TCPTools tcptool = hTCP;
			      
			// GETCONFIG replies are read until len bytes arrive; every other command takes a
			// single read.
			if(-1 != Cmd.indexOf("GETCONFIG"))
				res = AvsNetAPI.AuthRequest_GetConfig(tcptool, Cmd, len, UserName, Password);
			else
			    res = AvsNetAPI.AuthRequest(tcptool,Cmd,len,UserName,Password);
			    
			// Both failure codes collapse to -1, while other non-zero codes such as
			// AVSERR_SERVER_NO_SUPPORT pass through unchanged.
			if(res == -1)
			{
				return -1;
			}
			else if(res == AVSERR_AUTH_FAILED)
			{
				return -1;
			}
			else if(res == 0)
			{
				return 0;
			}


			return res;
				
		}
		
		public int NAPCheckServerAuth(String ServerIP,int ServerPort) throws IOException
		{
			int res;
			// Each probe discards the previous NetApp, including its challenge and stored reply.
			hAvsNetAPI = new NetApp();
			TCPTools tcptool = new TCPTools();
			
			if(!hAvsNetAPI.OpenSocket(tcptool, ServerIP,ServerPort))
			{
				tcptool.closeSocket();
				return AVSERR_SOCKET_FAILED;
			}
			res = hAvsNetAPI.CheckServerAuth(tcptool);
			// The probe connection is always closed; only its result code and the reply stored in
			// hAvsNetAPI outlive it.
			tcptool.closeSocket();
			return res;
		}
		
		public int NAPGetVideoOpen(TCPTools hTCP, String ip,int port,String userid,String pass,String Cmd, String result,int len)	throws IOException 
		{
			String command = "0";
			int ret;
			// The challenge login with the command 0 runs on hTCP before this method opens a
			// connection, and any non-zero result ends the call.
			ret = NAPClientAuth(hTCP,userid,pass,command,result,len);
			if(ret != 0)
				return -1;
			NetApp netApp = NAPCreateObj();
			TCPTools tcptool = hTCP;
			
			if(!netApp.OpenSocket(tcptool, ip, port))
			{
				tcptool.closeSocket();
				return AVSERR_SOCKET_FAILED;
			}
			// At this point g_result holds the reply from that first login.
			if (-1 != this.hAvsNetAPI.g_result.indexOf("OK"))
			{
				command = Cmd;
				// Keeps the first 96 characters of Cmd and appends a NUL; Cmd must have at least
				// 96 characters.
				command = command.substring(0, 64) + Cmd.substring(64, 96);
				command = new StringBuilder().append(command).append('\0').toString();
				ret = NAPClientAuth(tcptool,userid,pass,command,result,len);
			}
			else
			{
				byte [] b_result = new byte[128];
				Message tsp = tcptool.getSocket();
		        Socket s = (Socket)tsp.obj;
		        DataOutputStream send = new DataOutputStream(s.getOutputStream());
		        DataInputStream recv = new DataInputStream(s.getInputStream());
		        // Writes Cmd.length() bytes of the encoded command, then does at most one read of
		        // up to 128 bytes, and only when bytes are reported available.
		        send.write(Cmd.getBytes(),0,Cmd.length());
		        if(tcptool.hasBytesAvailable())
		        {
		        	ret = recv.read(b_result);
		        }
		        else
		        	ret = -1;
		        if( ret == -1 || ret == 0) 
		        {
		        	// A failed or empty read closes the connection before -1 is returned.
		        	tcptool.closeSocket();
		        	return -1;
		        }
		        else
		        {
		        	this.hAvsNetAPI.g_result = new StringBuilder().append(new String(b_result)).append('\0').toString();
		    		
		    	}
				return 0;
		    
			}
			return ret;
		}
		
		public int NAPGetVideoStart(TCPTools hTCP, String ip,int port,String userid,String pass,String Cmd, int len) throws IOException
		{
			int ret;
			ret = NAPCheckServerAuth(ip,port);
			// The probe returns only 0, -1 or AVSERR_SOCKET_FAILED, so any failure ends here with
			// -1.
			if(ret == AVSERR_SOCKET_FAILED || ret == -1)
				return -1;
			
			if(!hAvsNetAPI.OpenSocket(hTCP, ip, port))
			{
				hTCP.closeSocket();
				return AVSERR_SOCKET_FAILED;
			}
			
			if(-1 != hAvsNetAPI.g_result.indexOf("OK"))
			{
				
				String command = Cmd;
				
				command = new StringBuilder().append(command).append('\0').toString();
				ret = NAPClientAuth(hTCP,userid,pass,command,hAvsNetAPI.g_result,len);
			}
			else
			{
				byte [] b_result = new byte[128];
				Message tsp = hTCP.getSocket();
		        Socket s = (Socket)tsp.obj;
		        DataOutputStream send = new DataOutputStream(s.getOutputStream());
		        DataInputStream recv = new DataInputStream(s.getInputStream());
		        send.write(Cmd.getBytes(),0,Cmd.length());
		        if(hTCP.hasBytesAvailable())
		        	ret = recv.read(b_result);
		        else
		        	ret = -1;
		        if( ret == -1 || ret == 0) 
		        {
		        	hTCP.closeSocket();
		        	return -1;
		        }
		        else
		        {
		        	hAvsNetAPI.g_result = new StringBuilder().append(new String(b_result)).append('\0').toString();
		    		
		    	}
				return 0;
		    
			}
			return ret;
		}
		
	int NAPOpenFile(TCPTools hTCP,String ip, int port, String userid, String pass, String Cmd, String result, int len) throws IOException, InterruptedException
	{
		int ret,i;
		ret = NAPCheckServerAuth(ip,port);
		
		// g_result is null whenever the probe stored no reply, for instance when its socket could
		// not open, so -1 is returned before ret is looked at.
		if(hAvsNetAPI.g_result == null)
			return -1;
		else if(-1 == hAvsNetAPI.g_result.indexOf("OK"))
		{
			for( i=0;i<1000000;i++);
		}
		
		if(ret == AVSERR_SOCKET_FAILED || ret == -1)
			return -1;
		
		if(!hAvsNetAPI.OpenSocket(hTCP, ip, port))
		{
			hTCP.closeSocket();
			return AVSERR_SOCKET_FAILED;
		}
		
		if(-1 != hAvsNetAPI.g_result.indexOf("OK"))
		{
			int ch_id,year,month,day,hour;
			
			// Cmd must hold a command name and five numeric fields separated by spaces or NULs;
			// fewer tokens or non-numeric text throws.
			String[] token = Cmd.split("[ \0]");
			String command = token[0];
			ch_id = Integer.valueOf(token[1]);
			year = Integer.valueOf(token[2]);
			month = Integer.valueOf(token[3]);
			day = Integer.valueOf(token[4]);		
			hour = Integer.valueOf(token[5]);	
			
			// Fields are re-emitted through Integer, so a field written 05 is sent as 5; BACKUP is
			// appended only when Cmd contains it, and a NUL ends the command.
			if(-1 != Cmd.indexOf("BACKUP"))
				command = new StringBuilder().append(command).append(" ").append(ch_id).append(" ").append(year).append(" ").append(month).append(" ").append(day).append(" ").append(hour).append(" BACKUP").append('\0').toString();
			else
				command = new StringBuilder().append(command).append(" ").append(ch_id).append(" ").append(year).append(" ").append(month).append(" ").append(day).append(" ").append(hour).append('\0').toString();
			ret = NAPClientAuth(hTCP,userid,pass,command,hAvsNetAPI.g_result,len);
		}
		else
		{
			byte [] b_result = new byte[128];
			Message tsp = hTCP.getSocket();
	        Socket s = (Socket)tsp.obj;
	        DataOutputStream send = new DataOutputStream(s.getOutputStream());
	        DataInputStream recv = new DataInputStream(s.getInputStream());
	        send.write(Cmd.getBytes(),0,Cmd.length());
	        if(hTCP.hasBytesAvailable())
	        	ret = recv.read(b_result);
	        else
	        	ret = -1;
	        if( ret == -1 || ret == 0) 
	        {
	        	hTCP.closeSocket();
	        	return -1;
	        }
	        else
	        {
	        	hAvsNetAPI.g_result = new StringBuilder().append(new String(b_result)).append('\0').toString();
	    		
	    	}
			return 0;
	    
		}
		return ret;
	}


}
