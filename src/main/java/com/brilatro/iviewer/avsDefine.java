/*
 * Holds constants and shared tables for the camera viewer: stream modes, error and network message
 * codes, PTZ command strings, and enums for frame type, live layout, page, split and alarm. It
 * also holds a byte header and an I/O record. Fields in an interface are implicitly public static
 * final. The two arrays here are therefore single instances shared by every class that implements
 * or names this interface, while their elements stay writable. Enums that carry numbers keep them
 * in value and return them from getValue, which can differ from the ordinal.
 */
package com.brilatro.iviewer;

import android.graphics.drawable.Drawable;

public interface avsDefine 
{
	//攝影機數量
	public static final int MAX_IPCAMLIST_NUM = 1024;
	//攝影機圖示
	public Drawable []g_imgAvatar = new Drawable[MAX_IPCAMLIST_NUM];
	
	/**
	 * 1024 rows of 9 strings each; every entry starts null, and only the outer array reference is
	 * final.
	 */
	public String [][]ipcamDBView = new String[MAX_IPCAMLIST_NUM][9];
	
	public static final int BOTTOM_BAR_ALPHA = 178;
	
	public static final int CHANNEL_BTN_ALPHA = 255;

	public static final int PB_MEGA_WIDTH	= 1280;
	public static final int PB_MEGA_HEIGHT = 1024;
	public static final int PB_MEGA_SIZE	   = 2048000;
		
	public static final int MEGA_WIDTH	= 2048;
	public static final int MEGA_HEIGHT = 1536;
	public static final int MEGA_SIZE	   = 1024000;
	public static final int MEGA_BUFFER_SIZE	   = 6291456; // 6MByte 
	
 	public static final int BUFFER_SIZE = 256000;

	public static final int VIDEO_STORAGE_WRITE  = 0;
	public static final int VIDEO_STORAGE_READ  = 1;
	
	/**
	 * ANDing an int widened to long with this mask keeps its low 32 bits, so an int of -1 becomes
	 * 4294967295 instead of -1.
	 */
	public static final long UnsignedIntToLong = 0x00000000ffffffffL;
	
	public static final int  MOBILE_FRAME_RATE  = 30;

	// Different modes of connect stream
	public static enum CONNECT_STREAM_MODE
	{
		/**
		 * Values 0 to 2 equal the ordinals in this order; reordering the constants would change
		 * ordinal() but not getValue.
		 */
		NOMO_STREAM(0),
		PDA_STREAM(1),
		JAVA_STREAM(2);

		private int value;    

		private CONNECT_STREAM_MODE(int value) {    
			this.value = value;    
		}    
		public int getValue(){
			return value;
		}
	};
	
	
	public static final int	AVSERR_AUTH_OK =    0;

		//? Server Error Code
	public static final int AVSERR_AUTH_FAILED =	 -100; //? Authorize Failed
	public static final int	AVSERR_SERVER_NO_SUPPORT		= -101;
	
		//? Socket Error Code
	public static final int AVSERR_SOCKET_FAILED	= 	-200; //? Socket Failed
	
		//? Send or Receive Error Code
	public static final int	AVSERR_CLIENT_INFO			= -400;
	public static final int	AVSERR_CLIENT_PORTINFO  	= -401;
	public static final int	AVSERR_CLIENT_IDINFO		= -402;
	
	
	//? NET message
	/*********************************************************************************************/
	public static final int AVSNET_MSG_STOP						=	        1000;
	public static final int AVSNET_MSG_CONNECTING				=			        1001;
	public static final int AVSNET_MSG_CONNECTED_SUCCESS		=	        1002;
	public static final int AVSNET_MSG_CONNECTED_FAILED		=	        1003;
	public static final int AVSNET_MSG_CONNECTED_RECONNECT	=		1004;
	public static final int AVSNET_MSG_CONNECTED_UNAUTHORIZED= 1005;
	public static final int AVSNET_MSG_CONNECTED_DISCONNECT 	=  1006;
	public static final int AVSNET_MSG_NOT_AVERMEDIA_DVR    	=  1007;
	public static final int AVSNET_MSG_DVR_CONFIG_INFO			=	1008;
	public static final int AVSNET_MSG_CAMERA_PERMITTED			=	1009;
	public static final int AVSNET_MSG_CAMERA_PTZ					=	1010;
	public static final int AVSNET_MSG_CHANNELS						=	1011;
	public static final int AVSNET_MSG_NO_PLAYBACK					=	1012;
	public static final int AVSNET_MSG_STOP_PLAYBACK				=	1013;
	public static final int AVSNET_MSG_SERVER_VERSION			=	1014;
	public static final int AVSNET_MSG_IMAGE_OK						=	1015;
	public static final int AVSNET_MSG_IMAGE_NO_DATA				=	1016;
	

	public static final String COMMAND_PTZAutoPan				=				"PTZ_AutoPan";
	public static final String COMMAND_PTZStopPan				=				"PTZ_StopPan";
	public static final String COMMAND_PTZFocusIn				=				"PTZ_FocusIn";
	public static final String COMMAND_PTZFocusOut				=				"PTZ_FocusOut";
	public static final String COMMAND_PTZZoomIn				=				"PTZ_ZoomIn";
	public static final String COMMAND_PTZZoomOut				=				"PTZ_ZoomOut";
	public static final String COMMAND_PTZUp					=				"PTZ_Up";
	public static final String COMMAND_PTZDown					=				"PTZ_Down";
	public static final String COMMAND_PTZLeft					=				"PTZ_Left";
	public static final String COMMAND_PTZRight				=				"PTZ_Right";
	public static final String COMMAND_PTZUPPERRIGHT			=				"PTZ_UPPERRIGHT";
	public static final String COMMAND_PTZUPPERLEFT			=				"PTZ_UPPERLEFT";
	public static final String COMMAND_PTZLOWERRIGHT			=				"PTZ_LOWERRIGHT";
	public static final String COMMAND_PTZLOWERLEFT			=				"PTZ_LOWERLEFT";
	public static final String COMMAND_PTZSTOP					=				"PTZ_STOP";
	public static final String COMMAND_PTZConnect				=				"PTZ_Connect";
	public static final String COMMAND_PTZDisConnect			=				"PTZ_DisConnect";
	public static final String COMMAND_PTZGroup				=				"PTZ_Group";
	public static final String COMMAND_PTZSpeed				=				"PTZ_Speed";
	public static final String COMMAND_PTZPreset			=			"PTZ_Preset";
	
	public static final String COMMAND_PTZSetSpeed			=				"PTZ_SetSpeed";
	public static final String COMMAND_PTZSetPreset			=			"PTZ_SetPreset";
	
	public static final int MAX_SPEED_LEVEL = 4;	
	
	
	/**
	 * Has no explicit values, so its only numbers are ordinals in declaration order. Names are
	 * close to the COMMAND_ strings but not identical in case, as PTZ_Stop against "PTZ_STOP"
	 * shows, so valueOf on such a string fails where case differs.
	 */
	public enum PTZ_Command
	{
		PTZ_AutoPan,
		PTZ_StopPan,
		PTZ_FocusIn,
		PTZ_FocusOut,
		PTZ_ZoomIn,
		PTZ_ZoomOut,
		PTZ_Up,
		PTZ_Down,
		PTZ_Left,
		PTZ_Right,
		PTZ_UPPERRIGHT,
		PTZ_UPPERLEFT,
		PTZ_LOWERRIGHT,
		PTZ_LOWERLEFT,
		PTZ_Stop,
		PTZ_Group,
		PTZ_Speed,
		PTZ_Preset,
		PTZ_SetSpeed,
		PTZ_SetPreset,
		
	}
	
	/**
	 * The final reference is fixed, but any code holding the array can still overwrite its bytes;
	 * Java bytes are signed, so entries above 127 are written as negative numbers.
	 */
	public static final byte header[] = {
	'B','M',	    //? bfType
	54,-64,18,0,  	//? bfSize
	0,0,		   	//? bfReserved1
	0,0,	        	//? bfReserved2
	54,0,0,0,	  	//? bfOffBits
	
	40,0,0,0,	 	//? biSize
	-128,2,0,0, 	//? biWidth
	32,-2,-1,-1,   	//? biHeight
	1,  0,      	//? biPlanes
	24, 0,    	//? biBitCount
	0,0,0,0,  	//? biCompression
	0,-64,18,0,        //? biSizeImage
	19,11,0,0,        //? biXPelsPerMeter
	19,11,0,0,      //? biYPelsPerMeter
	0,0,0,0,	    	//? biClrUsed
	0,0,0,0,     	//? biClrImportant
	0,
	};

	/**
	 * Values step by 0x10 with no 0x40 entry; getValue returns these, not the ordinals 0 to 3.
	 */
	public static enum FRAME_TYPE_T {   		
		I_FRAME(0x10),   
		P_FRAME(0x20),   
		AUDIO_FRAME(0x30),   
		MOTION_FRAME(0x50);   
		
		private int value;    
		
		private FRAME_TYPE_T(int value) {        this.value = value;    }    
		
		public int getValue() { return value; }                
	};
	
	public static enum LIVE_LAYOUT_MODE
	{
		/**
		 * NORMAL_SCREEN breaks the 0 to 5 run with 100, so its getValue is 100 while its ordinal
		 * is 6.
		 */
		CHANNEL_BTN(0),
		SCREEN_SPLIT_BTN(1),
		PTZ_BTN(2),
		PRESET_BTN(3),
		TWO_WAY_AUDIO_BTN(4),
		MICROPHONE(5),
		NORMAL_SCREEN(100);

		private int value;    

		private LIVE_LAYOUT_MODE(int value) {    this.value = value;	}    
	
		public int getValue() {	return value;	}
	}
	
	public static enum GOTO_PAGE
	{
		/**
		 * Values 0 to 6 equal the ordinals in this order.
		 */
		NO_PAGE(0),
		SENSOR_RELAY_IO(1),
		PLAYBACK(2),
		LIVE_VIEW(3),		
		STATUS(4),
		EVENT(5),   
		EXIT(6);   
		
		private int value;    
		
		private GOTO_PAGE(int value) {		this.value = value;    }    
		
		public int getValue() { return value; }                
	};
	
	public static enum SCREEN_SPLIT_MODE
	{		
		/**
		 * getValue gives 1 or 4, not the ordinals 0 and 1.
		 */
		SPLIT_1(1),
		SPLIT_4(4);

		private int value;    

		private SCREEN_SPLIT_MODE(int value) {    this.value = value;	}    
	
		public int getValue() {	return value;	}
	}
	
	public static enum ALARM_STATUS
	{	
	    ALARM_CAMERA_NORMAL(0x0000),
		ALARM_CAMERA_MOTION(0x0001),
		ALARM_CAMERA_OBJDETECT(0x0002),
		ALARM_CAMERA_SCENECHANGE(0x0003),
		ALARM_CAMERA_VIDEOLOSS(0x0004),
		ALARM_LOW(0x0005),
		ALARM_HIGH(0x0006),
		ALARM_USERDEFINED(0x0007),		
		ALARM_AUDIO_DETECT(0x0008),
		/**
		 * 0x3e7 sits far above the 0x0000 to 0x0008 run, so ALARM_RESET's getValue and its ordinal
		 * 9 differ.
		 */
		ALARM_RESET(0x3e7);

		private int value;    
		
		private ALARM_STATUS(int value) {
			this.value = value;
		}
		
		public int getValue(){
			return value;
		}
	};
	
	/**
	 * Nested in an interface, this class is implicitly static and its fields have package access.
	 * Sensor and Relay hold 4 entries each, and this code does not tie NumSensor or NumRelay to
	 * those lengths.
	 */
	class DVR_IO {
		int NumSensor;
		int NumRelay;
		int Sensor[] = new int[4];
		int Relay[] = new int[4];
		int AlarmStatus;
	};
		

} //end interface
