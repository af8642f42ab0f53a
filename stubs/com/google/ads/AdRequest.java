// Stand-in for the ad SDK, which no registry here serves: only what memoria.lib.MemoAd uses.
package com.google.ads;

import java.util.LinkedHashSet;
import java.util.Set;

/** What an ad is asked for with: its keywords, each kept once. */
public class AdRequest
{
	public enum ErrorCode { NO_FILL }

	private final Set<String> keywords = new LinkedHashSet<String>();

	public void addKeyword(String keyword)
	{
		keywords.add(keyword);
	}

	public Set<String> getKeywords()
	{
		return keywords;
	}
}
