package com.dorrario.colorflash.changertheme.bean;

/**
 * One downloaded video, as a row of the "video" table: videoUrl is the saved file's path and
 * imageUrl the picture shown for it.
 */
public class VideoItem {
    public String id;
    public String videoUrl;
    public String imageUrl;

    public VideoItem(String id, String videoUrl, String imageUrl) {
        this.id = id;
        this.videoUrl = videoUrl;
        this.imageUrl = imageUrl;
    }
}
