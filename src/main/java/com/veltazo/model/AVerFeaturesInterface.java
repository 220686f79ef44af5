/*
 * Defines the pan, tilt, zoom, focus, preset, speed and auto-pan commands, each paired with an
 * integer code that getValue returns.
 */
package com.veltazo.model;

public interface AVerFeaturesInterface {    

	public enum PTZ_Control{
		AVIOPT_PTZ_FOCUSIN(0), 
		AVIOPT_PTZ_FOCUSOUT(1),
		AVIOPT_PTZ_ZOOMIN(2),
		AVIOPT_PTZ_ZOOMOUT(3),
		AVIOPT_PTZ_MOVE_UPPERLEFT(4),
		AVIOPT_PTZ_MOVE_LOWERLEFT(5),
		AVIOPT_PTZ_MOVE_UPPERRIGHT(6),
		AVIOPT_PTZ_MOVE_LOWERRIGHT(7),
		AVIOPT_PTZ_MOVE_UP(8),
		AVIOPT_PTZ_MOVE_DOWN(9),
		AVIOPT_PTZ_MOVE_LEFT(10),
		AVIOPT_PTZ_MOVE_RIGHT(11),
		AVIOPT_PTZ_STOP(12),
		AVIOPT_PTZ_MOVE_PRESET(13),
		AVIOPT_PTZ_SAVE_PRESET(14),
		AVIOPT_PTZ_SET_SPEED(15),
		AVIOPT_PTZ_SET_AUTOPAN(16);
		
		/**
		 * Each code equals the constant's ordinal as declared, from 0 to 16, but the code is
		 * stored on its own.
		 */
		private int value;
	   
		private PTZ_Control(int value) {
			this.value = value;
		}
	   
		public int getValue() { return value; }
	}
}
