/*
 * Checks a user name and password against the stored user of the school set in configuration, and
 * looks up role names by id. Every public method runs in a transaction that rolls back on any
 * exception.
 */
package info.torromex.uc.web.module.security.service.impl;

import info.torromex.uc.base.dao.SmRoleMapper;
import info.torromex.uc.base.entity.SmRole;
import info.torromex.uc.base.entity.User;
import info.torromex.uc.web.module.bussiness.service.UserService;
import info.torromex.uc.web.module.security.service.LoginService;
import info.torromex.uc.web.util.ConfigUtil;
import info.torromex.uc.web.util.PasswordUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("LoginService")
@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
public class LoginServiceImpl implements LoginService {

    @Autowired
    private SmRoleMapper smRoleMapper;

    @Autowired
    private UserService userService;

    public User login(String adminId, String password, String ip) {
        User result = null;
        // The school code comes from configuration, so a login only ever matches users of that one
        // configured school.
        User user = userService.findUserByUserNameAndSchoolCode(adminId, ConfigUtil.getString("public.config.system.schoolCode"));
        // The null check runs first, so validatePwd is never called without a stored user. The
        // result stays null when the user is missing or the password fails.
        if (null != user && PasswordUtils.validatePwd(password, user.getPassword()))
            result = user;
        return result;
    }

    public boolean checkIpValid(String administratorUuid, String ip) {
        return true;
    }

    public String getRoleName(String roleId) {
        SmRole role = smRoleMapper.findByPrimaryKey(roleId);
        // An unknown role id yields an empty string, never null.
        return role != null ? role.getRoleName() : "";
    }

}
