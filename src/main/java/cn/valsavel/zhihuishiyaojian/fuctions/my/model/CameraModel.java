/*
 * Serializable camera record: name, code, and whether the code is editable.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.model;

import java.io.Serializable;

public class CameraModel implements Serializable {
    public String cameraName;
    public String cameraCode;
    public boolean canCodeEdit;
}
