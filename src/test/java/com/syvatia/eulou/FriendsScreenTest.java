/*
 * Robolectric tests of the friends screen. Each test launches MainActivity through Start, with or
 * without the stub server, then drives the tabs, the search box, the call buttons and the profile
 * pictures and checks what the two lists show. open sets activity, friends and addressBook, which
 * the helpers read, so it must run first in a test. Loads finish on other threads, so the tests
 * poll with waitUntil or idle the main looper before asserting.
 */
package com.syvatia.eulou;

import static com.syvatia.eulou.Start.hasPicture;
import static com.syvatia.eulou.Start.launch;
import static com.syvatia.eulou.Start.rows;
import static com.syvatia.eulou.Start.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.syvatia.eulou.views.FBProfilePictureView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith( RobolectricTestRunner.class )
public class FriendsScreenTest
{
	
	/**
	 * Null unless open(true) or a test started the stub, which is why stopServer checks it.
	 */
	HttpServer server;
	MainActivity activity;
	ListView friends, addressBook;
	
	@After
	public void stopServer()
	{
		if ( server != null ) {
			server.stop( 0 );
		}
	}
	
	/** Launches the app as the start does, the stub server up or not, and waits for the lists. */
	ActivityController<MainActivity> open( boolean serverUp ) throws Exception
	{
		if ( serverUp ) {
			server = Start.startStubServer();
		}
		ActivityController<MainActivity> controller = launch();
		activity = controller.get();
		friends = (ListView)activity.findViewById( R.id.listViewFriends );
		addressBook = (ListView)activity.findViewById( R.id.listViewAddressBook );
		if ( serverUp ) {
			// The wait is on rendered children rather than adapter counts because rows reads the
			// children. With the server down nothing would ever load, so no wait is made.
			assertTrue( waitUntil( () -> friends.getChildCount() > 0 && addressBook.getChildCount() > 0 ) );
		}
		return controller;
	}
	
	/**
	 * Passes only if the given button alone among the three is selected and the given list alone
	 * is VISIBLE, the other two INVISIBLE rather than GONE.
	 */
	void assertTab( int button, ListView visible )
	{
		for ( int id : new int[] { R.id.buttonAddressBook, R.id.buttonFacebook, R.id.buttonTwitter } ) {
			assertEquals( id == button, activity.findViewById( id ).isSelected() );
		}
		for ( int id : new int[] { R.id.listViewAddressBook, R.id.listViewFriends, R.id.listViewTwitter } ) {
			assertEquals( id == visible.getId() ? View.VISIBLE : View.INVISIBLE, activity.findViewById( id ).getVisibility() );
		}
	}
	
	@Test
	public void opensOnFacebookTab() throws Exception
	{
		open( false );
		assertTab( R.id.buttonFacebook, friends );
	}
	
	@Test
	public void tabsSwitchLists() throws Exception
	{
		open( false );
		activity.findViewById( R.id.buttonAddressBook ).performClick();
		assertTab( R.id.buttonAddressBook, addressBook );
		activity.findViewById( R.id.buttonTwitter ).performClick();
		assertTab( R.id.buttonTwitter, (ListView)activity.findViewById( R.id.listViewTwitter ) );
		activity.findViewById( R.id.buttonFacebook ).performClick();
		assertTab( R.id.buttonFacebook, friends );
	}
	
	@Test
	public void leavingUnregistersTheReceivers() throws Exception
	{
		ActivityController<MainActivity> controller = open( false );
		// Detaching and attaching the fragment recreates its view, not the fragment.
		FragmentManager fragments = activity.getSupportFragmentManager();
		Fragment fragment = fragments.findFragmentById( R.id.fragmentContainer );
		fragments.beginTransaction().detach( fragment ).commit();
		fragments.executePendingTransactions();
		fragments.beginTransaction().attach( fragment ).commit();
		fragments.executePendingTransactions();
		// If recreating the view left receivers that the teardown did not remove, one of the
		// actions below would still find a receiver here.
		controller.pause().stop().destroy();
		
		for ( String action : new String[] { "FRIENDSLOADED", "CONTACTSLOADED", "SERVICEBOUND" } ) {
			assertTrue( shadowOf( RuntimeEnvironment.getApplication() ).getReceiversForIntent( new Intent( "com.syvatia.eulou.action." + action ) ).isEmpty() );
		}
	}
	
	@Test
	public void listsShowOnlyFriendsAndContactsWhoAreUsers() throws Exception
	{
		open( true );
		// rows joins the shown names in display order with commas; which names appear is decided
		// by the stub data.
		assertEquals( "Alice Martin, Bob Stone, Frank Moss", rows( friends, false ) );
		assertEquals( "Dan Wu, Eve Park", rows( addressBook, false ) );
	}
	
	@Test
	public void searchNarrowsBothListsIgnoringCase() throws Exception
	{
		open( true );
		EditText search = (EditText)activity.findViewById( R.id.editTextSearch );
		
		// "AR" keeps Martin and Park but drops Frank Moss, which has r and a only as "ra", so this
		// is a case-insensitive substring match.
		search.setText( "AR" );
		assertEquals( "Alice Martin", rows( friends, false ) );
		assertEquals( "Eve Park", rows( addressBook, false ) );
		
		search.setText( "nobody" );
		assertEquals( "", rows( friends, false ) );
		assertEquals( "", rows( addressBook, false ) );
		
		search.setText( "" );
		assertEquals( "Alice Martin, Bob Stone, Frank Moss", rows( friends, false ) );
		assertEquals( "Dan Wu, Eve Park", rows( addressBook, false ) );
	}
	
	@Test
	public void searchBeforeTheServiceIsBoundShowsNoRows() throws Exception
	{
		// The search text is set after create and start but before resume, and the test expects
		// the friends adapter to stay empty rather than fail.
		ActivityController<MainActivity> controller = Start.created();
		( (EditText)controller.get().findViewById( R.id.editTextSearch ) ).setText( "ar" );
		controller.postCreate( null ).resume().visible();
		assertEquals( 0, ( (ListView)controller.get().findViewById( R.id.listViewFriends ) ).getAdapter().getCount() );
	}
	
	@Test
	public void unreachableServerLeavesListsEmptyAndScreenWorking() throws Exception
	{
		open( false );
		// Each failing load logs one error under the MainService tag, so two entries mean both
		// background threads have given up.
		assertTrue( waitUntil( () -> ShadowLog.getLogsForTag( "MainService" ).size() == 2 ) );
		
		assertEquals( 0, friends.getAdapter().getCount() );
		assertEquals( 0, addressBook.getAdapter().getCount() );
		( (EditText)activity.findViewById( R.id.editTextSearch ) ).setText( "a" );
		activity.findViewById( R.id.buttonAddressBook ).performClick();
		assertEquals( "", rows( addressBook, false ) );
	}
	
	/**
	 * Clears the stub's call record, taps the row's call button and idles the main looper so the
	 * call is recorded before the ids are returned.
	 */
	ArrayList<String> tapCall( ListView list, int row )
	{
		// Reading this through activity.service needs the service already bound, which open
		// ensures.
		ArrayList<String> calls = activity.service.sinchClient.getCallClient().calledUserIds;
		calls.clear();
		list.getChildAt( row ).findViewById( R.id.buttonCall ).performClick();
		ShadowLooper.idleMainLooper();
		return calls;
	}
	
	@Test
	public void callButtonsCallTheUserOfTheirRow() throws Exception
	{
		open( true );
		// Each expected id is a network prefix plus the user's id on the network that mainSocial
		// picks, e.g. Bob's Twitter id gives "twbobstone".
		assertEquals( Arrays.asList( "fb1001" ), tapCall( friends, 0 ) );
		assertEquals( Arrays.asList( "twbobstone" ), tapCall( friends, 1 ) );
		assertEquals( Arrays.asList( "indanwu" ), tapCall( addressBook, 0 ) );
		assertEquals( Arrays.asList( "fb1004" ), tapCall( addressBook, 1 ) );
		
		// Frank's mainSocial is none of 1, 2, 3.
		assertEquals( Arrays.asList(), tapCall( friends, 2 ) );
		
		( (EditText)activity.findViewById( R.id.editTextSearch ) ).setText( "stone" );
		assertEquals( "Bob Stone", rows( friends, false ) );
		// After filtering, row 0 must call Bob rather than Alice, the user first in the full list,
		// so the buttons follow the filtered rows.
		assertEquals( Arrays.asList( "twbobstone" ), tapCall( friends, 0 ) );
		( (EditText)activity.findViewById( R.id.editTextSearch ) ).setText( "eve" );
		assertEquals( "Eve Park", rows( addressBook, false ) );
		assertEquals( Arrays.asList( "fb1004" ), tapCall( addressBook, 0 ) );
	}
	
	@Test
	public void rowsShowTheUsersPictureOrThePlaceholder() throws Exception
	{
		open( true );
		// Row 0 is expected to get a picture; waitUntil allows for the download thread.
		assertTrue( waitUntil( () -> hasPicture( friends.getChildAt( 0 ) ) ) );
		
		FBProfilePictureView recycled = (FBProfilePictureView)friends.getChildAt( 1 ).findViewById( R.id.profilePictureView );
		// Two ids in quick succession: the download for 1001 may finish after 1002 is set and must
		// then be dropped because the id no longer matches.
		recycled.setProfileId( "1001" );
		recycled.setProfileId( "1002" );
		// Gives both download threads time to post, then runs what they posted.
		Thread.sleep( 300 );
		ShadowLooper.idleMainLooper();
		
		// The placeholder is expected here, so the 1001 picture must not have been kept.
		assertFalse( hasPicture( friends.getChildAt( 1 ) ) );
		assertFalse( hasPicture( addressBook.getChildAt( 0 ) ) );
		assertFalse( hasPicture( addressBook.getChildAt( 1 ) ) );
	}
	
}
