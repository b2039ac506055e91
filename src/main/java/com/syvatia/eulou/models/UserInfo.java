package com.syvatia.eulou.models;

/**
 * A user of the app as its server returns it.
 */
public class UserInfo
{
	public long userID;
	public String userName;
	
	/** The network the user calls from: 1 Facebook, 2 Twitter, 3 Instagram. */
	public int mainSocial;
	
	public String facebookID;
	public String twitterID;
	public String instagramID;
}
