/*
 * Shows a tabbed screen of people lists (friends, address-book contacts and a third list), with
 * exactly one list visible at a time, chosen by three image buttons. The friends and contacts rows
 * are read live from the `service` object of the hosting `MainActivity`. A search box can narrow
 * them to filtered copies held in fields, where null means "no filter". Receivers registered on
 * the activity refresh the adapters when data loads, and when the service binds they request any
 * list that is still empty. A row's call button builds a prefixed ID from the user's main social
 * network and broadcasts a call action.
 */
package com.syvatia.eulou;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvatia.eulou.extra.ConnectionDetector;
import com.syvatia.eulou.extra.HelperFunction;
import com.syvatia.eulou.models.UserInfo;
import com.syvatia.eulou.views.FBProfilePictureView;

import java.util.ArrayList;
import java.util.Locale;

public class FriendsFragment extends Fragment implements View.OnClickListener {
	
	ImageButton buttonAddressBook, buttonFacebook, buttonTwitter;
	ListView listViewAddressBook, listViewFriends, listViewTwitter;
	EditText editTextSearch;
		
	/**
	 * Filtered copies of the service lists. Null means no filter is active, and then adapters and
	 * click handlers index the service lists directly. Row tags hold positions, so a tag is only
	 * meaningful against whichever list is current when the row was bound.
	 */
	ArrayList<UserInfo> friendsFilterArray = null;	
	ArrayList<UserInfo> contactsFilterArray = null;
		
	/**
	 * Kept as fields so onDestroyView can unregister the same instances that onCreateView
	 * registered.
	 */
	FriendsLoadedReceiver friendsLoadedReceiver;
	ContactsLoadedReceiver contactsLoadedReceiver;
	ServiceBoundReceiver serviceBoundReceiver;
	ProgressDialog pDialog;
	StringBuilder s;
	FriendsListAdapter adapter;
	ContactListAdapter conAdapter;
	HelperFunction HF;
	ConnectionDetector cd;
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );		
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// attachToRoot is false because the fragment machinery attaches the returned view to the
		// container itself.
		final ViewGroup rootView = (ViewGroup)inflater.inflate( R.layout.activity_friends, container, false );
		
		listViewFriends = (ListView)rootView.findViewById( R.id.listViewFriends );
		adapter = new FriendsListAdapter();
		listViewFriends.setAdapter( adapter );
		
		listViewAddressBook = (ListView)rootView.findViewById( R.id.listViewAddressBook );
		conAdapter = new ContactListAdapter();
		listViewAddressBook.setAdapter( conAdapter );
		
		listViewTwitter = (ListView)rootView.findViewById( R.id.listViewTwitter );
		
		editTextSearch = (EditText)rootView.findViewById( R.id.editTextSearch );
		
		
		buttonAddressBook = (ImageButton)rootView.findViewById( R.id.buttonAddressBook );
		buttonFacebook = (ImageButton)rootView.findViewById( R.id.buttonFacebook );
		buttonTwitter = (ImageButton)rootView.findViewById( R.id.buttonTwitter );
		
		buttonAddressBook.setOnClickListener( this );
		buttonFacebook.setOnClickListener( this );
		buttonTwitter.setOnClickListener( this );

		// Only afterTextChanged does any work; the other two callbacks are required by the
		// interface.
		editTextSearch.addTextChangedListener( new TextWatcher() {

	        public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

	        }

	        public void onTextChanged( CharSequence s, int start, int before, int count )
	        {

	        }

	        public void afterTextChanged( Editable s )
	        {

	        	Log.d( "FriendsFragment", s.toString() );
	        	String strFilter = s.toString();	            
	            
	            // An empty query drops both filters so both adapters fall back to the full service
	            // lists. Otherwise both lists are refiltered together, so switching tabs keeps the
	            // same query applied.
	            if ( strFilter.equals( "" ) ) { 
	            	friendsFilterArray = null;
	            	adapter.notifyDataSetChanged();
	            	contactsFilterArray = null;
	            	conAdapter.notifyDataSetChanged();
	            } else {
	            	friendsFilterArray = filterFriendsList( strFilter );
	            	adapter.notifyDataSetChanged();

	            	contactsFilterArray = filterContactList( strFilter );
	            	conAdapter.notifyDataSetChanged();
	            }

	        }
	    }); 
		
		// The friends tab is the initial selection; this only changes button and list state, so it
		// can run before the receivers exist.
		onButtonFacebook();
		
		IntentFilter filter;
		
		friendsLoadedReceiver = new FriendsLoadedReceiver();
		filter = new IntentFilter( "com.syvatia.eulou.action.FRIENDSLOADED" );		
		// Registered on the activity rather than through the fragment, which is why each needs a
		// matching unregister in onDestroyView.
		getActivity().registerReceiver( friendsLoadedReceiver, filter );

		contactsLoadedReceiver = new ContactsLoadedReceiver();
		filter = new IntentFilter( "com.syvatia.eulou.action.CONTACTSLOADED" );		
		getActivity().registerReceiver( contactsLoadedReceiver, filter );		

		serviceBoundReceiver = new ServiceBoundReceiver();
		filter = new IntentFilter( "com.syvatia.eulou.action.SERVICEBOUND" );		
		getActivity().registerReceiver( serviceBoundReceiver, filter );		
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {	
		
		// These three receivers were registered on the activity in onCreateView, which runs again
		// for each new view; each must be unregistered exactly once with the view it came with.
		getActivity().unregisterReceiver( friendsLoadedReceiver );
		getActivity().unregisterReceiver( contactsLoadedReceiver );
		getActivity().unregisterReceiver( serviceBoundReceiver );

		super.onDestroyView();
	}
	
	@Override
	public void onClick(View view)
	{
		int i;
		Intent messageIntent;
		UserInfo userInfo;
		String userIDString;

		// The call button case comes from friend rows, which set this fragment as their listener
		// in getView; the other three cases are the tab buttons.
		switch( view.getId() )
		{
		
		case R.id.buttonCall :
			
				MainActivity mainActivity = (MainActivity)getActivity();

				// The tag is the row position set in FriendsListAdapter.getView. With a filter
				// active it indexes friendsFilterArray: if "an" matches two friends, tapping the
				// second row gives tag 1 and reads friendsFilterArray.get(1).
				i = (Integer)view.getTag();
				if ( friendsFilterArray == null ) {
					userInfo = mainActivity.service.friendUsers.get( i );
				} else {
					userInfo = friendsFilterArray.get( i );
				}
				
				// mainSocial 1, 2 or 3 picks the prefix "fb", "tw" or "in" plus that network's ID,
				// so mainSocial 2 with twitterID 42 gives "tw42". Any other value leaves the
				// switch without broadcasting.
				if ( userInfo.mainSocial == 1 ) {
					userIDString = "fb" + userInfo.facebookID;
				} else if ( userInfo.mainSocial == 2 ) {
					userIDString = "tw" + userInfo.twitterID;					
				} else if ( userInfo.mainSocial == 3 ) {
					userIDString = "in" + userInfo.instagramID;
				} else {
					break;
				}
		    	
		    	messageIntent = new Intent();
		    	// The built ID travels as the "SinchID" extra of a CALLBUTTON broadcast sent
		    	// through the activity.
		    	messageIntent.setAction( "com.syvatia.eulou.action.CALLBUTTON" );
		    	messageIntent.putExtra(	"SinchID", userIDString );
		    	mainActivity.sendBroadcast( messageIntent );
				
			break;
				
		case R.id.buttonAddressBook :
			
			onButtonAddressBook();
			
			break;
		
		case R.id.buttonFacebook :
			
			onButtonFacebook();
			
			break;
			
		case R.id.buttonTwitter :
			
			onButtonTwitter();
			
			break;
		
		}
		
	}

	/**
	 * Each tab method marks exactly one button selected and shows only its matching list, so the
	 * three stay in step.
	 */
	private void onButtonAddressBook()
	{
		buttonAddressBook.setSelected( true );
		buttonFacebook.setSelected( false );
		buttonTwitter.setSelected( false );		
		
		// Invisible lists still keep their layout space.
		listViewAddressBook.setVisibility( View.VISIBLE );
		listViewFriends.setVisibility( View.INVISIBLE );
		listViewTwitter.setVisibility( View.INVISIBLE );
	}

	private void onButtonFacebook()
	{
		buttonAddressBook.setSelected( false );
		buttonFacebook.setSelected( true );
		buttonTwitter.setSelected( false );		
		
		listViewAddressBook.setVisibility( View.INVISIBLE );
		listViewFriends.setVisibility( View.VISIBLE );
		listViewTwitter.setVisibility( View.INVISIBLE );
	}
	
	private void onButtonTwitter()
	{
		buttonAddressBook.setSelected( false );
		buttonFacebook.setSelected( false );
		buttonTwitter.setSelected( true );		
		
		listViewAddressBook.setVisibility( View.INVISIBLE );
		listViewFriends.setVisibility( View.INVISIBLE );
		listViewTwitter.setVisibility( View.VISIBLE );
	}
	
	/**
	 * Case-insensitive substring match on userName. Lowercasing with Locale.US keeps results
	 * independent of the device locale, so "jo" matches both "John" and "Marjorie". When the
	 * service is null the loop condition fails at once and an empty list is returned.
	 */
	private ArrayList<UserInfo> filterFriendsList( String filter )
	{
		ArrayList<UserInfo> filteredList = new ArrayList<UserInfo>();
		UserInfo userInfo;
        
        MainActivity mainActivity = (MainActivity)getActivity();
		
        for ( int i = 0; mainActivity.service != null && i < mainActivity.service.friendUsers.size(); i++ ) {
        	userInfo = mainActivity.service.friendUsers.get( i );
        	if ( userInfo.userName.toLowerCase( Locale.US ).contains( filter.toLowerCase( Locale.US ) ) ) {
        		filteredList.add( userInfo );
        	}
        }
		
		return filteredList;
	}
	
	/**
	 * Same matching as filterFriendsList, applied to the service's contactUsers.
	 */
	private ArrayList<UserInfo> filterContactList( String filter )
	{
		ArrayList<UserInfo> filteredList = new ArrayList<UserInfo>();
		UserInfo userInfo;
        
        MainActivity mainActivity = (MainActivity)getActivity();
		
        for ( int i = 0; mainActivity.service != null && i < mainActivity.service.contactUsers.size(); i++ ) {
        	userInfo = mainActivity.service.contactUsers.get( i );
        	if ( userInfo.userName.toLowerCase( Locale.US ).contains( filter.toLowerCase( Locale.US ) ) ) {
        		filteredList.add( userInfo );
        	}
        }
		
		return filteredList;
	}
	
	// Adapter Friends
	private class FriendsListAdapter extends BaseAdapter
	{
		
		@Override
		public int getCount() {
			
			MainActivity mainActivity = (MainActivity)getActivity();
			
			// Reporting zero rows while the service is unbound keeps the list from calling
			// getView, which dereferences the service.
			if ( mainActivity.service == null ) {
				return 0;
			} else {
				if ( friendsFilterArray != null ) {
					return friendsFilterArray.size();
				} else {
					return mainActivity.service.friendUsers.size();
				}
			}
		}

		@Override
		public Object getItem( int position )
		{
			
			MainActivity mainActivity = (MainActivity)getActivity();
			
			if ( friendsFilterArray == null ) {
				return mainActivity.service.friendUsers.get( position );
			} else {
				return friendsFilterArray.get( position );
			}
		}

		@Override
		public long getItemId( int position )
		{
			
			MainActivity mainActivity = (MainActivity)getActivity();
			
			if ( friendsFilterArray == null ) {
				// The row ID is the user's userID rather than the position.
				return mainActivity.service.friendUsers.get( position ).userID;
			} else {
				return friendsFilterArray.get( position ).userID;
			}
		
		}
		
		@SuppressLint( "InflateParams" )
		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{
	    	RelativeLayout layoutItem;
	    	ImageButton imageButton;
	    	TextView textViewName;
	    	FBProfilePictureView pictureView;
	    	
			// Reuses a recycled row when the list offers one and inflates a new one otherwise.
			if ( convertView != null ) {
				layoutItem = (RelativeLayout)convertView;
			} else {
				LayoutInflater inflater = LayoutInflater.from( parent.getContext() );
				// Inflated with a null parent; the lint suppression above covers the warning this
				// raises.
				layoutItem = (RelativeLayout)inflater.inflate( R.layout.friend_list_item, null );
			}
			
	    	MainActivity mainActivity = (MainActivity)getActivity();
			
	    	UserInfo user;

			if ( friendsFilterArray == null ) {
				user = mainActivity.service.friendUsers.get( position );
			} else {
				user = friendsFilterArray.get( position );
			}
			
			pictureView = (FBProfilePictureView)layoutItem.findViewById( R.id.profilePictureView );
			// The picture is always looked up by facebookID, whatever the user's mainSocial is.
			pictureView.setProfileId( user.facebookID );
	    	
			textViewName = (TextView)layoutItem.findViewById( R.id.textViewUserName );
	    	textViewName.setText( user.userName );
	    	
	    	imageButton = (ImageButton)layoutItem.findViewById( R.id.buttonCall );
	    	// The position tag plus this fragment as listener is what lets onClick's call button
	    	// case find the user again.
	    	imageButton.setTag( position );
	    	imageButton.setOnClickListener( FriendsFragment.this );
	    	
	    	return layoutItem;
		}
	}
	
	/**
	 * Handles call buttons on contact rows. It uses the same prefix rules as the friends case in
	 * onClick, but indexes contactsFilterArray or the service's contactUsers, and returns without
	 * broadcasting for an unknown mainSocial.
	 */
	View.OnClickListener callClickListener = new View.OnClickListener() {

		@Override
		public void onClick( View view )
		{
			
			UserInfo userInfo;
			String userIDString;

			MainActivity mainActivity = (MainActivity)getActivity();
			
			int i = (Integer)view.getTag();
			
			if ( contactsFilterArray == null ) {
				userInfo = mainActivity.service.contactUsers.get( i );
			} else {
				userInfo = contactsFilterArray.get( i );
			}
			
			if ( userInfo.mainSocial == 1 ) {
				userIDString = "fb" + userInfo.facebookID;
			} else if ( userInfo.mainSocial == 2 ) {
				userIDString = "tw" + userInfo.twitterID;					
			} else if ( userInfo.mainSocial == 3 ) {
				userIDString = "in" + userInfo.instagramID;
			} else {
				return;
			}
	    	
	    	Intent messageIntent = new Intent();
	    	messageIntent.setAction( "com.syvatia.eulou.action.CALLBUTTON" );
	    	messageIntent.putExtra(	"SinchID", userIDString );
	    	mainActivity.sendBroadcast( messageIntent );
			
		}
		
	};
	
	// Adapter Contacts
	private class ContactListAdapter extends BaseAdapter
	{
		
		@Override
		public int getCount() {
			
			MainActivity mainActivity = (MainActivity)getActivity();
			
			if ( mainActivity.service == null ) {
				return 0;
			} else {
				if ( contactsFilterArray != null ) {
					return contactsFilterArray.size();
				} else {
					return mainActivity.service.contactUsers.size();
				}
			}
		}

		@Override
		public Object getItem( int position )
		{
			
			MainActivity mainActivity = (MainActivity)getActivity();

			if ( contactsFilterArray == null ) {
				return mainActivity.service.contactUsers.get( position );
			} else {
				return contactsFilterArray.get( position );
			}
		}

		@Override
		public long getItemId( int position )
		{
			
			MainActivity mainActivity = (MainActivity)getActivity();

			if ( contactsFilterArray == null ) {
				return mainActivity.service.contactUsers.get( position ).userID;
			} else {
				return contactsFilterArray.get( position ).userID;
			}
		
		}
		
		@SuppressLint( "InflateParams" )
		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{
	    	RelativeLayout layoutItem;
	    	ImageButton imageButton;
	    	TextView textViewName;
	    	FBProfilePictureView pictureView;
	    	
			if ( convertView != null ) {
				layoutItem = (RelativeLayout)convertView;
			} else {
				LayoutInflater inflater = LayoutInflater.from( parent.getContext() );
				layoutItem = (RelativeLayout)inflater.inflate( R.layout.friend_list_item, null );
			}
			
	    	MainActivity mainActivity = (MainActivity)getActivity();
			
	    	UserInfo user;

			if ( contactsFilterArray == null ) {
				user = mainActivity.service.contactUsers.get( position );
			} else {
				user = contactsFilterArray.get( position );
			}
			
			pictureView = (FBProfilePictureView)layoutItem.findViewById( R.id.profilePictureView );
			pictureView.setProfileId( user.facebookID );
	    	
			textViewName = (TextView)layoutItem.findViewById( R.id.textViewUserName );
	    	textViewName.setText( user.userName );
	    	
	    	imageButton = (ImageButton)layoutItem.findViewById( R.id.buttonCall );
	    	imageButton.setTag( position );
	    	imageButton.setOnClickListener( callClickListener );
	    	
	    	return layoutItem;
		}
	}
	
	/**
	 * Fires on the FRIENDSLOADED action and only redraws the friends list from its current source.
	 */
	private class FriendsLoadedReceiver extends BroadcastReceiver 
	{
	      @Override
	      public void onReceive( Context context, Intent intent )
	      {
	    	  
	    	  Log.d( "FriendsLoadedReceiver", "FriendsLoadedReceiver.onReceive" );
	    	// Notify changes
			adapter.notifyDataSetChanged();
	    
	      }
	};
	
	/**
	 * Fires on the CONTACTSLOADED action and only redraws the contacts list.
	 */
	private class ContactsLoadedReceiver extends BroadcastReceiver 
	{
	      @Override
	      public void onReceive( Context context, Intent intent )
	      {
	    	  
	    	  Log.d( "ContactsLoadedReceiver", "ContactsLoadedReceiver.onReceive" );
	    	// Notify changes
			conAdapter.notifyDataSetChanged();
	    
	      }
	};
	
	/**
	 * Fires on the SERVICEBOUND action, when the service field becomes usable.
	 */
	private class ServiceBoundReceiver extends BroadcastReceiver 
	{
	      @Override
	      public void onReceive( Context context, Intent intent )
	      {
	    	  	    	  
	    	  MainActivity mainActivity = (MainActivity)getActivity();
	    	  	    	  
	    	  // An empty list triggers a request for that data; a non-empty one is simply redrawn.
	    	  // A later FRIENDSLOADED or CONTACTSLOADED broadcast then refreshes the requested
	    	  // list.
	    	  if ( mainActivity.service.friendUsers.size() == 0 ) {
	    		  mainActivity.service.requestFriendsFacebook();
	    	  } else {
	    		  adapter.notifyDataSetChanged();
	    	  }
	    	  
	    	  if ( mainActivity.service.contactUsers.size() == 0 ) {
	    		  mainActivity.service.requestUsersFromContacts();
	    	  } else {
	    		  conAdapter.notifyDataSetChanged();
	    	  }

	      }
	};
	
}
