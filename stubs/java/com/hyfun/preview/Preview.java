// Stand-in for the hyfun Preview library (com.hyfun.preview): starts a full-screen preview of a
// list of images (URLs, files or resources), opened at the given position (PreviewActivity).
package com.hyfun.preview;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class Preview {

    private Preview() {
    }

    /** The last flag is accepted for the caller; the preview has no further options. */
    public static void previewImage(Context context, int position, ArrayList<Object> images, boolean option) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra(PreviewActivity.EXTRA_IMAGES, images);
        intent.putExtra(PreviewActivity.EXTRA_POSITION, position);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
