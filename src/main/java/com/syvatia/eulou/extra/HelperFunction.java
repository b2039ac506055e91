/*
 * Blocking HTTP helpers that run on the calling thread. fetch reads a whole response body as UTF-8
 * text, and getUsers parses that text as a JSON array into UserInfo objects.
 */
package com.syvatia.eulou.extra;

import com.syvatia.eulou.models.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class HelperFunction
{
	
	/** GETs url and returns the body; an unreachable server or an error answer throws. */
	public static String fetch( String url ) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection)new URL( url ).openConnection();
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 only at end of stream, and each chunk of up to 4096 bytes is
			// appended, so a body of any length is collected.
			while ( ( n = in.read( buffer ) ) != -1 ) {
				body.write( buffer, 0, n );
			}
			return body.toString( "UTF-8" );
		} finally {
			// In finally, so the connection is released whether the read succeeds or throws.
			connection.disconnect();
		}
	}
	
	/** GETs url, which answers a JSON array of users, and returns them in its order. */
	public static ArrayList<UserInfo> getUsers( String url ) throws IOException, JSONException
	{
		JSONArray array = new JSONArray( fetch( url ) );
		ArrayList<UserInfo> users = new ArrayList<UserInfo>();
		
		for ( int i = 0; i < array.length(); i++ ) {
			JSONObject json = array.getJSONObject( i );
			UserInfo user = new UserInfo();
			// userID and userName are required: a missing key throws JSONException and loses the
			// whole list. The other four fields fall back to 0 or the empty string.
			user.userID = json.getLong( "userID" );
			user.userName = json.getString( "userName" );
			user.mainSocial = json.optInt( "mainSocial" );
			user.facebookID = json.optString( "facebookID" );
			user.twitterID = json.optString( "twitterID" );
			user.instagramID = json.optString( "instagramID" );
			users.add( user );
		}
		
		return users;
	}
	
}
