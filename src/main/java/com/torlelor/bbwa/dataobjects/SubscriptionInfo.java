/*
 * Serializable bundle of a subscriber's name, email and guid plus device and app details, all as
 * public strings.
 */
package com.torlelor.bbwa.dataobjects;

import java.io.Serializable;

public class SubscriptionInfo implements Serializable {
	
	public String OS;
	public String appversion;
	public String display;
	public String emailaddress;
	public String firstname;
	public String guid;
	public String lastname;
	public String manufacturer;
	public String model;

}
