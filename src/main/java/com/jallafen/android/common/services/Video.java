package com.jallafen.android.common.services;

import android.util.Log;

import com.jallafen.android.common.utils.StaticPrefs;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

public class Video {

    private final static String TAG = "Video";
    private static Video instance;
    public static synchronized Video getInstance(){
        if(Video.instance == null) {
            Video.instance = new Video();
            Log.i(TAG, "Video");
        }
        return Video.instance;
    }

    /**
     * Holds at most three players, with soft values, so memory pressure can also evict them. Every
     * eviction or invalidation releases the player, except one the collector already took, so
     * callers must not keep using a player after it leaves the cache.
     */
    private com.google.common.cache.Cache<String, SimpleExoPlayer> cache = CacheBuilder.newBuilder()
            .softValues()
            .maximumSize(3)
            .removalListener(new RemovalListener<String, SimpleExoPlayer>() {
                @Override
                public void onRemoval(RemovalNotification<String, SimpleExoPlayer> removal) {
                    SimpleExoPlayer player = removal.getValue();
                    // A player the collector took is already gone.
                    if (player != null) player.release();
                }})
            .build();
    private Video () {
    }

    public com.google.common.cache.Cache<String, SimpleExoPlayer> getCache(){
        return cache;
    }

    private final static String SERVICES_VIDEO_AUTOPLAY_KEY = "services::video::autoplay::enabled::key";
    private Boolean shouldAutoplay;
    public Boolean getShouldAutoplay() {
        // The value is read from StaticPrefs only once and cached in memory after that. Autoplay
        // defaults to true.
        if (shouldAutoplay != null) { return shouldAutoplay; }
        shouldAutoplay = StaticPrefs.getBool(SERVICES_VIDEO_AUTOPLAY_KEY, true);
        return shouldAutoplay;
    }
    public void setShouldAutoplay(Boolean autoplay) {
        // The memory copy and the stored preference are updated together, so later reads agree.
        shouldAutoplay = autoplay;
        StaticPrefs.putBoolean(SERVICES_VIDEO_AUTOPLAY_KEY, autoplay);
    }

    private final static String SERVICES_VIDEO_MUTE_KEY = "services::video::mute::enabled::key";
    private Boolean shouldMute;
    public Boolean getShouldMute() {
        // Mute defaults to false and is cached after the first read.
        if (shouldMute != null) { return shouldMute; }
        shouldMute = StaticPrefs.getBool(SERVICES_VIDEO_MUTE_KEY, false);
        return shouldMute;
    }
    public void setShouldMute(Boolean mute) {
        shouldMute = mute;
        StaticPrefs.putBoolean(SERVICES_VIDEO_MUTE_KEY, mute);
    }
}
