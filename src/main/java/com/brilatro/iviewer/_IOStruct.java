/*
 * Holds relay and sensor counts, their state arrays and an alarm status.
 */
package com.brilatro.iviewer;

class _IOStruct
{
	int NumRelay;
	int NumSensor;
	int[] Relay;
	int[] Sensor;
	int AlarmStatus;
}
