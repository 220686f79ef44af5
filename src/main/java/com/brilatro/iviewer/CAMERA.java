package com.brilatro.iviewer;

/**
*<b>功能說明:</b><br>
*此class用來設定and儲存Camera的資訊
*/

class CAMERA 
{
    /**
     * Array sizes fix the capacities: Name holds 32 chars and Comment 64.
     */
    char[] Name = new char[32];
    char[] Comment = new char[64];
    int  Brightness;
    int Contrast;
    int Hue;
    int Saturation;

    int Enable;
    int VoiceSensitivity;

    int CameraType; // IP Camera
    int Voltage; // for IP32Camera
    
    int MaskColor;
    int EnableShield; // 0x00: not enable Shield
    int EnableMask; // mask motion
    int ShowMask; // show mask?
    int EnableTransmit;
    int RecordingVideoSize; // low: 320x240; high: 640x480
    int RecordingAfterMotion; // in seconds
    int RecordingBeforeMotion; // in seconds
    int RecordingTimeStamp;
    int RecordingAudio;

    /**
     * Shield, Mask and Event are not allocated here and stay null until assigned.
     */
    MASK Shield;
    MASK Mask;
    EVENT Event;
    
    int ObjectDetect; // dwObjectDetect: 0 not enable, 1 enable Normal, 2 enable Left
    int PeopleCounting; // dwPeopleCounting: flag
    int Deinterlace; // deinterlace
    int LowFrameRate; // framerate for low resolution
    int Quality; // 0: normal quality, 1: high quality (independent from resolution)
    int FrameRate;
    int CodecType;
    
    int dwPrivateKey;
    int dwPublicKey;	
    int Display;
    int BetterStorageSaving;
    int AGC;
    int NoiseReduction;
    int Sensitivity; //dwSensitivity
    int BeepWhenMotionDetect;
    int bPTZTrackingEnable;
    char[] reserved2 = new char[24];
    char[] reserved = new char[48];
	int NightView;
	int FaceFinderEnable;
}
