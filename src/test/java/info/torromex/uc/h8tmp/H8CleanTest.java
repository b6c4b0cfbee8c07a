package info.torromex.uc.h8tmp;

import info.torromex.uc.WebTestBase;
import info.torromex.uc.web.module.bussiness.service.UserService;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class H8CleanTest extends WebTestBase {
	@Autowired UserService userService;
	@Test public void t() throws Exception {
		userService.deleteByPrimaryKey(28L);
	}
}
