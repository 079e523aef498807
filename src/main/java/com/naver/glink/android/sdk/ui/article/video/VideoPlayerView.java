/*
 * Drives the views inside one video page. load shows the logo and sets the address; start hides
 * the logo and play button and plays; reset restores the idle look; clear stops playback and drops
 * the address and logo. Player keeps the VideoView, its close button and the current Uri, which
 * reset uses to prepare the video again. Every start and every press on the root goes to the video
 * event listener with the fullscreen flag given at construction.
 */
package com.naver.glink.android.sdk.ui.article.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.util.UriUtils;

/**
 * A plain video player over the views of a video page: the logo image until play is pressed,
 * then the video with its close button.
 */
public class VideoPlayerView {

  public interface VideoEventListener {
    void onVideoEvent(boolean fullscreen);
  }

  /** The video itself and its close button. */
  public static class Player {
    private final VideoView videoView;
    private final View closeButton;
    /**
     * Null before load and after clear, which stops reset from setting a video.
     */
    private Uri uri;

    Player(View root) {
      videoView = root.findViewById(R.id.video_view);
      closeButton = root.findViewById(R.id.video_close);
    }

    public void setOnVideoCloseClickListener(View.OnClickListener listener) {
      closeButton.setOnClickListener(listener);
    }

    public void stop() {
      videoView.stopPlayback();
    }

    public boolean isPlaying() {
      return videoView.isPlaying();
    }
  }

  public final Player player;
  private final boolean fullscreen;
  private final ImageView logo;
  private final View playButton;
  private final TextView errorView;
  /**
   * When set, the close button also stays visible in the idle state.
   */
  private boolean bannerMode;
  /**
   * Starts as a listener that does nothing, so events before one is set are dropped.
   */
  private VideoEventListener videoEventListener = new VideoEventListener() {
    @Override public void onVideoEvent(boolean fullscreen) {
    }
  };

  public VideoPlayerView(View root, boolean fullscreen) {
    this.fullscreen = fullscreen;
    player = new Player(root);
    logo = root.findViewById(R.id.video_logo);
    errorView = root.findViewById(R.id.video_error);
    playButton = root.findViewById(R.id.video_play);
    // Play starts the video directly; the root's click listener is a separate path.
    playButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        start();
      }
    });
    // Letting go of a dragged page presses it (DragView): that press is the video event that the
    // viewer's holder skips after a drag, so the next press of play plays.
    root.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        videoEventListener.onVideoEvent(fullscreen);
      }
    });
  }

  /** Shows the logo image and prepares the video whose address is vid. */
  public void load(Context context, String vid, String logoImage) {
    // Hides an error left from an earlier load.
    errorView.setVisibility(View.GONE);
    // Without a logo address, the image view keeps whatever it showed before.
    if (!TextUtils.isEmpty(logoImage)) {
      Glide.with(context).load(logoImage).into(logo);
    }
    player.uri = UriUtils.parse(vid);
    reset();
  }

  public void start() {
    logo.setVisibility(View.GONE);
    playButton.setVisibility(View.GONE);
    player.closeButton.setVisibility(View.VISIBLE);
    player.videoView.start();
    videoEventListener.onVideoEvent(fullscreen);
  }

  public void showError(String message) {
    errorView.setText(message);
    errorView.setVisibility(View.VISIBLE);
    playButton.setVisibility(View.GONE);
  }

  public VideoEventListener getVideoEventListener() {
    return videoEventListener;
  }

  public void setVideoEventListener(VideoEventListener listener) {
    videoEventListener = listener;
  }

  /** Back to the logo and the play button; the video plays again from its start. */
  public void reset() {
    logo.setVisibility(View.VISIBLE);
    playButton.setVisibility(View.VISIBLE);
    player.closeButton.setVisibility(bannerMode ? View.VISIBLE : View.GONE);
    // Skipped while the video plays, so a reset during playback doesn't reload the video.
    if (player.uri != null && !player.isPlaying()) {
      player.videoView.setVideoURI(player.uri);
    }
  }

  /** Ends the video and lets go of the logo; the next load prepares a video again. */
  public void clear() {
    player.stop();
    player.uri = null;
    // Cancels any Glide load still pending into the logo, so a late result can't fill the view
    // after it is cleared.
    Glide.clear(logo);
    logo.setImageDrawable(null);
    reset();
  }

  /** A banner's video can be closed before it plays, which closes the viewer. */
  public void setBannerMode(boolean bannerMode) {
    this.bannerMode = bannerMode;
    // Turning banner mode off leaves the button as it is; the next reset hides it.
    player.closeButton.setVisibility(bannerMode ? View.VISIBLE : player.closeButton.getVisibility());
  }
}
