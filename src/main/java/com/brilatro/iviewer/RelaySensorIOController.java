/*
 * Shows the ishow layout and provides connectIO, which opens an IO connection to szIP and nPort
 * through AVRCSDK on a lazily created TCPTools and records success in bIsOpenIO.
 */
package com.brilatro.iviewer;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.brilatro.iviewer_hd.R;

import java.io.IOException;

public class RelaySensorIOController extends Activity 
{

	boolean  bIsOpenIO; 	//< true once the IO connection is open
	byte[] header = new byte[256];
    DVR_IO status = new DVR_IO();
    AVRCSDK avrcsdk = new AVRCSDK();
    
    TCPTools tcpIO;
    
    String szIP;
    int nPort;
    
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ishow);   
    }
    
	boolean connectIO() throws IOException
	{
		// The flag is cleared first, so it is true only after OpenIO succeeds on this call; if
		// openSocket fails, false is returned without closing.
		bIsOpenIO = false;
		if(tcpIO == null)
			tcpIO = new TCPTools();
		
		if( tcpIO != null){		
			//< Send the connection request of the IO server
			if( tcpIO.openSocket() ){					
				if( avrcsdk.OpenIO(tcpIO, szIP, nPort) ) {
					bIsOpenIO = true;
				}
				else {
					bIsOpenIO = false;
					tcpIO.closeSocket();
				}
			}
		}
		return bIsOpenIO;
	}
}
