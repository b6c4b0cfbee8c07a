/*
 * Holds one stored authorization record: its id, the encrypted authorization text and when it was
 * last updated.
 */
package info.torromex.uc.base.entity;

import java.util.Date;

/**
 * 软件授权结果，authCode 为用私钥解密前的授权信息。
 */
public class AuthResult {

	/**
	 * authId 主键
	 */
	private String authId;

	/**
	 * 加密的授权信息
	 */
	private String authCode;

	/**
	 * updateTime
	 */
	private Date updateTime;

	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId;
	}

	/**
	 * Returned exactly as stored; decrypting it is left to the caller.
	 */
	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
