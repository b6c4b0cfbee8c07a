/*
 * Holds one public key as text, with its own id and a version string.
 */
package info.torromex.uc.base.entity;

public class PublicKeyInfo {

	/**
	 * publicKeyUuid 主键
	 */
	private String publicKeyUuid;

	/**
	 * 公钥
	 */
	private String publicKey;

	/**
	 * 版本号
	 */
	private String version;

	public String getPublicKeyUuid() {
		return publicKeyUuid;
	}

	public void setPublicKeyUuid(String publicKeyUuid) {
		this.publicKeyUuid = publicKeyUuid;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	/**
	 * A plain string; nothing here parses or orders versions.
	 */
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
