// Stand-in for the ad SDK, which no registry here serves and no ad server answers: a banner
// strip that never has an ad and tells its listener so on every load.
package com.google.ads;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdRequest.ErrorCode;

public class AdView extends View implements Ad
{
	private final AdSize size;
	private AdListener listener;

	public AdView(Activity activity, AdSize size, String adUnitId)
	{
		super(activity);
		this.size = size;
	}

	public void loadAd(AdRequest request)
	{
		if(listener != null)
			listener.onFailedToReceiveAd(this, ErrorCode.NO_FILL);
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public void destroy()
	{
		listener = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(getDefaultSize((int)(size.width*density), widthMeasureSpec),
				resolveSize((int)(size.height*density), heightMeasureSpec));
	}
}
