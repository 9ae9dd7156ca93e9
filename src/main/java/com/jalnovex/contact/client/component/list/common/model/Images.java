/*
 * Response holding a list of Image entries; the list stays null until setImages stores the
 * caller's list as given.
 */
package com.jalnovex.contact.client.component.list.common.model;

import java.util.List;

public class Images extends ResMessage {
    private List<Image>          images;

    public Images() {}

    public void setImages(List<Image> _val) {
        this.images = _val;
    }
    public List<Image> getImages() {
        return this.images;
    } 
}
