/*
 * Shows one video page of the media viewer through a VideoPlayerView. When selected, bind loads
 * the video (or shows the media's error), wraps the player's existing event listener so an event
 * that follows a drag is ignored, and registers on the event bus for DragEvents. When unselected
 * it clears the player and unregisters. isPlaying returns the closed flag, which a video event
 * sets and the close button clears outside banner mode.
 */
package com.naver.glink.android.sdk.ui.viewer.holder;

import android.content.Context;
import android.view.View;

import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.ui.article.video.VideoPlayerView;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerDialog;
import com.naver.glink.android.sdk.ui.widget.dragviewer.DragView;
import com.naver.glink.android.sdk.util.EventBusHelper;
import com.squareup.otto.Subscribe;

public class VideoViewerHolder implements ViewerHolder {

    private final View view;
    private final VideoPlayerView videoPlayer;

    /**
     * Tracks bus registration so register and unregister each act only once however often bind
     * runs.
     */
    private boolean registered;
    /**
     * Set by a DRAGGING event and consumed by the next video event, which is then skipped.
     */
    private boolean dragging;
    private boolean closed;

    public VideoViewerHolder(View itemView) {
        this.view = itemView;
        this.videoPlayer = new VideoPlayerView(itemView, true);
    }

    @Override public View getView() {
        return view;
    }

    @Override public void bind(Context context, final MediaViewerDialog.From from, final ArticleMedia media, boolean selected) {
        if (selected) {
            if (media.hasError()) {
                videoPlayer.showError(media.getErrorMessage(true));
            } else {
                videoPlayer.load(context, media.vid, media.logoImage);
                // The current listener is captured before replacement so the wrapper can still
                // forward events to it.
                final VideoPlayerView.VideoEventListener listener = videoPlayer.getVideoEventListener();
                videoPlayer.setVideoEventListener(new VideoPlayerView.VideoEventListener() {
                    @Override public void onVideoEvent(boolean fullscreen) {
                        // One drag suppresses exactly one following video event, then the flag
                        // resets.
                        if (dragging) {
                            dragging = false;
                            return;
                        }
                        closed = true; //닫혔음을 플래깅한다
                        listener.onVideoEvent(fullscreen);
                        EventBusHelper.post(new MediaViewerDialog.ViewerStateEvent(View.GONE));
                    }
                });

                videoPlayer.player.setOnVideoCloseClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // In banner mode the close button closes the whole viewer; otherwise it
                        // stops and resets the player and posts VISIBLE.
                        if (from == MediaViewerDialog.From.BANNER) {
                            EventBusHelper.post(new MediaViewerDialog.ViewerCloseEvent());
                        } else {
                            closed = false; //안닫혔음을 플래깅한다
                            videoPlayer.player.stop();
                            videoPlayer.reset();
                            EventBusHelper.post(new MediaViewerDialog.ViewerStateEvent(View.VISIBLE));
                        }
                    }
                });

                if (from == MediaViewerDialog.From.BANNER) {
                    videoPlayer.setBannerMode(true);
                }
            }

            // Registration also happens for media with an error, so drag events are still tracked.
            register();
        } else {
            videoPlayer.clear();
            unregister();
        }
    }

    private void register() {
        if (!registered) {
            registered = true;
            EventBusHelper.register(this);
        }
    }

    private void unregister() {
        if (registered) {
            registered = false;
            EventBusHelper.unregister(this);
        }
    }

    @Subscribe public void onDrag(DragView.DragEvent e) {
        if (e.state == DragView.DragState.DRAGGING) {
            dragging = true;
        }
    }

    @Override
    public void release() {
        // Only unregisters from the bus; the player is cleared by an unselected bind, not here.
        unregister();
    }

    @Override
    public boolean isPlaying() {
        return closed;
    }
}
