/*
 * Launcher activity that adds a FriendsFragment the first time it is created and binds
 * MainService. The bound service is kept in a public field and announced by a SERVICEBOUND
 * broadcast.
 */
package com.syvatia.eulou;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

/**
 * The launcher: shows the friends screen and binds MainService, which FriendsFragment reads.
 */
public class MainActivity extends FragmentActivity
{
	
	public MainService service;
	
	ServiceConnection serviceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected( ComponentName name, IBinder binder )
		{
			service = ( (MainService.LocalBinder)binder ).getService();
			// service is null until this point, so this broadcast is the signal that it can be
			// read.
			sendBroadcast( new Intent( "com.syvatia.eulou.action.SERVICEBOUND" ) );
		}
		
		@Override
		public void onServiceDisconnected( ComponentName name )
		{
			// Readers must cope with null again once the service goes away.
			service = null;
		}
	};
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.activity_main );
		
		// After a recreation the fragment manager restores the fragment itself; adding another
		// here would stack a second one.
		if ( savedInstanceState == null ) {
			getSupportFragmentManager().beginTransaction().add( R.id.fragmentContainer, new FriendsFragment() ).commit();
		}
		
		bindService( new Intent( this, MainService.class ), serviceConnection, BIND_AUTO_CREATE );
	}
	
	@Override
	protected void onDestroy()
	{
		// Pairs with the bindService in onCreate, so the connection does not outlive the activity.
		unbindService( serviceConnection );
		
		super.onDestroy();
	}
	
}
