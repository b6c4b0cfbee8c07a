/*
 * Serializable holder for a grade: its identifier, the identifier of the college that contains it,
 * and a display name.
 */
package info.torromex.uc.api.bean;

import java.io.Serializable;

public class Grade implements Serializable {
	
	/**
	 * Classroom objects refer to their grade by storing this value in their own gradeUuid field.
	 */
	private String gradeUuid;
	
	private String collegeUuid;
	
	private String gradeName;

	public String getGradeUuid() {
		return gradeUuid;
	}

	public void setGradeUuid(String gradeUuid) {
		this.gradeUuid = gradeUuid;
	}

	public String getCollegeUuid() {
		return collegeUuid;
	}

	public void setCollegeUuid(String collegeUuid) {
		this.collegeUuid = collegeUuid;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}
	
}
