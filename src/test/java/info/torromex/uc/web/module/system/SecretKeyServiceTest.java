/*
 * Runs secretKeyService.findPageList with a limit of 100 and filters version 1.0 and isDefault -1.
 * It then checks that the total is positive, matches the number of rows returned, and that every
 * row's version contains "1.0".
 */
package info.torromex.uc.web.module.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import info.torromex.uc.WebTestBase;
import info.torromex.uc.base.entity.SecretKeyInfo;
import info.torromex.uc.web.module.common.page.Pager;

import org.junit.Test;

/**
 * 密钥分页查询：按条件过滤，总数与行数一致
 */
public class SecretKeyServiceTest extends WebTestBase {

	@Test
	public void searchByVersionCountsItsRows() {
		Pager<SecretKeyInfo> pager = new Pager<SecretKeyInfo>();
		pager.setLimit(100);
		pager.setSearch("[{\"key\":\"version\",\"value\":\"1.0\"},{\"key\":\"isDefault\",\"value\":\"-1\"}]");
		pager = secretKeyService.findPageList(pager);

		assertTrue(pager.getTotal() > 0);
		// This equality holds only while at most 100 keys match, because rows are capped by the
		// limit.
		assertEquals(pager.getTotal().longValue(), pager.getRows().size());
		for (SecretKeyInfo secretKeyInfo : pager.getRows()) {
			assertTrue(secretKeyInfo.getVersion().contains("1.0"));
		}
	}
}
