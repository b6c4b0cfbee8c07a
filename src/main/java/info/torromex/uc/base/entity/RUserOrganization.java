/*
 * Links one user, by did, to one organization, by uuid.
 */
package info.torromex.uc.base.entity;

/**
 * 用户与组织机构的关系。
 */
public class RUserOrganization {

	/**
	 * userOrganizationUuid 主键
	 */
	private String userOrganizationUuid;

	/**
	 * 组织机构uuid
	 */
	private String organizationUuid;

	/**
	 * 用户did
	 */
	private Long did;

	public String getUserOrganizationUuid() {
		return userOrganizationUuid;
	}

	public void setUserOrganizationUuid(String userOrganizationUuid) {
		this.userOrganizationUuid = userOrganizationUuid;
	}

	public String getOrganizationUuid() {
		return organizationUuid;
	}

	public void setOrganizationUuid(String organizationUuid) {
		this.organizationUuid = organizationUuid;
	}

	/**
	 * Long rather than long, so an unset did is null; compare with equals, since == on boxed Long
	 * values outside -128..127 compares identity.
	 */
	public Long getDid() {
		return did;
	}

	public void setDid(Long did) {
		this.did = did;
	}
}
