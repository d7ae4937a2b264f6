/*
 * Drives at most one ExoPlayer at a time for the exercise in data: startVideo builds and prepares
 * it, stopVideo releases it, and the three click handlers and the player listener change its
 * state. Every change ends in updateControlsUi. That method derives the visibility of the video
 * surface and both buttons, and the mute label, from the stream URL, the player's play-when-ready
 * flag and the stored mute preference.
 */
package com.jallafen.android.common.fragments.exercises.views;

import android.content.Context;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.services.Video;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

/**
 * Header of the exercise screen: the exercise's image, and over it the exercise's video when it
 * has a stream. The image shows until the video draws its first frame, and again when the video
 * stops or can't be played. Autoplay and sound follow the preferences kept by services.Video; the
 * sound button changes the stored one. startVideo makes the player, stopVideo releases it.
 * data must hold the Exercise under "exercise".
 */
public class ExerciseMediaCellView extends ItemView {

    private static final String TAG = "ExerciseMediaCellView";

    @PIView private TextureView videoTextureView;

    @PIView private ImageView mainImageView;

    @PIView private Button playButtonView;

    @PIView private Button muteButtonView;

    private Exercise exercise;

    /**
     * Null whenever no video is set up; this view owns it, and only stopVideo releases it.
     */
    private SimpleExoPlayer player;

    /**
     * Kept in a field so that the same listener can be removed before release.
     */
    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onRenderedFirstFrame() {
            mainImageView.setVisibility(View.GONE);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // Refreshes the controls each time playback starts or stops.
            updateControlsUi();
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // The image stays; Play tries the stream again with a new player.
            stopVideo();
        }
    };

    public ExerciseMediaCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_exercise_media_cell);
    }

    @Override
    public void updateMainUi() {
        exercise = (Exercise) data.get("exercise");

        // A pending load for an earlier exercise is cancelled and the default image set, so a
        // reused cell never shows the previous thumbnail; a blank thumbnail keeps the default.
        Picasso.get().cancelRequest(mainImageView);
        mainImageView.setImageResource(R.drawable.default_image_sm);
        if (StringUtils.isNotBlank(exercise.getThumbnail())) {
            Picasso.get()
                    .load(exercise.getThumbnail())
                    .placeholder(R.drawable.default_image_sm)
                    .error(R.drawable.default_image_sm)
                    .into(mainImageView);
        }

        updateControlsUi();
    }

    // =================================================================================================================
    // Video

    public void startVideo() {
        // Does nothing when a player exists or the exercise has no stream, so repeated calls still
        // make only one player.
        if (player != null || !hasVideo()) {
            return;
        }

        player = new SimpleExoPlayer.Builder(getContext()).build();
        player.addListener(playerListener);
        player.setVideoTextureView(videoTextureView);
        // REPEAT_MODE_ALL loops the single stream.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.setVolume(Video.getInstance().getShouldMute() ? 0f : 1f);
        player.setMediaItem(MediaItem.fromUri(exercise.getStreamUrl()));
        // Playback begins on its own only when autoplay is on; otherwise the play button stays
        // visible.
        player.setPlayWhenReady(Video.getInstance().getShouldAutoplay());
        player.prepare();

        updateControlsUi();
    }

    public void stopVideo() {
        if (player == null) {
            return;
        }

        // The field is cleared before release, so a call back into stopVideo during it returns at
        // the guard, and the listener is removed so no callback arrives after release.
        SimpleExoPlayer released = player;
        player = null;
        released.removeListener(playerListener);
        released.release();

        // The thumbnail shows again, since onRenderedFirstFrame hid it.
        mainImageView.setVisibility(View.VISIBLE);
        updateControlsUi();
    }

    private boolean hasVideo() {
        return exercise != null && StringUtils.isNotBlank(exercise.getStreamUrl());
    }

    // =================================================================================================================
    // Event Handlers

    @PIMethod
    private void onClickPlayButtonView() {
        // startVideo can leave player null when there is no stream, hence the second check; Play
        // always plays, whatever the autoplay preference.
        if (player == null) {
            startVideo();
        }
        if (player != null) {
            player.setPlayWhenReady(true);
        }
        updateControlsUi();
    }

    @PIMethod
    private void onClickVideoTextureView() {
        // A tap on the playing video pauses it.
        if (player != null) {
            // Pausing keeps the player, so Play resumes without building a new one.
            player.setPlayWhenReady(false);
        }
        updateControlsUi();
    }

    @PIMethod
    private void onClickMuteButtonView() {
        // Flips the stored preference, so players started later use it too, and applies it to the
        // current player at once.
        boolean mute = !Video.getInstance().getShouldMute();
        Video.getInstance().setShouldMute(mute);
        if (player != null) {
            player.setVolume(mute ? 0f : 1f);
        }
        updateControlsUi();
    }

    // =================================================================================================================
    // Helpers

    private void updateControlsUi() {
        boolean hasVideo = hasVideo();
        // Play-when-ready stands for playing, so the play button hides as soon as play is asked
        // for, even while the stream buffers.
        boolean playing = player != null && player.getPlayWhenReady();

        videoTextureView.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
        playButtonView.setVisibility(hasVideo && !playing ? View.VISIBLE : View.GONE);
        muteButtonView.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
        // The label names the action: unmute while muted, mute otherwise.
        muteButtonView.setText(Video.getInstance().getShouldMute() ? R.string.exercise_video_unmute : R.string.exercise_video_mute);
    }
}
