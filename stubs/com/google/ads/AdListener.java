// Stand-in for the ad SDK, which no registry here serves: only what memoria.lib.MemoAd uses.
package com.google.ads;

import com.google.ads.AdRequest.ErrorCode;

/** Told what became of an ad request. */
public interface AdListener
{
	void onReceiveAd(Ad ad);
	void onFailedToReceiveAd(Ad ad, ErrorCode errorCode);
	void onPresentScreen(Ad ad);
	void onDismissScreen(Ad ad);
	void onLeaveApplication(Ad ad);
}
