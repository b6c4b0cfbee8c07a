package info.torromex.uc.base.entity;

/**
 * The only fields are the two uuids; there is no separate key.
 */
public class RApiPermissionXMethod {

	private String apiPermissionUuid;
	
	private String methodUuid;

	public String getApiPermissionUuid() {
		return apiPermissionUuid;
	}

	public void setApiPermissionUuid(String apiPermissionUuid) {
		this.apiPermissionUuid = apiPermissionUuid;
	}

	public String getMethodUuid() {
		return methodUuid;
	}

	public void setMethodUuid(String methodUuid) {
		this.methodUuid = methodUuid;
	}
	
	
}
