/*
 * Holds one event's Recorded, VideoLoss, Motion bytes and a Sensor value.
 */
package com.brilatro.iviewer;

class EVENT
{
	byte	Recorded ;
	byte	VideoLoss ;
	byte	Motion ;
	short	Sensor ;
}
