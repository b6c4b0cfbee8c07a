/*
 * Declares permission-code lookups by role: one role id yields a List of codes, while a set of
 * role ids yields their merged codes as a Set, so shared codes collapse.
 */
package info.torromex.uc.web.module.security.service;

import java.util.List;
import java.util.Set;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public interface PermissionService {

	@Transactional(propagation = Propagation.REQUIRED, readOnly = true, rollbackFor = Exception.class)
	public List<String> getPermissionListByRole(String roleId);

    Set<String> getPermissionListByRoleList(Set<String> authroizedRoleList);
}
