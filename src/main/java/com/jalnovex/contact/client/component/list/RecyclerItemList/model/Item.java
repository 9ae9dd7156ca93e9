/*
 * Carries one entry's data as mostly String fields with plain getters and setters, and turns
 * itself into JSON through Gson. Values such as price, restCount, isCouponable and subItemMaxCount
 * stay as text, so any parsing or numeric check is left to callers.
 */
package com.jalnovex.contact.client.component.list.RecyclerItemList.model;

import com.google.gson.Gson;
import com.jalnovex.contact.client.component.list.common.model.ResMessage;

import java.util.List;

public class Item extends ResMessage {

    private String category, categorySec;
    private String concernItemSeqId;
    private String isCouponable, isLinkDirect;
    /**
     * createdStamp is a long, but setCreatedStamp takes an int, so a value outside the int range
     * can only arrive through Gson, which sets fields directly by reflection.
     */
    private long createdStamp;
    private String defaultImage;
    private String description;
    private String extLink;
    private String itemId;
    /**
     * No getter or setter here touches option; Gson fills it with Option elements when parsing and
     * writes it back out in toJson.
     */
    private List<Option> option;
    private String itemImages;
    private String itemType;
    private String limitCountOneDay;
    private String price;
    private String priceDiscount;
    private String relatedItems;
    private String restCount;
    private String sticker;
    private String storeId;
    private String subItemMaxCount;
    private String subtitle;
    private String title;
    /**
     * priority is text like its neighbours, so comparing two priorities as strings orders "10"
     * before "9" unless the caller parses them first.
     */
    private String priority;

    public String getCategory() {
        return category;
    }

    public void setCategory(String _val) {
        category = _val;
    }

    public String getConcernItemSeqId() {
        return concernItemSeqId;
    }

    public void setConcernItemSeqId(String _val) {
        concernItemSeqId = _val;
    }

    public long getCreatedStamp() {
        return createdStamp;
    }

    /**
     * The int argument widens to long. A caller holding a larger long must cast it, and the cast
     * keeps only the low 32 bits, so 2147483648L becomes -2147483648.
     */
    public void setCreatedStamp(int _val) {
        createdStamp = _val;
    }

    public String getDefaultImage() {
        return defaultImage;
    }

    public void setDefaultImage(String _val) {
        defaultImage = _val;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String _val) {
        description = _val;
    }

    public String getExtLink() {
        return extLink;
    }

    public void setExtLink(String _val) {
        extLink = _val;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String _val) {
        itemId = _val;
    }

    public String getItemImages() {
        return itemImages;
    }

    public void setItemImages(String _val) {
        itemImages = _val;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String _val) {
        price = _val;
    }

    public String getPriceDiscount() {
        return priceDiscount;
    }

    public void setPriceDiscount(String _val) {
        priceDiscount = _val;
    }

    public String getSticker() {
        return sticker;
    }

    public void setSticker(String _val) {
        sticker = _val;
    }

    public String getRestCount() {
        return restCount;
    }

    public void setRestCount(String _val) {
        restCount = _val;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String _val) {
        storeId = _val;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String _val) {
        subtitle = _val;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String _val) {
        title = _val;
    }

    public String getLimitCountOneDay() {
        return limitCountOneDay;
    }

    public void setLimitCountOneDay(String _val) {
        limitCountOneDay = _val;
    }

    public String getIsCouponable() {
        return isCouponable;
    }

    public void setIsCouponable(String _val) {
        isCouponable = _val;
    }

    public String getIsLinkDirect() {
        return isLinkDirect;
    }

    public void setIsLinkDirect(String _val) {
        isLinkDirect = _val;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String _val) {
        itemType = _val;
    }

    public String getSubItemMaxCount() {
        return subItemMaxCount;
    }

    public void setSubItemMaxCount(String _val) {
        subItemMaxCount = _val;
    }

    public String getRelatedItems() {
        return relatedItems;
    }

    public void setRelatedItems(String _val) {
        relatedItems = _val;
    }

    public String getCategorySec() {
        return categorySec;
    }

    public void setCategorySec(String _val) {
        categorySec = _val;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    /**
     * Builds a new Gson instance on every call. Gson by default leaves out null fields, so an
     * unset price or title is absent from the output rather than written as null.
     */
    @Override
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
