/*
 * Sets the ad id that MemoAd's onCreate reads when creating the banner.
 */
package memoria.butt.app1;

import android.os.Bundle;

import memoria.lib.MemoAd;

public class Memo extends MemoAd 
{        
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		adid = "YOUR_ADMOB_PUBLISHER_ID";
		super.onCreate(savedInstanceState);
	}
}
