/*
 * Stand-in for the Sinch calling SDK's client builder (see Sinch.java and the README).
 */
package com.sinch.android.rtc;

import android.content.Context;

public class SinchClientBuilder
{
	public SinchClientBuilder context( Context context )
	{
		return this;
	}
	
	public SinchClient build()
	{
		return new SinchClient();
	}
}
