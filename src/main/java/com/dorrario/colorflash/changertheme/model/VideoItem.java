/*
 * Plain holder for one catalogue entry's three URLs, which the constructor sets in argument order.
 * The catalogue grid loads only smallImageUrl.
 */
package com.dorrario.colorflash.changertheme.model;

/**
 * One material of the online catalogue.
 */
public class VideoItem {
    public String smallImageUrl;
    public String bigImageUrl;
    public String videoUrl;

    public VideoItem(String smallImageUrl, String bigImageUrl, String videoUrl) {
        this.smallImageUrl = smallImageUrl;
        this.bigImageUrl = bigImageUrl;
        this.videoUrl = videoUrl;
    }
}
