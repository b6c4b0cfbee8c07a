/*
 * Version-and-private-key pair of strings, filled through setters because the class has only the
 * default constructor.
 */
package info.torromex.uc.web.module.system.bean;

/**
 * 缓存在 APIUtil 中的私钥，按版本号查找。
 */
public class PrivateKeyInfoBean {

	/**
	 * 版本号
	 */
	private String version;

	/**
	 * 私钥
	 */
	private String privateKey;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}
}
