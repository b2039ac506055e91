/*
 * Stand-in for the Sinch calling SDK, which no registry here serves and which needs a device:
 * only the members that MainService calls. See the README.
 */
package com.sinch.android.rtc;

public class Sinch
{
	public static SinchClientBuilder getSinchClientBuilder()
	{
		return new SinchClientBuilder();
	}
}
