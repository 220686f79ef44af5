/*
 * Exposes one static Handler bound to the Looper of the initializing thread.
 */
package com.brilatro.iviewer;

import android.os.Handler;

public interface iPCamVariable 
{
	public Handler h = new Handler();
}
