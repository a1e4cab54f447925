package cn.valsavel.zhihuishiyaojian.fuctions.mingchu.mode;

public class VideoInfo {

    public String cameraCode;
    /**
     * Shown as the row title in KitchenLiveAdapter.
     */
    public String name;
    public String vedioUrl;
}
