/*
 * Handles taps on links inside a TextView. When the finger lifts, it finds the URLSpan under the
 * touch and either pushes an in-app fragment for it or opens the URL through an intent. An
 * optional listener is then told of the link. Touches that hit no link, and all other actions,
 * fall through to the standard behaviour.
 */
package com.jallafen.android.common.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jallafen.android.common.activities.MainActivity;

public class CustomLinkMovementMethod extends LinkMovementMethod
{
	private static String TAG = "CustomLinkMovementMethod";

	public interface OnLinkClickListener
    {
        void onLinkClick(String link);
        void onLinkDone();
    }

	/**
	 * One instance is shared by every caller of getInstance, so a listener set on it applies to
	 * every text view using that instance.
	 */
	private static CustomLinkMovementMethod linkMovementMethod = new CustomLinkMovementMethod();
	private OnLinkClickListener mLinkListener;

    public void setLinkListener(OnLinkClickListener listener)
    {
        mLinkListener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
	{
		int action = event.getAction();

		if (action == MotionEvent.ACTION_UP)
		{
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Converts the touch from view coordinates to layout coordinates by removing padding
			// and adding scroll, so line and offset lookups match the text.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

			if (link.length != 0)
			{
				String url = link[0].getURL();
				// The widget's context must be a MainActivity or this cast throws.
				MainActivity activity = (MainActivity) widget.getContext();

				Fragment fragment = NavigationMediator.fragmentForUrl(url, true);

				// When no fragment is returned for the URL, an ACTION_VIEW intent opens it
				// instead.
				if (fragment == null)
				{
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					activity.startActivity(i);
				}
				else
				{
					activity.pushFragment(fragment);
				}
				
				if(mLinkListener != null)
                {
                    mLinkListener.onLinkClick(url);
                }
				return true;
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}

	public static CustomLinkMovementMethod getInstance()
	{
		return linkMovementMethod;
	}

}
