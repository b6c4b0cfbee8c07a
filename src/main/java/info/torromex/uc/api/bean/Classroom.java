/*
 * Serializable holder for a classroom: its own identifier, the identifier of the grade it belongs
 * to, and a display name, each read and written through plain accessors.
 */
package info.torromex.uc.api.bean;

import java.io.Serializable;

public class Classroom implements Serializable {
	
	private String classroomUuid;
	
	/**
	 * Holds the same kind of key that Grade keeps in its gradeUuid field, so a classroom can be
	 * matched to its grade.
	 */
	private String gradeUuid;
	
	private String classroomName;

	public String getClassroomUuid() {
		return classroomUuid;
	}

	public void setClassroomUuid(String classroomUuid) {
		this.classroomUuid = classroomUuid;
	}

	public String getGradeUuid() {
		return gradeUuid;
	}

	public void setGradeUuid(String gradeUuid) {
		this.gradeUuid = gradeUuid;
	}

	public String getClassroomName() {
		return classroomName;
	}

	public void setClassroomName(String classroomName) {
		this.classroomName = classroomName;
	}
	
}
