/*
 * Maps UI event names to callback names, which are stored as strings in public fields. setMethod
 * fills one field by name at run time, and callers read the fields directly.
 */
package com.jalnovex.contact.client.component.list.common.model;

public class OnClickMethods {

    public String onBannerClick;
    public String onBannerItemClick;
	public String onCalChange;
	public String onClickLink;
	public String onCommentClick;
	public String onConcern;
	public String onCouponClick;
	public String onCouponDownload;
	public String onDetail;
    public String onFeedClick;
    public String onGalleryClick;
    public String onGalleryItemClick;
	public String onLikeClick;
	public String onListItemClick;
	public String onListItemLongClick;
    public String onLoadData;
    public String onMyCoupon;
	public String onRun;
	public String onSend;

	public OnClickMethods() {}

	// Sets the public field called name by reflection, dropping a leading "function." prefix from the value
	public void setMethod(String name , String value) {
		if(value != null) {
			// When the value starts with "function.", every occurrence of that text is removed,
			// not just the first, so "function.onTap" becomes "onTap".
			String cb = value.startsWith("function.") ? value.replace("function.", "") : value;

			try
			{
				// getField finds only public fields, so a name that matches none prints a stack
				// trace and leaves every field unchanged. A null value skips the lookup entirely.
				OnClickMethods.class.getField(name).set(this, cb);
			}
			catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
	}
}
