/*
 * Holds one store record as a set of string properties plus two coordinates, filled through
 * setters, read back through getters, and turned into JSON with Gson. It extends ResMessage and
 * overrides its toJson, so code that handles a ResMessage gets this record's fields serialized by
 * reflection. Values are stored exactly as given, except the default image, whose setter appends a
 * thumbnail parameter. The getters do no conversion, so flags, dates and times come back as the
 * same strings that were set. StoresResponse holds a list of these records.
 */
package com.jalnovex.contact.client.component.list.common.model;

import com.google.gson.Gson;

public class Store extends ResMessage {
	/**
	 * Every property except the two coordinates is a String, including the flag-like and date-like
	 * ones, so callers compare or parse them themselves; an unset property stays null.
	 */
	private String address;
	private String appurl;
	private String autoMember;
	private String breakTime;
	private String canReadFeed;
	private String category;
	private String closedDate;
	private String companyName;
	private String contactNumber;
	/**
	 * Holds the value with the thumbnail suffix already applied; see setDefaultImage.
	 */
	private String defaultImage;
	private String description;
	private String estimate;
	private String externalStoreId;
	private String funcReserve;
	private String groupId;
	private String isMember;
	private String isNew;
	private String isRecommended;
	private String isSearch;
	private String itemList;
	private String joinFormId;
	private String postalCode;
	private String psComment;
	private String psFeed;
	private String psLike;
	/**
	 * The coordinates are boxed Float rather than float, so an unset position is null instead of
	 * 0.0. Gson's default settings leave null fields out, so an unset coordinate produces no key
	 * in the JSON.
	 */
	private Float realLatitude;
	private Float realLongitude;
	private String resourceId;
	private String serviceEndDate;
	private String storeIconImage;
	private String storeId;
	private String storeImages;
	private String storeIntroImage;
	private String storeName;
	private String subtitle;
	private String templetSeqId;
	private String title;
	private String uom;
	private String workEndTime;
	private String workStartTime;
	private String workTime;
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String value) {
		this.address = value;
	}
	public String getAppurl() {
		return appurl;
	}
	public void setAppurl(String value) {
		this.appurl = value;
	}
	public String getAutoMember() {
		return autoMember;
	}
	public void setAutoMember(String value) {
		this.autoMember = value;
	}
	public String getBreakTime() {
		return breakTime;
	}
	public void setBreakTime(String value) {
		this.breakTime = value;
	}
	public String getCanReadFeed() {
		return canReadFeed;
	}
	public void setCanReadFeed(String value) {
		this.canReadFeed = value;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String value) {
		this.category = value;
	}
	public String getClosedDate() {
		return closedDate;
	}
	public void setClosedDate(String value) {
		this.closedDate = value;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String value) {
		this.companyName = value;
	}
	public String getContactNumber() {
		return contactNumber;
	}
	public void setContactNumber(String value) {
		this.contactNumber = value;
	}
	public String getDefaultImage() {
		return defaultImage;
	}
	/**
	 * The stored value is always the argument plus "&tnail=y", so the getter never returns exactly
	 * what was passed in: "img?id=5" is kept as "img?id=5&tnail=y". Java string concatenation
	 * turns a null argument into "null&tnail=y", and passing the getter's result back in appends
	 * the suffix a second time.
	 */
	public void setDefaultImage(String value) {
		this.defaultImage = value + "&tnail=y" ;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String value) {
		this.description = value;
	}
	public String getEstimate() {
		return estimate;
	}
	public void setEstimate(String value) {
		this.estimate = value;
	}
	public String getExternalStoreId() {
		return externalStoreId;
	}
	public void setExternalStoreId(String value) {
		this.externalStoreId = value;
	}
	public String getFuncReserve() {
		return funcReserve;
	}
	public void setFuncReserve(String value) {
		this.funcReserve = value;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String value) {
		this.groupId = value;
	}
	public String getIsMember() {
		return isMember;
	}
	public void setIsMember(String value) {
		this.isMember = value;
	}
	public String getIsNew() {
		return isNew;
	}
	public void setIsNew(String value) {
		this.isNew = value;
	}
	public String getIsRecommended() {
		return isRecommended;
	}
	public void setIsRecommended(String value) {
		this.isRecommended = value;
	}
	public String getIsSearch() {
		return isSearch;
	}
	public void setIsSearch(String value) {
		this.isSearch = value;
	}
	public String getItemList() {
		return itemList;
	}
	public void setItemList(String value) {
		this.itemList = value;
	}
	public String getJoinFormId() {
		return joinFormId;
	}
	public void setJoinFormId(String value) {
		this.joinFormId = value;
	}
	public String getPostalCode() {
		return postalCode;
	}
	public void setPostalCode(String value) {
		this.postalCode = value;
	}
	public String getPsComment() {
		return psComment;
	}
	public void setPsComment(String value) {
		this.psComment = value;
	}
	public String getPsFeed() {
		return psFeed;
	}
	public void setPsFeed(String value) {
		this.psFeed = value;
	}
	public String getPsLike() {
		return psLike;
	}
	public void setPsLike(String value) {
		this.psLike = value;
	}
	public Float getRealLatitude() {
		return realLatitude;
	}
	public void setRealLatitude(Float value) {
		this.realLatitude = value;
	}
	public Float getRealLongitude() {
		return realLongitude;
	}
	public void setRealLongitude(Float value) {
		this.realLongitude = value;
	}
	public String getResourceId() {
		return resourceId;
	}
	public void setResourceId(String value) {
		this.resourceId = value;
	}
	public String getServiceEndDate() {
		return serviceEndDate;
	}
	public void setServiceEndDate(String value) {
		this.serviceEndDate = value;
	}
	public String getStoreIconImage() {
		return storeIconImage;
	}
	public void setStoreIconImage(String value) {
		this.storeIconImage = value;
	}
	public String getStoreId() {
		return storeId;
	}
	public void setStoreId(String value) {
		this.storeId = value;
	}
	public String getStoreImages() {
		return storeImages;
	}
	public void setStoreImages(String value) {
		this.storeImages = value;
	}
	public String getStoreIntroImage() {
		return storeIntroImage;
	}
	public void setStoreIntroImage(String value) {
		this.storeIntroImage = value;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String value) {
		this.storeName = value;
	}

	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String value) {
		this.subtitle = value;
	}
	public String getTempletSeqId() {
		return templetSeqId;
	}
	public void setTempletSeqId(String value) {
		this.templetSeqId = value;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String value) {
		this.title = value;
	}
	public String getUom() {
		return uom;
	}
	public void setUom(String value) {
		this.uom = value;
	}
	public String getWorkEndTime() {
		return workEndTime;
	}
	public void setWorkEndTime(String value) {
		this.workEndTime = value;
	}
	public String getWorkStartTime() {
		return workStartTime;
	}
	public void setWorkStartTime(String value) {
		this.workStartTime = value;
	}
	public String getWorkTime() {
		return workTime;
	}
	public void setWorkTime(String value) {
		this.workTime = value;
	}
	
	@Override
	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
