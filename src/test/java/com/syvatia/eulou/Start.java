package com.syvatia.eulou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.syvatia.eulou.stubs.ContactsProviderStub;
import com.syvatia.eulou.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The start: Robolectric plays the phone's part as host (the address book, the service binding) and
 * launches MainActivity against the stub server, then prints what the friends screen shows.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith( RobolectricTestRunner.class )
public class Start
{
	
	/** The stub server on the port that the server_url setting names. */
	static HttpServer startStubServer() throws Exception
	{
		int port = Uri.parse( RuntimeEnvironment.getApplication().getString( R.string.server_url ) ).getPort();
		return StubServer.start( port, "stubs/data" );
	}
	
	/** Launches MainActivity as the phone would. */
	static ActivityController<MainActivity> launch()
	{
		return created().postCreate( null ).resume().visible();
	}
	
	/**
	 * Registers the address book stand-in, makes MainService bindable, and creates and starts
	 * MainActivity, which shows the friends screen before the service is bound.
	 */
	static ActivityController<MainActivity> created()
	{
		Robolectric.setupContentProvider( ContactsProviderStub.class, ContactsContract.AUTHORITY );
		
		Application application = RuntimeEnvironment.getApplication();
		Intent intent = new Intent( application, MainService.class );
		MainService service = Robolectric.buildService( MainService.class, intent ).create().get();
		shadowOf( application ).setComponentNameAndServiceForBindServiceForIntent( intent, new ComponentName( application, MainService.class ), service.onBind( intent ) );
		
		return Robolectric.buildActivity( MainActivity.class ).create().start();
	}
	
	/** Runs the main looper until the condition holds, for five seconds at the most. */
	static boolean waitUntil( Callable<Boolean> condition ) throws Exception
	{
		for ( int i = 0; i < 250; i++ ) {
			ShadowLooper.idleMainLooper( 20, TimeUnit.MILLISECONDS );
			if ( condition.call() ) {
				return true;
			}
			Thread.sleep( 20 );
		}
		return false;
	}
	
	/** The names in the rows that the list shows; with pictures, each marked where its picture has loaded. */
	static String rows( ListView list, boolean pictures )
	{
		ShadowLooper.idleMainLooper( 20, TimeUnit.MILLISECONDS );
		StringBuilder names = new StringBuilder();
		for ( int i = 0; i < list.getChildCount(); i++ ) {
			View row = list.getChildAt( i );
			names.append( i == 0 ? "" : ", " ).append( ( (TextView)row.findViewById( R.id.textViewUserName ) ).getText() );
			names.append( pictures && hasPicture( row ) ? " (picture)" : "" );
		}
		return names.toString();
	}
	
	static boolean hasPicture( View row )
	{
		Drawable drawable = ( (ImageView)row.findViewById( R.id.profilePictureView ) ).getDrawable();
		Bitmap blank = BitmapFactory.decodeResource( row.getResources(), R.drawable.com_facebook_profile_picture_blank_square );
		return !( (BitmapDrawable)drawable ).getBitmap().sameAs( blank );
	}
	
	@Test
	public void start() throws Exception
	{
		HttpServer server = startStubServer();
		MainActivity activity = launch().get();
		ListView friends = (ListView)activity.findViewById( R.id.listViewFriends );
		ListView addressBook = (ListView)activity.findViewById( R.id.listViewAddressBook );
		waitUntil( () -> friends.getAdapter().getCount() > 0 && addressBook.getAdapter().getCount() > 0 );
		// The pictures load after the rows.
		Thread.sleep( 300 );
		
		System.out.println( "Selected tab: " + ( activity.findViewById( R.id.buttonAddressBook ).isSelected() ? "address book"
			: activity.findViewById( R.id.buttonFacebook ).isSelected() ? "Facebook" : "Twitter" ) );
		System.out.println( "Facebook friends: " + rows( friends, true ) );
		System.out.println( "Address book: " + rows( addressBook, true ) );
		System.out.println( "Twitter: " + rows( (ListView)activity.findViewById( R.id.listViewTwitter ), true ) );
		
		friends.getChildAt( 0 ).findViewById( R.id.buttonCall ).performClick();
		ShadowLooper.idleMainLooper();
		System.out.println( "Calls placed after a tap on the first friend's call button: " + activity.service.sinchClient.getCallClient().calledUserIds );
		server.stop( 0 );
	}
	
}
