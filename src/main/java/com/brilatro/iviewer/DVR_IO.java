/*
 * Holds sensor and relay counts and states, with room for four of each.
 */
package com.brilatro.iviewer;

class DVR_IO
{ 
	int 		NumSensor ;
    int 		NumRelay ;
    int   		AlarmStatus ;
    int []      Sensor = new int[4] ;
	int []      Relay = new int[4] ;	
}
