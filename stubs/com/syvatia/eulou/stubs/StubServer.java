/*
 * Stand-in for Facebook's Graph and for the app's own server, neither of which can be had here: one
 * small HTTP server on this machine's loopback that answers from the plain files in stubs/data
 * (friends.tsv: the signed-in user's Facebook friends; users.tsv: the app's registered users;
 * pictures/<facebook id>.png). See the README; by hand:
 *   java stubs/com/syvatia/eulou/stubs/StubServer.java [port] [data folder]
 */
package com.syvatia.eulou.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StubServer
{
	
	/** Serves GET /graph/me/friends, /graph/<id>/picture and /api/users?facebook=<ids> or ?phone=<numbers>. */
	public static HttpServer start( int port, final String data ) throws IOException
	{
		final List<String[]> friends = read( data + "/friends.tsv" );
		final List<String[]> users = read( data + "/users.tsv" );
		HttpServer server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), port ), 0 );
		
		server.createContext( "/graph/", exchange -> {
			String path = exchange.getRequestURI().getPath().substring( "/graph/".length() );
			File picture = new File( data + "/pictures/" + path.replace( "/picture", ".png" ) );
			if ( path.equals( "me/friends" ) ) {
				StringBuilder json = new StringBuilder();
				for ( String[] friend : friends ) {
					json.append( json.length() == 0 ? "" : "," ).append( "{\"id\":" + quote( friend[0] ) + ",\"name\":" + quote( friend[1] ) + "}" );
				}
				answer( exchange, 200, "application/json", ( "{\"data\":[" + json + "]}" ).getBytes( StandardCharsets.UTF_8 ) );
			} else if ( path.endsWith( "/picture" ) && picture.isFile() ) {
				answer( exchange, 200, "image/png", Files.readAllBytes( picture.toPath() ) );
			} else {
				answer( exchange, 404, "text/plain", "Not found".getBytes( StandardCharsets.UTF_8 ) );
			}
		});
		
		// A user is found by the Facebook id, or by the digits of the phone number.
		server.createContext( "/api/users", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			boolean byPhone = query != null && query.startsWith( "phone=" );
			Set<String> keys = new HashSet<String>();
			if ( query != null && query.indexOf( '=' ) >= 0 ) {
				for ( String key : URLDecoder.decode( query.substring( query.indexOf( '=' ) + 1 ), "UTF-8" ).split( "," ) ) {
					keys.add( byPhone ? key.replaceAll( "\\D", "" ) : key );
				}
			}
			StringBuilder json = new StringBuilder();
			for ( String[] user : users ) {
				String key = byPhone ? user[6].replaceAll( "\\D", "" ) : user[3];
				if ( !key.isEmpty() && keys.contains( key ) ) {
					json.append( json.length() == 0 ? "" : "," ).append( "{\"userID\":" + user[0] + ",\"userName\":" + quote( user[1] )
						+ ",\"mainSocial\":" + user[2] + ",\"facebookID\":" + quote( user[3] ) + ",\"twitterID\":" + quote( user[4] )
						+ ",\"instagramID\":" + quote( user[5] ) + "}" );
				}
			}
			answer( exchange, 200, "application/json", ( "[" + json + "]" ).getBytes( StandardCharsets.UTF_8 ) );
		});
		
		server.start();
		return server;
	}
	
	/** The rows of a tab-separated file, lines starting with # left out. */
	public static List<String[]> read( String file ) throws IOException
	{
		List<String[]> rows = new ArrayList<String[]>();
		for ( String line : Files.readAllLines( new File( file ).toPath(), StandardCharsets.UTF_8 ) ) {
			if ( !line.isEmpty() && !line.startsWith( "#" ) ) {
				rows.add( Arrays.copyOf( line.split( "\t", -1 ), 7 ) );
			}
		}
		return rows;
	}
	
	static String quote( String text )
	{
		return "\"" + ( text == null ? "" : text.replace( "\\", "\\\\" ).replace( "\"", "\\\"" ) ) + "\"";
	}
	
	static void answer( HttpExchange exchange, int status, String type, byte[] body ) throws IOException
	{
		exchange.getResponseHeaders().set( "Content-Type", type );
		exchange.sendResponseHeaders( status, body.length );
		OutputStream out = exchange.getResponseBody();
		out.write( body );
		out.close();
	}
	
	public static void main( String[] args ) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt( args[0] ) : 18473;
		start( port, args.length > 1 ? args[1] : "stubs/data" );
		System.out.println( "Stub server on http://localhost:" + port + "/graph/ and /api/" );
	}
	
}
