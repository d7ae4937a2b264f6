/*
 * Broadcast receiver that, on each broadcast it gets, checks network connectivity, passes the
 * boolean result to every registered listener and then logs it. One lazily created shared instance
 * holds the listener list, and listeners stay registered for the receiver's lifetime.
 */
package com.jallafen.android.common.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorretor.android.util.FZLog;
import com.lorretor.android.util.NetworkUtils;

import java.util.ArrayList;

public class NetworkReceiver extends BroadcastReceiver {

	private static NetworkReceiver receiver;

	public interface InternetConnectionChangedListener {
		public void internetConnectionChanged(boolean isConnected);
	}

	private ArrayList<InternetConnectionChangedListener> mListeners = new ArrayList<>();

	public static NetworkReceiver getSharedReceiver()
	{
		if (receiver == null) {
			receiver = new NetworkReceiver();
		}

		return receiver;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Connectivity is read fresh through NetworkUtils on every broadcast; the intent's
		// contents are not used.
		boolean isConnected = NetworkUtils.haveNetworkConnection(context);

		for (InternetConnectionChangedListener listener : mListeners) {
			listener.internetConnectionChanged(isConnected);
		}

		FZLog.d("NetworkReceiver", "Connected: " + isConnected);
	}

	public void addInternetConnectionChangedListener(InternetConnectionChangedListener listener)
	{
		// Duplicates, judged by equals, are skipped, so each listener is notified once per
		// broadcast.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}
}
