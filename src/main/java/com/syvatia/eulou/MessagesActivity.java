/*
 * Shows the messages layout in a portrait-only window with no title bar; the title feature is
 * requested before setContentView, which the platform requires.
 */
package com.syvatia.eulou;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

public class MessagesActivity extends Activity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		
		super.onCreate( savedInstanceState );
		
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		
		setContentView( R.layout.activity_messages );
		
	}

}
