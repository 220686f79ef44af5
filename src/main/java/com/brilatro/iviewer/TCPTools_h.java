/*
 * Constants for TCPTools; INVALID_SOCKET is ~0, which equals -1, the same value as SOCKET_ERROR
 * and kCFSocketError.
 */
package com.brilatro.iviewer;

/**
 *TCP Tools 用到的常數
 * 
 **/
public interface TCPTools_h {

	public static final int INVALID_SOCKET = ~0 ;
	public static final int SOCKET_ERROR = -1 ;
	
	public static final int BUFFER_SEND_SIZE = 512 ;
	public static final int kCFSocketSuccess = 0;
	public static final int kCFSocketError = -1;
	public static final int kCFSocketTimeout = -2;
}
