/*
 * Holds one private key as text with its version, whether it is the default, when it was last
 * used, and when and from which host it was created.
 */
package info.torromex.uc.base.entity;

import java.util.Date;

public class SecretKeyInfo {

	/**
	 * secretKeyUuid 主键
	 */
	private String secretKeyUuid;

	/**
	 * 版本号
	 */
	private String version;

	/**
	 * 私钥
	 */
	private String privateKey;

	/**
	 * 是否默认 0：否；1：是
	 */
	private Integer isDefault;

	/**
	 * 最后调用时间
	 */
	private Date lastUseDate;

	/**
	 * createTime
	 */
	private Date createTime;

	/**
	 * createHost
	 */
	private String createHost;

	public String getSecretKeyUuid() {
		return secretKeyUuid;
	}

	public void setSecretKeyUuid(String secretKeyUuid) {
		this.secretKeyUuid = secretKeyUuid;
	}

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

	/**
	 * Stored per record; nothing here ensures that only one record is the default, and an unset
	 * value is null, neither 0 nor 1.
	 */
	public Integer getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Integer isDefault) {
		this.isDefault = isDefault;
	}

	/**
	 * This class never updates the value; whoever uses the key must set it.
	 */
	public Date getLastUseDate() {
		return lastUseDate;
	}

	public void setLastUseDate(Date lastUseDate) {
		this.lastUseDate = lastUseDate;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getCreateHost() {
		return createHost;
	}

	public void setCreateHost(String createHost) {
		this.createHost = createHost;
	}
}
