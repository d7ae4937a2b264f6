/*
 * Maps web pages to a URL and a title for a web view, and getIntent packs both into a Bundle under
 * "Title" and "Url".
 */
package com.jallafen.android.common.requests;

import android.os.Bundle;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.services.Settings;
import com.lorretor.android.util.StringUtils;

public enum WebViewRequestHelper
{
	DEFAULT("", 0)
	{
		@Override
		public String getUrl(Object... args)
		{
			// DEFAULT takes the full URL as its first argument and does not prepend the web base
			// URL.
			return args[0].toString();
		}
	},
	NOTIFICATIONS("", R.string.notifications);

	private final String mEndpoint;
	private int mTitle;

	WebViewRequestHelper(String mEndpoint, int titleId)
	{
		this.mEndpoint = mEndpoint;
		this.mTitle = titleId;
	}

	public String getUrl(Object... args)
	{
		return Settings.webBaseUrl() + build(args);
	}

	public String build(Object... args)
	{
		if (StringUtils.stringNotNullOrEmpty(mEndpoint)) {
			// mEndpoint is a format pattern filled in from args. Both constants have an empty
			// endpoint, so NOTIFICATIONS opens the web base URL itself.
			return "/" + String.format(mEndpoint, args);
		}

		return "";
	}

	public Bundle getIntent(Object... args)
	{
		Bundle bundle = new Bundle();
		bundle.putString("Title", Application.getResourceString(mTitle));
		bundle.putString("Url", getUrl(args));

		return bundle;
	}
}
