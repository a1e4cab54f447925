// Stand-in for PictureSelector 2.x (com.luck.picture.lib): one picked (or taken) picture: its file
// and, when compression was asked for, the compressed file.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;
    private final String compressPath;

    public LocalMedia(String path, String compressPath) {
        this.path = path;
        this.compressPath = compressPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
