/*
 * A titled, described group of GroupBanner entries, with list helpers that edit banners in place.
 */
package com.jalnovex.contact.client.component.list.common.model;

import java.util.List;

public class GroupBanners extends ResMessage {
    /**
     * Null until setBanners runs, so removeBanner, removeAll, addBanners, getBanner and size throw
     * NullPointerException before then. setBanners keeps the caller's list rather than a copy, so
     * edits made through either side are shared.
     */
    private List<GroupBanner>    banners;
    private String               description;
    private String               title;

    public GroupBanners() {}

    public String getTitle() {
        return this.title;
    }
    public void setTitle(String _val) {
        this.title = _val;
    }
    public String getDescription() {
        return this.description;
    }
    public void setDescription(String _val) {
        this.description = _val;
    }
    public void setBanners(List<GroupBanner> _val) {
        this.banners = _val;
    }
    public void removeBanner(int position) {
        this.banners.remove(position);
    }
    public void removeAll() {
        this.banners.clear();
    }
    public void addBanners(List<GroupBanner> _val) {
        this.banners.addAll(_val);
    }
    public List<GroupBanner> getBanners() {
        return this.banners;
    }
    public GroupBanner getBanner(int position) {
        return this.banners.get(position);
    }
    public int size() {
        return this.banners.size();
    }
}
