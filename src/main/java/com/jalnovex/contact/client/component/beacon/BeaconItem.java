/*
 * Plain holder for one beacon's uuid, major and minor numbers and the strings shown or sent for
 * it, filled only through the constructor.
 */
package com.jalnovex.contact.client.component.beacon;

public class BeaconItem {
	public String id = ""; 
	public String uuid = ""; 
	public int major = 0; 
	public int minor = 0; 
	public String url = ""; 
	public String img_url = ""; 
	public String in_msg = ""; 
	public String out_msg = ""; 
	public String type = "";
	public String option = "";
	/**
	 * Not a constructor parameter: every new item starts with "" here.
	 */
	public String inOut = "";
	public String storeId = "";
	
	
	public BeaconItem(String id, String uuid, int major, int minor, String url, String img_url, String in_msg, String out_msg, String type, String option, String storeId) {
		super();
		this.id = id;
		this.uuid = uuid;
		this.major = major;
		this.minor = minor;
		this.url = url;
		this.img_url = img_url;
		this.in_msg = in_msg;
		this.out_msg = out_msg;
		this.type = type;
		this.option = option;
		this.inOut = "";
		this.storeId = storeId;
	}
	
	
}
