// Stand-in for the ad SDK, which no registry here serves: only what memoria.lib.MemoAd uses.
package com.google.ads;

/** Anything that shows ads. */
public interface Ad
{
}
