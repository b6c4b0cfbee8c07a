/*
 * Reads permission codes for roles through SmPermissionMapper. The single-role method copies the
 * code of each permission the mapper returns into a new list, in mapper order. The multi-role
 * method runs one mapper query per role id and gathers every code into a HashSet, so a code
 * granted by several roles appears once.
 */
package info.torromex.uc.web.module.security.service.impl;

import info.torromex.uc.base.dao.SmPermissionMapper;
import info.torromex.uc.base.entity.SmPermission;
import info.torromex.uc.web.module.security.service.PermissionService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
@Service("permissionService")
public class PermissionServiceImpl implements PermissionService {

	@Autowired
	private SmPermissionMapper permissionMapper;

	@Override
	public List<String> getPermissionListByRole(String roleId) {
		// Only the permissions the mapper returns are read and their child lists are not visited,
		// so the list holds one code per returned row, duplicates included.
		List<SmPermission> rootPermissions = permissionMapper.findByRoleId(roleId);
		List<String> leafPermissionCodes = new ArrayList<String>();
		for (SmPermission rootPermission : rootPermissions) {
			leafPermissionCodes.add(rootPermission.getPermissionCode());
		}
		return leafPermissionCodes;
	}

	private void exactRootPermission(List<String> leafPermissionCodes, SmPermission rootPermission) {
		List<SmPermission> childPermissions = rootPermission.getChildPermissionList();
		if (childPermissions == null || childPermissions.isEmpty()) {
			leafPermissionCodes.add(rootPermission.getPermissionCode());
		} else {
			leafPermissionCodes.add(rootPermission.getPermissionCode());
			for (SmPermission childPermission : childPermissions) {
				exactRootPermission(leafPermissionCodes, childPermission);
			}
		}

	}

	public Set<String> getPermissionListByRoleList(Set<String> authroizedRoleList) {
		Set<String> leafPermissionCodes = new HashSet<String>();
		// A null or empty role set skips every query and returns an empty set, never null.
		if (null != authroizedRoleList && authroizedRoleList.size() > 0) {
			for (String roleId : authroizedRoleList) {
				// One query per role; for example, roles A and B granting {x, y} and {y, z} give
				// the set {x, y, z}.
				List<SmPermission> rootPermissions = permissionMapper.findByRoleId(roleId);
				for (SmPermission rootPermission : rootPermissions) {
					leafPermissionCodes.add(rootPermission.getPermissionCode());
				}
			}
		}
		return leafPermissionCodes;
	}

}
