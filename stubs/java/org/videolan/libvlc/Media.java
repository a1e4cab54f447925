// Stand-in for libVLC 3.x (org.videolan.libvlc): a media item (a stream URI) for a MediaPlayer.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    private final LibVLC libVLC;
    private final Uri uri;
    private boolean released;

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
    }

    /** Drops the caller's hold; a player it was given to keeps using it. */
    public void release() {
        released = true;
    }
}
