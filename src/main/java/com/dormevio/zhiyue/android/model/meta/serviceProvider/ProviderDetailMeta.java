/*
 * Holds one detail record for a provider; ProviderMeta keeps these in a list. All numbers default
 * to 0 when never set, so a zero score or count cannot be told apart from a missing one. Location
 * fields are strings, in the same form that ProviderLocationPatchMeta sends.
 */
package com.dormevio.zhiyue.android.model.meta.serviceProvider;

import java.io.Serializable;

/**
 * 服务者的详情：位置、评分、接单数
 */
public class ProviderDetailMeta implements Serializable {

	/**
	 * 0 when never set.
	 */
	int age;
	String telephone;
	String landline;
	/**
	 * Location name, area and coordinates are all strings, so callers must parse latitude and
	 * longitude before using them as numbers; a null value makes Double.parseDouble throw
	 * NullPointerException and a malformed one NumberFormatException.
	 */
	String location_name;
	String location_where;
	String location_latitude;
	String location_longitude;
	/**
	 * The overall score and the three sub-scores are separate floats; nothing here derives score
	 * from the other three or keeps them consistent.
	 */
	float score;
	float score_1;
	float score_2;
	float score_3;
	/**
	 * These three counts are plain ints that default to 0, with no check against negative values.
	 */
	int calls_number;
	int recommended;
	int total_in_orders;

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getLandline() {
		return landline;
	}

	public void setLandline(String landline) {
		this.landline = landline;
	}

	public String getLocation_name() {
		return location_name;
	}

	public void setLocation_name(String location_name) {
		this.location_name = location_name;
	}

	public String getLocation_where() {
		return location_where;
	}

	public void setLocation_where(String location_where) {
		this.location_where = location_where;
	}

	public String getLocation_latitude() {
		return location_latitude;
	}

	public void setLocation_latitude(String location_latitude) {
		this.location_latitude = location_latitude;
	}

	public String getLocation_longitude() {
		return location_longitude;
	}

	public void setLocation_longitude(String location_longitude) {
		this.location_longitude = location_longitude;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public float getScore_1() {
		return score_1;
	}

	public void setScore_1(float score_1) {
		this.score_1 = score_1;
	}

	public float getScore_2() {
		return score_2;
	}

	public void setScore_2(float score_2) {
		this.score_2 = score_2;
	}

	public float getScore_3() {
		return score_3;
	}

	public void setScore_3(float score_3) {
		this.score_3 = score_3;
	}

	public int getCalls_number() {
		return calls_number;
	}

	public void setCalls_number(int calls_number) {
		this.calls_number = calls_number;
	}

	public int getRecommended() {
		return recommended;
	}

	public void setRecommended(int recommended) {
		this.recommended = recommended;
	}

	public int getTotal_in_orders() {
		return total_in_orders;
	}

	public void setTotal_in_orders(int total_in_orders) {
		this.total_in_orders = total_in_orders;
	}
}
