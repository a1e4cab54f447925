// Stand-in for libVLC 3.x (org.videolan.libvlc): the video output of a MediaPlayer, i.e. the
// surface it would draw on.
package org.videolan.libvlc.interfaces;

import android.view.SurfaceView;

public interface IVLCVout {
    void setVideoView(SurfaceView videoSurfaceView);

    void setWindowSize(int width, int height);

    void attachViews();

    void detachViews();
}
