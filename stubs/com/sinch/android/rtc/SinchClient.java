/*
 * Stand-in for the Sinch calling SDK's client (see Sinch.java and the README): it places no real
 * call, it only hands on to CallClient, which keeps the ids it was asked to call.
 */
package com.sinch.android.rtc;

import com.sinch.android.rtc.calling.CallClient;

public class SinchClient
{
	final CallClient callClient = new CallClient();
	
	public void start()
	{
	}
	
	public void terminate()
	{
	}
	
	public CallClient getCallClient()
	{
		return callClient;
	}
}
