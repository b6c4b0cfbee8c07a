/*
 * Links an adminUuid to a schoolCode, with adminSchoolUuid identifying the link itself; all three
 * fields are null until set.
 */
package info.torromex.uc.base.entity;

public class AdminSchool {

	private String adminSchoolUuid;
	
	private String schoolCode;
	
	private String adminUuid;

	public String getAdminSchoolUuid() {
		return adminSchoolUuid;
	}

	public void setAdminSchoolUuid(String adminSchoolUuid) {
		this.adminSchoolUuid = adminSchoolUuid;
	}

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public String getAdminUuid() {
		return adminUuid;
	}

	public void setAdminUuid(String adminUuid) {
		this.adminUuid = adminUuid;
	}
	
	
}
