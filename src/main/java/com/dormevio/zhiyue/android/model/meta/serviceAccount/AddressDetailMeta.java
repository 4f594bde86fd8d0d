/*
 * Holds one delivery or service address. It has ids and names for zone, city and region, a street
 * id, a country id, the contact name and phone, the address text and a default flag. Field and
 * accessor names use snake case, such as getAddress_id, so Jackson's default naming matches keys
 * like address_id without annotations. Only the default flag needs an explicit mapping.
 */
package com.dormevio.zhiyue.android.model.meta.serviceAccount;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 收货（服务）地址
 */
public class AddressDetailMeta implements Serializable {

	String address_id;
	String fullname;
	String shipping_telephone;
	String country_id;
	String zone_id;
	String zone;
	/**
	 * Each place is stored as an id and a name in separate fields, and nothing checks that the two
	 * agree.
	 */
	String city_id;
	String city;
	String region_id;
	String region;
	String street_id;
	String address;
	/**
	 * "default" is a Java keyword, so the JSON key is bound here through JsonProperty. The
	 * isDefault and setDefault pair also exposes it as the property default.
	 */
	@JsonProperty("default") boolean isDefault;

	/**
	 * A primitive boolean, so an address with no default flag reads false.
	 */
	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getAddress_id() {
		return address_id;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getShipping_telephone() {
		return shipping_telephone;
	}

	public void setShipping_telephone(String shipping_telephone) {
		this.shipping_telephone = shipping_telephone;
	}

	public String getCountry_id() {
		return country_id;
	}

	public void setCountry_id(String country_id) {
		this.country_id = country_id;
	}

	public String getZone_id() {
		return zone_id;
	}

	public void setZone_id(String zone_id) {
		this.zone_id = zone_id;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getStreet_id() {
		return street_id;
	}

	public void setStreet_id(String street_id) {
		this.street_id = street_id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
