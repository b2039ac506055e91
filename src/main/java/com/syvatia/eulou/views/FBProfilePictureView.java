package com.syvatia.eulou.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.syvatia.eulou.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows the Facebook picture of a profile id, fetched from the Graph off the main thread, and the
 * blank placeholder while it has none.
 */
public class FBProfilePictureView extends ImageView
{
	
	String profileId;
	
	public FBProfilePictureView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		setImageResource( R.drawable.com_facebook_profile_picture_blank_square );
	}
	
	public void setProfileId( final String id )
	{
		profileId = id;
		setImageResource( R.drawable.com_facebook_profile_picture_blank_square );
		
		if ( id == null || id.length() == 0 ) {
			return;
		}
		
		final String url = getContext().getString( R.string.graph_url ) + id + "/picture";
		final Handler handler = new Handler( Looper.getMainLooper() );
		
		new Thread( new Runnable() {
			
			public void run()
			{
				try {
					InputStream in = new URL( url ).openStream();
					final Bitmap picture = BitmapFactory.decodeStream( in );
					in.close();
					
					handler.post( new Runnable() {
						
						public void run()
						{
							// A recycled row may have been given another id meanwhile.
							if ( picture != null && id.equals( profileId ) ) {
								setImageBitmap( picture );
							}
						}
					});
				} catch ( IOException e ) {
					Log.w( "FBProfilePictureView", "No picture for " + id + ": " + e );
				}
			}
		}).start();
	}
	
}
