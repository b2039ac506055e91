/*
 * Stand-in for the device's address book (the com.android.contacts authority), which only a phone
 * has: it answers queries of ContactsContract.CommonDataKinds.Phone.CONTENT_URI with the contacts in
 * stubs/data/contacts.tsv (name, number). The start and the tests register it with Robolectric.
 */
package com.syvatia.eulou.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.io.IOException;
import java.util.List;

public class ContactsProviderStub extends ContentProvider
{
	
	List<String[]> contacts;
	
	@Override
	public boolean onCreate()
	{
		try {
			contacts = StubServer.read( "stubs/data/contacts.tsv" );
		} catch ( IOException e ) {
			throw new IllegalStateException( e );
		}
		return true;
	}
	
	@Override
	public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder )
	{
		if ( !uri.equals( Phone.CONTENT_URI ) ) {
			return null;
		}
		if ( projection == null ) {
			projection = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER };
		}
		MatrixCursor cursor = new MatrixCursor( projection );
		// Every contact becomes a row, because this stub ignores selection, selectionArgs and
		// sortOrder. The device's contacts provider filters and sorts by them, and it fills
		// columns that stay null here.
		for ( String[] contact : contacts ) {
			Object[] row = new Object[projection.length];
			for ( int i = 0; i < projection.length; i++ ) {
				row[i] = projection[i].equals( Phone.DISPLAY_NAME ) ? contact[0] : projection[i].equals( Phone.NUMBER ) ? contact[1] : null;
			}
			cursor.addRow( row );
		}
		return cursor;
	}
	
	@Override
	public String getType( Uri uri )
	{
		return null;
	}
	
	@Override
	public Uri insert( Uri uri, ContentValues values )
	{
		throw new UnsupportedOperationException();
	}
	
	@Override
	public int delete( Uri uri, String selection, String[] selectionArgs )
	{
		throw new UnsupportedOperationException();
	}
	
	@Override
	public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs )
	{
		throw new UnsupportedOperationException();
	}
	
}
