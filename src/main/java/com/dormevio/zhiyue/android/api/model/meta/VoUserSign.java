/*
 * Holds a sign reply: a code and message, the sign score, missed days, the remedy score and
 * target, a remind value, and the user's VoScore. All values are plain ints and objects set
 * through setters with no checks. An int the reply left out reads as 0 and an object reads as
 * null.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class VoUserSign implements Serializable {

	int code;
	String message;
	int signScore;
	int missDays;
	int remedyScore; // 补签一天所需积分
	int remedyTarget;
	int signRemind;
	/**
	 * Nested score object; it is null when absent, so callers must check it before reading.
	 */
	VoScore userScore;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getSignScore() {
		return signScore;
	}

	public void setSignScore(int signScore) {
		this.signScore = signScore;
	}

	public int getMissDays() {
		return missDays;
	}

	public void setMissDays(int missDays) {
		this.missDays = missDays;
	}

	public int getRemedyScore() {
		return remedyScore;
	}

	public void setRemedyScore(int remedyScore) {
		this.remedyScore = remedyScore;
	}

	public int getRemedyTarget() {
		return remedyTarget;
	}

	public void setRemedyTarget(int remedyTarget) {
		this.remedyTarget = remedyTarget;
	}

	public int getSignRemind() {
		return signRemind;
	}

	public void setSignRemind(int signRemind) {
		this.signRemind = signRemind;
	}

	public VoScore getUserScore() {
		return userScore;
	}

	public void setUserScore(VoScore userScore) {
		this.userScore = userScore;
	}
}
