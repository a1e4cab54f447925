// Stand-in for PictureSelector 2.x (com.luck.picture.lib): the picker's settings and its result.
// This host has no camera and no photo gallery: the camera "takes", and the gallery holds, a
// generated picture (a colour gradient), written as a real PNG file to the app's cache folder;
// with crop on it has the asked aspect ratio. With compress on, pictures above the minimum
// compress size get a more strongly compressed copy (compressPath); smaller ones keep their own
// file as compressPath. The result reaches the listener from the main loop, as after the picker
// screen closes.
package com.luck.picture.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class PictureSelectionModel {
    private final Activity activity;
    private final boolean camera;
    private final int mimeType;
    private ImageEngine imageEngine;
    private int selectionMode;
    private int minimumCompressSizeKb;
    private int aspectX;
    private int aspectY;
    private boolean enableCrop;
    private boolean compress;

    PictureSelectionModel(Activity activity, boolean camera, int mimeType) {
        this.activity = activity;
        this.camera = camera;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel loadImageEngine(ImageEngine engine) {
        this.imageEngine = engine;
        return this;
    }

    public PictureSelectionModel selectionMode(int mode) {
        this.selectionMode = mode;
        return this;
    }

    /** Size in KB below which a picture is not compressed. */
    public PictureSelectionModel minimumCompressSize(int kb) {
        this.minimumCompressSizeKb = kb;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        this.aspectX = x;
        this.aspectY = y;
        return this;
    }

    public PictureSelectionModel isEnableCrop(boolean enable) {
        this.enableCrop = enable;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public void forResult(final OnResultCallbackListener<LocalMedia> listener) {
        final List<LocalMedia> result = new ArrayList<>();
        boolean ok;
        try {
            result.add(pick());
            ok = true;
        } catch (IOException e) {
            ok = false;
        }
        final boolean picked = ok;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (picked) {
                    listener.onResult(result);
                } else {
                    listener.onCancel();
                }
            }
        });
    }

    private LocalMedia pick() throws IOException {
        int width = 320;
        int height = 240;
        if (enableCrop && aspectX > 0 && aspectY > 0) {
            height = width * aspectY / aspectX;
        }
        File dir = new File(activity.getCacheDir(), "picture_selector");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String name = (camera ? "camera_" : "gallery_") + System.currentTimeMillis();
        File original = new File(dir, name + ".png");
        writePng(original, width, height, Deflater.DEFAULT_COMPRESSION);
        String compressPath = null;
        if (compress) {
            if (original.length() > minimumCompressSizeKb * 1024L) {
                File smaller = new File(dir, name + "_compressed.png");
                writePng(smaller, width, height, Deflater.BEST_COMPRESSION);
                compressPath = smaller.getAbsolutePath();
            } else {
                compressPath = original.getAbsolutePath();
            }
        }
        return new LocalMedia(original.getAbsolutePath(), compressPath);
    }

    /** Writes an RGB PNG of a colour gradient (camera pictures reddish, gallery ones bluish). */
    private void writePng(File file, int width, int height, int level) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0); // no filter
            for (int x = 0; x < width; x++) {
                int a = 255 * x / Math.max(1, width - 1);
                int b = 255 * y / Math.max(1, height - 1);
                raw.write(camera ? 200 : a / 2);
                raw.write(b);
                raw.write(camera ? a / 2 : 200);
            }
        }
        Deflater deflater = new Deflater(level);
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            idat.write(buf, 0, n);
        }
        deflater.end();

        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, width);
        writeInt(ihdr, height);
        ihdr.write(8); // bit depth
        ihdr.write(2); // colour type RGB
        ihdr.write(0);
        ihdr.write(0);
        ihdr.write(0);

        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
        }
    }

    private static void chunk(OutputStream out, String type, byte[] data) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        writeInt(b, data.length);
        out.write(b.toByteArray());
        byte[] typeBytes = type.getBytes("US-ASCII");
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        b.reset();
        writeInt(b, (int) crc.getValue());
        out.write(b.toByteArray());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write((v >>> 24) & 0xff);
        out.write((v >>> 16) & 0xff);
        out.write((v >>> 8) & 0xff);
        out.write(v & 0xff);
    }
}
