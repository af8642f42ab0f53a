// Stand-in for the ad SDK, which no registry here serves: only what memoria.lib.MemoAd uses.
package com.google.ads;

/** A banner's size in dp. */
public class AdSize
{
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	AdSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
}
