/*
 * A feed entry as a mutable bean extending ResMessage, with a getter and setter for each field and
 * no logic apart from the photo list. It nests a Like, a list of Comment and a list of Image that
 * is exposed under the name "photos". addPhoto creates that list on first use, so photos can be
 * added without calling setPhotos first. setPhotos swaps in the caller's list, and later addPhoto
 * calls append to that same list. videoPhotoAdded is a public flag that callers read and write
 * directly rather than through accessors.
 */
package com.jalnovex.contact.client.component.list.RecyclerFeedList.model;

import com.jalnovex.contact.client.component.list.common.model.Image;
import com.jalnovex.contact.client.component.list.common.model.ResMessage;

import java.util.ArrayList;
import java.util.List;

public class Feed extends ResMessage {
    private String feedRecordSeqId;
    private String externalId;
    private String ownerId;
    private String type;
    private String title;
    private String comment;
    /**
     * Stored apart from the comments list; nothing here updates the count when comments changes,
     * or the other way round.
     */
    private int commentCnt;
    /**
     * Null until setLike is called; getLike returns it as is.
     */
    private Like like;
    /**
     * Unlike the long stamps below it, this one is kept as text, and the class never converts
     * between the two forms.
     */
    private String createdStamp;
    private long createdTxStamp;
    /**
     * A long here, while Comment keeps its lastUpdatedStamp as a String, so the two classes need
     * different handling.
     */
    private long lastUpdatedStamp;
    private long lastUpdatedTxStamp;
    /**
     * Backing list for getPhotos, setPhotos and both addPhoto overloads; null until one of them
     * assigns it.
     */
    private List<Image> images;
    private String imageUrl;
    /**
     * Null until setComments is called; the list is stored by reference.
     */
    private List<Comment> comments;
    private String amount;
    private String bgLink;
    private String conditionCode;
    private String couponId;
    private String couponName;
    private String couponStyle;
    private String couponText;
    private String createType;
    private String createdByUserLogin;
    /**
     * Numeric fields such as this one read 0 until set, because they are primitives.
     */
    private long createdDate;
    private String discountType;
    private String externalLink;
    /**
     * The from and thru dates are plain strings, and the class does no parsing or range checks on
     * them.
     */
    private String fromDate;
    private String fromUseDate;
    private String groupId;
    private String lastModifiedByUserLogin;
    private long lastModifiedDate;
    private String showToCustomer;
    private String status;
    private String storeId;
    private String thruDate;
    private String thruUseDate;
    private String timeLimit;
    private String useGroup;
    /**
     * The int limits default to 0 when never set, so a caller cannot tell 0 from missing.
     */
    private int useLimitPerCustomer;
    private int useLimitPerTotal;
    private String icon;
    private String userName;
    private String isNotice;
    private String cpnImage;
    private String franchiseSeqId;
    private String franchiseGroupId;
    private String couponShopName;
    private String discountRange;

    /**
     * Starts false on every new Feed and is only changed by code outside this class.
     */
    public boolean videoPhotoAdded = false;

    public Feed() {
    }

    public String getType() {
        return type;
    }
    public void setType(String _val) {
        type = _val;
    }

    public String getFeedRecordSeqId() {
        return feedRecordSeqId;
    }
    public void setFeedRecordSeqId(String _val) {
        feedRecordSeqId = _val;
    }

    public String getExternalId() {
        return externalId;
    }
    public void setExternalId(String _val) {
        externalId = _val;
    }

    public String getOwnerId() {
        return ownerId;
    }
    public void setOwnerId(String _val) {
        ownerId = _val;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String _val) {
        title = _val;
    }

    public String getComment() {
        return comment;
    }
    public void setComment(String _val) {
        comment = _val;
    }

    /**
     * Returns the stored count, which may differ from comments.size().
     */
    public int getCommentCnt() {
        return commentCnt;
    }
    public void setCommentCnt(int _val) {
        commentCnt = _val;
    }

    /**
     * Returns the stored reference, so changes made through it show up in this Feed.
     */
    public List<Comment> getComments() {
        return comments;
    }
    public void setComments(List<Comment> _val) {
        this.comments = _val;
    }

    public Like getLike() {
        return like;
    }
    public void setLike(Like _val) {
        this.like = _val;
    }

    public String getCreatedStamp() {
        return createdStamp;
    }
    public void setCreatedStamp(String _val) {
        this.createdStamp = _val;
    }

    public long getCreatedTxStamp() {
        return createdTxStamp;
    }
    public void setCreatedTxStamp(long _val) {
        createdTxStamp = _val;
    }

    public long getLastUpdatedStamp() {
        return lastUpdatedStamp;
    }
    public void setLastUpdatedStamp(long _val) {
        lastUpdatedStamp = _val;
    }

    public long getLastUpdatedTxStamp() {
        return lastUpdatedTxStamp;
    }
    public void setLastUpdatedTxStamp(long _val) {
        lastUpdatedTxStamp = _val;
    }

    public String getImageUrl() {
        return imageUrl;
    }
    public void setImageUrl(String _val) {
        imageUrl = _val;
    }

    /**
     * Returns the live list, or null when no photo has been set or added.
     */
    public List<Image> getPhotos() {
        return images;
    }
    /**
     * Stores the given reference. If it is a fixed-size list, such as one from Arrays.asList, a
     * later addPhoto call throws UnsupportedOperationException.
     */
    public void setPhotos(List<Image> _val) {
        images = _val;
    }
    /**
     * Wraps the string in an Image through its one-argument constructor and appends it.
     */
    public void addPhoto(String _val) {
        // Lazy creation: on a fresh Feed, addPhoto("a") and then addPhoto("b", "u") leave a
        // two-element ArrayList.
        if (images == null) {
            images = new ArrayList<>();
        }
        images.add(new Image(_val));
    }
    /**
     * Same lazy list handling as the one-argument overload, but it builds the Image from two
     * strings.
     */
    public void addPhoto(String _val, String _url) {
        if (images == null) {
            images = new ArrayList<>();
        }
        images.add(new Image(_val,_url));
    }

    public String getAmount() {
        return amount;
    }
    public void setAmount(String _val) {
        amount = _val;
    }

    public String getBgLink() {
        return bgLink;
    }
    public void setBgLink(String _val) {
        bgLink = _val;
    }

    public String getConditionCode() {
        return conditionCode;
    }
    public void setConditionCode(String _val) {
        conditionCode = _val;
    }

    public String getCouponId() {
        return couponId;
    }
    public void setCouponId(String _val) {
        couponId = _val;
    }

    public String getCouponName() {
        return couponName;
    }
    public void setCouponName(String _val) {
        couponName = _val;
    }

    public String getCouponStyle() {
        return couponStyle;
    }
    public void setCouponStyle(String _val) {
        couponStyle = _val;
    }

    public String getCouponText() {
        return couponText;
    }
    public void setCouponText(String _val) {
        couponText = _val;
    }

    public String getCreateType() {
        return createType;
    }
    public void setCreateType(String _val) {
        createType = _val;
    }

    public String getCreatedByUserLogin() {
        return createdByUserLogin;
    }
    public void setCreatedByUserLogin(String _val) {
        createdByUserLogin = _val;
    }

    public long getCreatedDate() {
        return createdDate;
    }
    public void setCreatedDate(long _val) {
        createdDate = _val;
    }

    public String getDiscountType() {
        return discountType;
    }
    public void setDiscountType(String _val) {
        discountType = _val;
    }

    public String getExternalLink() {
        return externalLink;
    }
    public void setExternalLink(String _val) {
        externalLink = _val;
    }

    public String getFromDate() {
        return fromDate;
    }
    public void setFromDate(String _val) {
        fromDate = _val;
    }

    public String getFromUseDate() {
        return fromUseDate;
    }
    public void setFromUseDate(String _val) {
        fromUseDate = _val;
    }

    public String getGroupId() {
        return groupId;
    }
    public void setGroupId(String _val) {
        groupId = _val;
    }

    public String getLastModifiedByUserLogin() {
        return lastModifiedByUserLogin;
    }
    public void setLastModifiedByUserLogin(String _val) {
        lastModifiedByUserLogin = _val;
    }

    public long getLastModifiedDate() {
        return lastModifiedDate;
    }
    public void setLastModifiedDate(long _val) {
        lastModifiedDate = _val;
    }

    public String getShowToCustomer() {
        return showToCustomer;
    }
    public void setShowToCustomer(String _val) {
        showToCustomer = _val;
    }

    public String getStatus() {
        return status;
    }
    public void setStatus(String _val) {
        status = _val;
    }

    public String getStoreId() {
        return storeId;
    }
    public void setStoreId(String _val) {
        storeId = _val;
    }

    public String getThruDate() {
        return thruDate;
    }
    public void setThruDate(String _val) {
        thruDate = _val;
    }

    public String getThruUseDate() {
        return thruUseDate;
    }
    public void setThruUseDate(String _val) {
        thruUseDate = _val;
    }

    public String getTimeLimit() {
        return timeLimit;
    }
    public void setTimeLimit(String _val) {
        timeLimit = _val;
    }

    public String getUseGroup() {
        return useGroup;
    }
    public void setUseGroup(String _val) {
        useGroup = _val;
    }

    public int getUseLimitPerCustomer() {
        return useLimitPerCustomer;
    }
    public void setUseLimitPerCustomer(int _val) {
        useLimitPerCustomer = _val;
    }

    public int getUseLimitPerTotal() {
        return useLimitPerTotal;
    }
    public void setUseLimitPerTotal(int _val) {
        useLimitPerTotal = _val;
    }

    public String getIcon() {
        return icon;
    }
    public void setIcon(String _val) {
        icon = _val;
    }

    public String getUserName() {
        return userName;
    }
    public void setUserName(String _val) {
        userName = _val;
    }

    public String getIsNotice() {
        return isNotice;
    }
    public void setIsNotice(String _val) {
        isNotice = _val;
    }

    public String getCpnImage() {
        return cpnImage;
    }
    public void setCpnImage(String _val) {
        cpnImage = _val;
    }

    public String getFranchiseSeqId() {
        return franchiseSeqId;
    }
    public void setFranchiseSeqId(String _val) {
        franchiseSeqId = _val;
    }

    public String getFranchiseGroupId() {
        return franchiseGroupId;
    }
    public void setFranchiseGroupId(String _val) {
        franchiseGroupId = _val;
    }

    public String getCouponShopName() {
        return couponShopName;
    }
    public void setCouponShopName(String _val) {
        couponShopName = _val;
    }

    public String getDiscountRange() {
        return discountRange;
    }
    public void setDiscountRange(String _val) {
        discountRange = _val;
    }
}
