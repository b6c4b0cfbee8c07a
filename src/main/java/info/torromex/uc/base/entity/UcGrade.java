/*
 * Holds one grade as its uuid and display name, with no parent or child links.
 */
package info.torromex.uc.base.entity;

public class UcGrade {

	/**
	 * uuid 主键
	 */
	private String uuid;

	/**
	 * 年级名称
	 */
	private String gradeName;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}
}
