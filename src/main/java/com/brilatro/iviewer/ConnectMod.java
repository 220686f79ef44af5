package com.brilatro.iviewer;

/**
*<b>功能說明:</b><br>
*此class用來設定連線模式的類型
*/

enum ConnectMod
{
	/**Live window*/
	Live,
	/**Playback window*/
	Playback,
	/**Control window*/
	SensorRelay
};
