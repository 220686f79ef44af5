/*
 * Configuration record with frame rate, video standard, audio count and 32 camera slots.
 */
package com.brilatro.iviewer;

/**
*<b>功能說明:</b><br>
*此class用來設定Config的檔案內容
*/

public class CONFIG
{
	int MaxFrameRate;
    int VideoStandard;
    int[] reserved = new int[4];
    int AudioNumber;
    int Max640;
    CAMERA Camera[] = new CAMERA[32];
}
