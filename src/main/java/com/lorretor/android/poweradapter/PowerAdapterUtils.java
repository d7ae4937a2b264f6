package com.lorretor.android.poweradapter;

import android.content.Context;
import android.view.View;

public class PowerAdapterUtils
{
	/**
	 * Reuses convertView when it is given. Otherwise it builds a view through the class's
	 * single-argument Context constructor, and returns null if that fails.
	 */
	public static <VIEW_CLASS extends View> VIEW_CLASS getView(Class<VIEW_CLASS> viewClass, Context context, View convertView)
	{
		// create a new view of the given class when there is none to reuse
		if (convertView == null)
		{
			try
			{
				convertView = (VIEW_CLASS) viewClass.getConstructor(Context.class).newInstance(context);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
				return null;
			}
		}
		return (VIEW_CLASS) convertView;
	}
}
