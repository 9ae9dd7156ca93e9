/*
 * Describes one option attached to an item through four long stamps, several identifying strings
 * and a price gap kept as text, and serializes itself through Gson.
 */
package com.jalnovex.contact.client.component.list.RecyclerItemList.model;

import com.google.gson.Gson;
import com.jalnovex.contact.client.component.list.common.model.ResMessage;

public class Option extends ResMessage {

    /**
     * All four stamp fields are long while their setters take int. A full long value read in by
     * Gson is kept only until one of these setters overwrites it with a widened int.
     */
    private long createdStamp;
    private long createdTxStamp;
    private long lastUpdatedStamp;
    private long lastUpdatedTxStamp;
    /**
     * hasSubOption is a String rather than a boolean, so callers must compare its text instead of
     * testing it as a flag.
     */
    private String hasSubOption;

    private String itemId;
    private String optionId;
    private String optionSetTypeId;
    private String optionTitle;
    /**
     * priceGap is text, so any arithmetic on it needs parsing by the caller first.
     */
    private String priceGap;

    public long getCreatedStamp() {
        return createdStamp;
    }

    public void setCreatedStamp(int _val) {
        createdStamp = _val;
    }

    public long getCreatedTxStamp() {
        return createdTxStamp;
    }

    public void setCreatedTxStamp(int _val) {
        createdTxStamp = _val;
    }

    public long getLastUpdatedStamp() {
        return lastUpdatedStamp;
    }

    public void setLastUpdatedStamp(int _val) {
        lastUpdatedStamp = _val;
    }

    public long getLastUpdatedTxStamp() {
        return lastUpdatedTxStamp;
    }

    public void setLastUpdatedTxStamp(int _val) {
        lastUpdatedTxStamp = _val;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String _val) {
        itemId = _val;
    }

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String _val) {
        optionId = _val;
    }

    public String getOptionSetTypeId() {
        return optionSetTypeId;
    }

    public void setOptionSetTypeId(String _val) {
        optionSetTypeId = _val;
    }

    public String getOptionTitle() {
        return optionTitle;
    }

    public void setOptionTitle(String _val) {
        optionTitle = _val;
    }

    public String getPriceGap() {
        return priceGap;
    }

    public void setPriceGap(String _val) {
        priceGap = _val;
    }

    public String getHasSubOption() {
        return hasSubOption;
    }

    public void setHasSubOption(String _val) {
        hasSubOption = _val;
    }

    /**
     * Uses a fresh Gson per call, and null fields are omitted from the result by Gson's default.
     */
    @Override
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
