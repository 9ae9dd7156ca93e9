/*
 * Holds a banner response: a list of Image entries plus two raw strings, bannerImagesString and
 * jsonString, along with the error and response messages inherited from ResMessage. The setters
 * store values as given, and nothing here builds the list from either string.
 */
package com.jalnovex.contact.client.component.list.common.model;

import java.util.List;

public class Banner extends ResMessage {
    private String               bannerImagesString;
    private List<Image>          images;
    private String               jsonString;

    public Banner() {}

    public void setBannerImagesString(String _val) {
        this.bannerImagesString = _val;
    }
    public String getBannerImagesString() {
        return this.bannerImagesString;
    }
    public void setJsonString(String _val) {
        this.jsonString = _val;
    }
    public String getJsonString() {
        return this.jsonString;
    }    

    public void setImages(List<Image> _val) {
        this.images = _val;
    }
    public List<Image> getImages() {
        return this.images;
    }
}
