package com.syvatia.eulou;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;

import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.syvatia.eulou.extra.HelperFunction;
import com.syvatia.eulou.models.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Holds the users of the Facebook and address-book lists, loads them from Facebook's Graph, the
 * address book and the app's server, and places the calls that the call buttons ask for.
 */
public class MainService extends Service
{
	
	public ArrayList<UserInfo> friendUsers = new ArrayList<UserInfo>();
	public ArrayList<UserInfo> contactUsers = new ArrayList<UserInfo>();
	
	SinchClient sinchClient;
	CallButtonReceiver callButtonReceiver;
	Handler handler;
	final IBinder binder = new LocalBinder();
	
	public class LocalBinder extends Binder
	{
		MainService getService()
		{
			return MainService.this;
		}
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		handler = new Handler();
		
		sinchClient = Sinch.getSinchClientBuilder().context( this ).build();
		sinchClient.start();
		
		callButtonReceiver = new CallButtonReceiver();
		registerReceiver( callButtonReceiver, new IntentFilter( "com.syvatia.eulou.action.CALLBUTTON" ) );
	}
	
	@Override
	public void onDestroy()
	{
		unregisterReceiver( callButtonReceiver );
		sinchClient.terminate();
		
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind( Intent intent )
	{
		return binder;
	}
	
	/** Loads the signed-in user's Facebook friends who use the app into friendUsers. */
	public void requestFriendsFacebook()
	{
		final String graphUrl = getString( R.string.graph_url );
		
		new Thread( new Runnable() {
			
			public void run()
			{
				try {
					JSONArray friends = new JSONObject( HelperFunction.fetch( graphUrl + "me/friends" ) ).getJSONArray( "data" );
					ArrayList<String> ids = new ArrayList<String>();
					for ( int i = 0; i < friends.length(); i++ ) {
						ids.add( friends.getJSONObject( i ).getString( "id" ) );
					}
					
					loadUsers( "users?facebook=", ids, friendUsers, "com.syvatia.eulou.action.FRIENDSLOADED" );
				} catch ( Exception e ) {
					Log.e( "MainService", "Facebook friends not loaded", e );
				}
			}
		}).start();
	}
	
	/** Loads the users whose phone numbers are in the address book into contactUsers. */
	public void requestUsersFromContacts()
	{
		new Thread( new Runnable() {
			
			public void run()
			{
				try {
					ArrayList<String> numbers = new ArrayList<String>();
					Cursor cursor = getContentResolver().query( Phone.CONTENT_URI, new String[] { Phone.NUMBER }, null, null, null );
					while ( cursor.moveToNext() ) {
						numbers.add( cursor.getString( 0 ) );
					}
					cursor.close();
					
					loadUsers( "users?phone=", numbers, contactUsers, "com.syvatia.eulou.action.CONTACTSLOADED" );
				} catch ( Exception e ) {
					Log.e( "MainService", "Address book users not loaded", e );
				}
			}
		}).start();
	}
	
	/**
	 * Asks the app's server which users the keys belong to, off the main thread; on the main thread,
	 * puts them into list and sends action.
	 */
	void loadUsers( String query, ArrayList<String> keys, final ArrayList<UserInfo> list, final String action ) throws Exception
	{
		final ArrayList<UserInfo> users = HelperFunction.getUsers( getString( R.string.server_url ) + query + URLEncoder.encode( TextUtils.join( ",", keys ), "UTF-8" ) );
		
		handler.post( new Runnable() {
			
			public void run()
			{
				list.clear();
				list.addAll( users );
				sendBroadcast( new Intent( action ) );
			}
		});
	}
	
	private class CallButtonReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			sinchClient.getCallClient().callUser( intent.getStringExtra( "SinchID" ) );
		}
	}
	
}
