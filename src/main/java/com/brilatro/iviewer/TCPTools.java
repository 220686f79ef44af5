/*
 * Wraps one java.net.Socket for a request and reply link: initWithStart clears it, openSocket
 * creates it, connect resolves the host and connects with a 10-second timeout, and the send and
 * read methods then reach it through the shared Message that getSocket fills. sendDataBig puts a
 * 16-character length header in front of the data. receiveData reads a 32-byte reply head and then
 * its announced length into a reusable 1,024,000-byte buffer. doHttpRequest sends an HTTP header
 * and body, then reads a fixed-size reply. connect stores the resolved address and port, which
 * makeHttpRequestHeader writes into the Host header, so connect must run before doHttpRequest.
 */
package com.brilatro.iviewer;

import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

/** TCP control command **/

public class TCPTools implements TCPTools_h, avsDefine{
    
    
	/**
	 *m_IP : IP string
	 *m_Port: connect Port
	 **/
	private String m_IP;
	private int m_Port;
	
	/**
	 * Holds the last header built by makeHttpRequestHeader; doHttpRequest sends it right after
	 * building it.
	 */
	private String m_buffCurr;
	/**
	 * Null until openSocket runs, and null again after closeSocket or a failed connect; the I/O
	 * methods reach it through getSocket.
	 */
	Socket m_sockRef;
	
	/**
	 *function getAddrFromIP: 將ip轉成網路位址
	 *parameter:ipAddress->ip string
	 * 
	 **/
	
	public String getAddrFromIP(String ipAddress) 
	{ 
		// Resolves a host name or literal to its numeric address text, and a dotted literal comes
		// back unchanged; on UnknownHostException the empty string is returned.
		String ipHost = ""; 
		try { 
			// network ip address 
			InetAddress myAddress = InetAddress.getByName(ipAddress); 
			ipHost = myAddress.getHostAddress(); 

		} catch (UnknownHostException e) { 
			e.printStackTrace(); 
		} 
		return ipHost; 
	}
	
	/**
	 *initWithStart
	 *ＴＣＰ初始化開啟的動作，將socket預設成null
	 **/
	public TCPTools initWithStart(){
		
		m_sockRef = null;
		
		return this;
	}
	/**
	 *openSocket:開啟一個ＴＣＰ　Socket
	 *parameter：none
	 *$return：true if a new socket was created
	 *
	 **/
	public boolean openSocket(){
		boolean result = false;
		
		// Creates a socket only when none exists, so a second call without closeSocket returns
		// false and keeps the existing, possibly connected, socket.
		if(m_sockRef == null)
		{
			m_sockRef = new Socket();
			if(m_sockRef !=null) result = true;
		}
		
		return result;
	}
	/**
	 *closeSocket
	 *將開啟的socket關閉
	 *
	 **/
	public void closeSocket() throws IOException
	{
		if(m_sockRef != null)
		{
			m_sockRef.close();
			// Clearing the reference lets openSocket create a fresh socket, since a closed Socket
			// cannot be connected again.
			m_sockRef = null;
		}
	}
	/**
	 *connect
	 *連線到ＴＣＰ
	 **/
	public boolean connect(String ip,int port) throws IOException
	{
		boolean result = false;
		
		m_IP = getAddrFromIP(ip);
		m_Port = port;
		
		SocketAddress address = new InetSocketAddress(m_IP,m_Port);
		
		try{
			// openSocket must have run first, because m_sockRef is dereferenced here; the connect
			// timeout is 10000 ms.
			m_sockRef.connect(address, 10000);
			
			result = true;
		}catch(IOException e)
		{
			// On failure the socket is closed and cleared, so the caller must call openSocket
			// again before retrying.
			closeSocket();
			result = false ;
		}
		
		
		return result;
	}
	
	/**
	 *getSocket
	 **/
	
	Message socketMessage = new Message();
	
	public Message getSocket()
	{
		
		// The same Message instance is returned by every call; arg1 is 0 when a socket exists and
		// INVALID_SOCKET otherwise, and callers test arg1 rather than obj.
		if(m_sockRef !=null)
		{
			//native handle to the Socket
			socketMessage.obj = m_sockRef;
			socketMessage.arg1 = 0;
			return socketMessage;
		}
		socketMessage.arg1 = INVALID_SOCKET;
		return socketMessage;
	}
	
	/**canAcceptBytes 
	 * 
	 * 
	 * return : true if the socket is usable
	 * */
	
	public boolean canAcceptBytes()
	{
		boolean result = true;
		
		// Only checks that a socket reference exists; nothing is probed, so a created but
		// unconnected socket still yields true.
		if(m_sockRef == null){
			Log.d("Error - ","Could not get CFSocketNativeHandle from CFSocketRef");
			result = false;
		}else{
			Message theNativeSocket = getSocket();
			
			if(theNativeSocket.arg1 == INVALID_SOCKET)
			{
				Log.d("Error - ","Could not get CFSocketNativeHandle from CFSocketRef");
				return false;
			}
		}
		
		return result;
	}
	
	/**
	 * hasBytesAvailable
	 * return: true if the socket is usable
	 **/
	public boolean hasBytesAvailable()
	{
		boolean theResult = true ;
		
		// Like canAcceptBytes, this only tests that a socket reference exists and does not query
		// the stream for pending bytes.
		if(m_sockRef ==null){
			Log.d("Error - "
					,"Could not get SocketNativeHandle from SocketRef");
			theResult = false ;
		}else{
			Message theNativeSocket = getSocket();
			
			if(theNativeSocket.arg1 == INVALID_SOCKET)
			{
				Log.d("Error - "
						,"Could not get SocketNativeHandle from SocketRef");
			
				theResult = false ;
			}
		}
		
		return theResult;
	}
	
	/**
	 *sendData
	 *parameter : buffer(傳出的BUFFER),sentLen(資料長度)
	 * 
	 **/
	public boolean sendData(String buffer,int sentLen)throws IOException
	{
		
		boolean theResult = false ;
		int sent = 0 ,n =0;
		
		
		Message msg = getSocket();
		
		Socket s = (Socket)msg.obj;
		if(msg.arg1 != INVALID_SOCKET){
			// A new wrapper is made per call, and its size() counts only bytes written through it;
			// sentLen must not exceed the length of buffer.getBytes() in the default charset, or
			// write throws.
			DataOutputStream send = new DataOutputStream(s.getOutputStream()) ;
			sent = 0 ;
			//send the size bytes of the buffer
			send.write(buffer.getBytes(),sent,sentLen);
			
			// After a complete write size() equals sentLen, so the loop below is skipped in the
			// normal case.
			n = send.size();
			
			while(n < sentLen)
			{
				send.write(buffer.getBytes(),sent,sentLen-n);
				n=send.size();
				sent+=n;
				if(n==0||n==-1){
					return theResult;
				}
			}
			theResult = true ;
		}
		return theResult;
	}
	
	public boolean sendDataBig(String buffer,int sentLen)throws IOException
	{
		boolean isok;
		
		String sentQuery ;
		
		// Builds a 16-character header: for sentLen 100, the prefix is 8 characters and 8 spaces
		// follow; sentLen+16 bytes are sent, which leaves the appended '\0' past the count when
		// buffer is sentLen bytes long.
		sentQuery = "NEMO "+sentLen;
		StringBuffer buf = new StringBuffer();
		for(int j = sentQuery.length();j<16;j++)
		{
			buf.append(" ");
		}
		sentQuery = sentQuery + buf.toString()+buffer+'\0';
		isok = sendData(sentQuery,sentLen+16);
		
		
		return isok ;
	}
	
	/**
	 *getData (Read socket data)
	 *parameter : buffer(read Data),size
	 **/
	public boolean getData(byte[] buffer,int size)throws IOException
	{
		
		boolean theResult = false;
		Message msg = getSocket();
		Socket s = (Socket)msg.obj;
		DataInputStream in = new DataInputStream(s.getInputStream());
		
		if(msg.arg1 != INVALID_SOCKET)
		{
			int reqLen = size,receivedLen =0;

			int bytesReceived =0;
			
			// Loops because one read may return fewer bytes than asked; returns false if the
			// stream ends before size bytes arrive, leaving buffer partly filled.
			while(receivedLen<reqLen)
			{
				bytesReceived = in.read(buffer,receivedLen,reqLen - receivedLen);
				
				if(bytesReceived ==0||bytesReceived == -1)
				{
					return theResult;
				}
				
				receivedLen += bytesReceived;
			}
			
			theResult = true ;
		}
		return theResult ;
	}
	
	/**
	 *getDataBig
	 *return : -1 (not supported)
	 **/
	
	public int getDataBig(byte buffer[]) throws IOException{
		// Always returns -1 and reads nothing.
		int theResult = -1;
		
		
		return theResult;
	}
	
	/**
	 * TCP_SendData
	 * 
	 **/
	
	public int TCP_SendData(String ipaddress, int port,
	        String sentQuery, int sentLen, 
	        byte[] buffer, int buffer_size) throws IOException {
		
		// Always returns -1 without touching the socket.
		return -1;
	}
	
	//==========================================================//
	
	byte[] myBuffer;
	/**
	 * Holds a copy of the first 32 bytes of each reply; replyHeadText is its text form, which
	 * receiveData splits on spaces.
	 */
	byte[] replyHead ;
	String replyHeadText ;
	/**
	 * nonBlockingRecv: reads up to len bytes into buf at offset flags
	 * 
	 * */
	private int nonBlockingRecv(byte[] buf,int len , int flags )
	{
		// Reads with InputStream.read, which blocks until data or end of stream arrives; returns 0
		// when no socket exists, -1 at end of stream, or SOCKET_ERROR on IOException.
		int theResult = 0;
		Message msg = getSocket();
		
		if(hasBytesAvailable())
		{
			Socket s = (Socket)msg.obj;
			DataInputStream in;
			
			try {
				in = new DataInputStream(s.getInputStream());
				theResult = in.read(buf,flags,len);
				
				
			} catch (IOException e) {
				theResult = SOCKET_ERROR ;
				e.printStackTrace();
			}
			
		}else
		{
			Log.d("nonBlockingRecv call hasBytesAvailable error!!" ,
					String.valueOf(msg.arg1));
		}
		
		
		return theResult;
	}
	/**
	 *receiveData 主要判斷回傳的資料是否有特殊字元 
	 *return:theResult(Receive Data） 
	 **/

	public int receiveData() throws IOException
	{
		int theResult = 0 ;
		String[] token;
		
		// Both buffers are allocated on the first call and reused, so bytes from an earlier,
		// longer reply stay in myBuffer past the new length.
		if(myBuffer == null)
		{
			myBuffer = new byte[1024000] ;
			replyHead = new byte[32];
		}
		
		
		int len = 32;
		
		// Reads up to 32 bytes at offset 0; fewer may arrive, yet all 32 head bytes are then
		// copied and parsed.
		theResult = nonBlockingRecv(myBuffer,len,0);
		
		if(theResult==0||theResult==SOCKET_ERROR)
		{
			theResult=kCFSocketError;
		}
		else
		{	
			System.arraycopy(myBuffer, 0, replyHead, 0, len);
			
			// Only heads starting with "OK", "MP" or "DATA" carry a length; any other head makes
			// the method return 0.
			if(replyHead[0]=='O'&&replyHead[1]=='K'||
				replyHead[0]== 'M'&&replyHead[1]=='P'||
				replyHead[0]== 'D'&&replyHead[1]=='A'&&replyHead[2]=='T'
				&&replyHead[3]=='A')
			{
				int recvLen = 0;
				
				replyHeadText =new String(replyHead);
				token = replyHeadText.split(" ");
				
					// The second space-separated field is the total length, e.g. a head "OK 1500"
					// gives recvLen 1500; with no second field recvLen stays 0 and 0 is returned.
					if(token.length>=2)
					{
						try {
							recvLen = Integer.parseInt(token[1]);
						} catch (NumberFormatException e) {
							return kCFSocketError;
						}
					}
				
				// Rejects lengths that do not fit the 1,024,000-byte buffer.
				if(recvLen<0||recvLen>myBuffer.length)
				{
					return kCFSocketError;
				}
				
				if(recvLen!=0)
				{
					
					// the bytes already read count towards the total length
					int remaining =recvLen - theResult;
					
					int bytesReceived =0;
					
					while(theResult<recvLen)
					{
						// The flags argument is the write offset, so each read appends after the
						// bytes already held.
						bytesReceived = nonBlockingRecv(myBuffer ,remaining,theResult);
					
						if(bytesReceived ==0||bytesReceived ==-1)
						{
							return kCFSocketError;
						}else{
							theResult +=bytesReceived;
							remaining -=bytesReceived;
						}
					}
					theResult = recvLen;
				}
				else
				{
					theResult = 0 ; 
				}
			}
			else
			{
				theResult = 0;
			}
		}
		
		return theResult ;
	}
	
	
	/**
	 * CFsocketDoHttpRequest
	 **/
	boolean doHttpRequest(String command,String nodepath,String buffer,
							byte[] bsR)throws IOException
	{
		boolean theResult = false;
		int n = 0 ,len = 0;
		
		
		if(buffer!=null)
			len = buffer.length();
		
		// Builds the header into m_buffCurr from m_IP and m_Port set by connect; n is the header
		// length in characters, and a non-positive n aborts.
		n = makeHttpRequestHeader(command,nodepath,m_IP,m_Port,len);
		
		if(n<=0)
			return false;
		
		
		if(len ==0)
		{
			theResult = sendData(m_buffCurr, n);
		}
		else
		{
			theResult = sendData(m_buffCurr, n) && sendData(buffer, len);
		}
		
		if(theResult == false)
		{
			return false ;
		}
		
		else
		{
			final int MAX_RESP_BSIZE = 512;
			
			
			// Reads exactly 512 bytes into bsR, so bsR must hold at least 512; the returned value
			// reflects only the two sends, not this read.
			getData(bsR , MAX_RESP_BSIZE);
		}
		
		return theResult;
	}
	/**
	 * command,nodepath,ip,port,lenth
	 * **/
	int makeHttpRequestHeader(String command,String nodePath,String ip,int port,int sentLen)
	{
		String curBuff;
		
		curBuff = command+ " " ;

		curBuff = curBuff+nodePath+" HTTP/1.1\r\n";

		curBuff = curBuff + "User-Agent: AVerRemote/1.0 Protocol/1.0\r\n";

		// The Date fields come from android.text.format.Time as plain numbers, with weekDay 0-6,
		// month 0-11 and unpadded time parts.
		Time mTime = new Time();
		mTime.setToNow();


		//將系統時間寫入Date標頭
		curBuff=curBuff + "Date: " + mTime.weekDay+", " + mTime.monthDay
		+ " " +mTime.month + " " + mTime.year + " " +mTime.hour+":"+mTime.minute+":"+
		mTime.second +" GMT" + "\r\n";

		curBuff = curBuff + "Host: "+ip+":"+port+"\r\n";
		curBuff = curBuff+"Content-Length: "+sentLen+"\r\n";
		curBuff = curBuff+"Content-Type: text/xml; charset=utf-8\r\n";

		curBuff = curBuff+"Connection: Keep-Alive\r\n";

		curBuff = curBuff + "Cache-Control: no-cache\r\n\r\n";

		m_buffCurr = curBuff ;
		// The sentLen parameter is reused to return the header length in characters; the body
		// length is already written into Content-Length.
		sentLen = m_buffCurr.length();
		return sentLen;
	}
	
	
	
}
