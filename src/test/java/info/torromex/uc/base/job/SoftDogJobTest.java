/*
 * Runs the authorization check once and reads back the stored result, which must have been updated
 * during the test and must decrypt to resultCode 403.
 */
package info.torromex.uc.base.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import info.torromex.uc.WebTestBase;
import info.torromex.uc.base.entity.AuthResult;
import info.torromex.uc.web.module.security.service.AuthResultService;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 软件授权检测：替身授权服务器（127.0.0.1:8558）拒绝授权，拒绝结果被保存
 */
public class SoftDogJobTest extends WebTestBase {

	@Autowired
	private SoftDogJob softDogJob;

	@Autowired
	private AuthResultService authResultService;

	@Test
	public void refusalIsRecorded() {
		// One second of slack before the call for the update-time comparison.
		long before = System.currentTimeMillis() - 1000;
		softDogJob.checkAuthInfo();

		AuthResult authResult = authResultService.findAuthCodeInfo();
		assertTrue(authResult.getUpdateTime().getTime() >= before);
		assertEquals("403", authResultService.decryptAuthResultByPrivateKey(authResult).getString("resultCode"));
	}
}
