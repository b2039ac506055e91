/*
 * Checks that MessagesActivity, after its full setup, has no title bar, is locked to portrait and
 * sets one content view that holds no children.
 */
package com.syvatia.eulou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class MessagesActivityTest
{
	
	@Test
	public void opensPortraitWithoutTitleOnItsLayout()
	{
		MessagesActivity activity = Robolectric.buildActivity( MessagesActivity.class ).setup().get();
		
		assertTrue( activity.getWindow().hasFeature( Window.FEATURE_NO_TITLE ) );
		assertEquals( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation() );
		ViewGroup content = (ViewGroup)activity.findViewById( android.R.id.content );
		assertEquals( 1, content.getChildCount() );
		// The single child under android.R.id.content is the set layout's root; zero children
		// under it means that layout is empty.
		assertEquals( 0, ( (ViewGroup)content.getChildAt( 0 ) ).getChildCount() );
	}
	
}
