package info.torromex.uc.web.module.bussiness.bean;

import java.io.Serializable;

public class GradeBean implements Serializable {

	/** grade_uuid. */
	private String gradeUuid;

	/** college_uuid. */
	private String collegeUuid;

	/** grade_name. */
	private String gradeName;

	/** school_code. */
	private String schoolCode;

	/**
	 * @return  the grade_uuid
	 */
	public String getGradeUuid() {
		return gradeUuid;
	}

	/**
	 *  @param gradeUuid
	 */
	public void setGradeUuid(String gradeUuid) {
		this.gradeUuid = gradeUuid;
	}

	/**
	 * @return  the college_uuid
	 */
	public String getCollegeUuid() {
		return collegeUuid;
	}

	/**
	 *  @param collegeUuid
	 */
	public void setCollegeUuid(String collegeUuid) {
		this.collegeUuid = collegeUuid;
	}

	/**
	 * @return  the grade_name
	 */
	public String getGradeName() {
		return gradeName;
	}

	/**
	 *  @param gradeName
	 */
	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	/**
	 * @return  the school_code
	 */
	public String getSchoolCode() {
		return schoolCode;
	}

	/**
	 *  @param schoolCode
	 */
	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}
}
