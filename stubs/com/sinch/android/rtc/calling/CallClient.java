/*
 * Stand-in for the Sinch calling SDK's call client (see the README): callUser logs the user id it
 * was asked to call and keeps it in calledUserIds, so a run can see which calls were placed.
 */
package com.sinch.android.rtc.calling;

import android.util.Log;

import java.util.ArrayList;

public class CallClient
{
	public final ArrayList<String> calledUserIds = new ArrayList<String>();
	
	public void callUser( String userId )
	{
		Log.i( "Sinch", "Calling " + userId );
		calledUserIds.add( userId );
	}
}
