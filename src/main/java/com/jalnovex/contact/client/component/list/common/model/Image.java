/*
 * One media entry: an image plus, for videos, a video URL, with its type set by whichever
 * constructor is used.
 */
package com.jalnovex.contact.client.component.list.common.model;

public class Image extends ResMessage {
    private String type;
    private String image;
    private String videoUrl;

    /**
     * The no-argument and one-argument constructors both set the type to "feed". Only the
     * two-argument constructor sets "video", and setType can still override either.
     */
    public Image() {
        this.type = "feed";
    }

    public Image(String _image) {
        this.image = _image;
        this.type = "feed";
    }

    public Image(String _image, String _url) {
        this.image = _image;
        this.videoUrl = _url;
        this.type = "video";
    }

    public String getImage() {
        return this.image;
    }
    public void setImage(String _val) {
        this.image = _val;
    }
    public String getType() {
        return this.type;
    }
    public void setType(String _val) {
        this.type = _val;
    }
    public String getVideoUrl() {
        return this.videoUrl;
    }
    public void setVideoUrl(String _val) {
        this.videoUrl = _val;
    }
}
