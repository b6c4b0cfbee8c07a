/*
 * Public key and its version as strings; the constructor takes the key first and the version
 * second, the reverse of PrivateKeyInfoBean's field order.
 */
package info.torromex.uc.web.module.system.bean;

/**
 * 缓存在 APIUtil 中的公钥。
 */
public class PublicKeyInfoBean {

	/**
	 * 公钥
	 */
	private String publicKey;

	/**
	 * 版本号
	 */
	private String version;

	public PublicKeyInfoBean(String publicKey, String version) {
		this.publicKey = publicKey;
		this.version = version;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
