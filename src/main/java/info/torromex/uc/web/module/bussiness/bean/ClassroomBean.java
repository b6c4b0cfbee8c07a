/*
 * Carries one classroom's uuid and name together with its grade uuid, its college uuid and name,
 * and a school code in one serializable object, with plain getters and setters and no validation.
 */
package info.torromex.uc.web.module.bussiness.bean;

import java.io.Serializable;

public class ClassroomBean implements Serializable {

	/**
	 * schoolCode, collegeName and collegeUuid are set independently of gradeUuid; nothing here
	 * checks that they belong to the same grade.
	 */
	private String schoolCode;
	
	private String collegeName;
	
	private String collegeUuid;
	/** classroom_uuid. */
	private String classroomUuid;

	/** grade_uuid. */
	private String gradeUuid;

	/** classroom_name. */
	private String classroomName;

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public String getCollegeName() {
		return collegeName;
	}

	public void setCollegeName(String collegeName) {
		this.collegeName = collegeName;
	}

	/**
	 * @return  the classroom_uuid
	 */
	public String getClassroomUuid() {
		return classroomUuid;
	}

	/**
	 *  @param classroomUuid
	 */
	public void setClassroomUuid(String classroomUuid) {
		this.classroomUuid = classroomUuid;
	}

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
	 * @return  the classroom_name
	 */
	public String getClassroomName() {
		return classroomName;
	}

	/**
	 *  @param classroomName
	 */
	public void setClassroomName(String classroomName) {
		this.classroomName = classroomName;
	}

	public String getCollegeUuid() {
		return collegeUuid;
	}

	public void setCollegeUuid(String collegeUuid) {
		this.collegeUuid = collegeUuid;
	}
	
}
