// Stand-in for libVLC 3.x (org.videolan.libvlc): the media player. This host cannot decode video,
// so it draws nothing; it keeps its media, scale and video surface, and reports the state changes
// the calls cause (play: Opening then Playing, or EncounteredError without media; stop: Stopped)
// to its EventListener from the main loop, as libVLC does.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import org.videolan.libvlc.interfaces.IVLCVout;

public class MediaPlayer {

    public static class Event {
        public static final int Opening = 0x102;
        public static final int Playing = 0x104;
        public static final int Stopped = 0x106;
        public static final int EncounteredError = 0x10a;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private static class VLCVout implements IVLCVout {
        SurfaceView view;
        int width;
        int height;
        boolean attached;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            this.view = videoSurfaceView;
        }

        @Override
        public void setWindowSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public void attachViews() {
            attached = view != null;
        }

        @Override
        public void detachViews() {
            attached = false;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LibVLC libVLC;
    private final VLCVout vout = new VLCVout();
    private EventListener listener;
    private Media media;
    private float scale;
    private boolean playing;
    private boolean released;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /** 0 fits the video to the window. */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void play() {
        if (released) return;
        if (media == null) {
            report(Event.EncounteredError);
            return;
        }
        playing = true;
        report(Event.Opening);
        report(Event.Playing);
    }

    public void stop() {
        if (released || !playing) return;
        playing = false;
        report(Event.Stopped);
    }

    public void release() {
        released = true;
        playing = false;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void report(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventListener l = listener;
                if (!released && l != null) {
                    l.onEvent(new Event(type));
                }
            }
        });
    }
}
