/*
 * Serializable holder for a college: its identifier, display name and school code, each read and
 * written through plain accessors.
 */
package info.torromex.uc.api.bean;

import java.io.Serializable;

public class College implements Serializable {
	
	/**
	 * Grade objects point back to a college by storing this same identifier in their collegeUuid
	 * field.
	 */
	private String collegeUuid;
	
	private String collegeName;
	
	private String schoolCode;

	public String getCollegeUuid() {
		return collegeUuid;
	}

	public void setCollegeUuid(String collegeUuid) {
		this.collegeUuid = collegeUuid;
	}

	public String getCollegeName() {
		return collegeName;
	}

	public void setCollegeName(String collegeName) {
		this.collegeName = collegeName;
	}

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}
}
