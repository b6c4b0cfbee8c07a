/*
 * Drives the login and logout flow of the admin UI. A POST login first checks the one-time captcha
 * kept in the session, then authenticates through LoginService. On success it gathers the user's
 * role names and role UUIDs, loads permissions for those UUIDs, and stores a SessionBean under
 * SESSION_BEAN after changing the session ID, then redirects to /home. Every failure re-renders
 * the login view with only the login name kept and a message code attached to the request.
 */
package info.torromex.uc.web.module.security.controller;

import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.constants.SystemConstants;
import info.torromex.uc.base.dao.SmRoleMapper;
import info.torromex.uc.base.entity.SmRole;
import info.torromex.uc.base.entity.User;
import info.torromex.uc.base.util.DateUtil;
import info.torromex.uc.base.util.IpUtil;
import info.torromex.uc.web.module.security.bean.LoginBean;
import info.torromex.uc.web.module.security.bean.SessionBean;
import info.torromex.uc.web.module.security.service.LoginService;
import info.torromex.uc.web.module.security.service.PermissionService;
import info.torromex.uc.web.util.AuthUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * 登录控制器
 * 
 */
@Controller
public class LoginController extends SystemConstants {

	private static final String MAIN = "main";// 主页面

	private static final String LOGIN = "login";

	private static final String MODIFY_PWD = "modifyPwd";

	private static final String SYSTEM_STATUS = "systemStatus";

	/**
	 * Flash attribute set on success; it survives the single redirect to /home.
	 */
	private static final String ATTR_LOGIN_FLAG = "loginFlag";

	@Autowired
	private LoginService loginService;
	
	@Autowired
	private PermissionService permissionService;
	
	@Autowired
	private SmRoleMapper smRoleMapper;

	/**
	 * 首页
	 * 
	 * @return
	 */
	@RequestMapping({ "/", "" })
	public String index() {
		// A forward keeps the browser on the root URL while rendering the login view.
		return "forward:" + LOGIN;
	}

	/**
	 * 进入登录页
	 * 
	 * @return
	 */
	@RequestMapping(value = "/login", method = RequestMethod.GET)
	public ModelAndView goLoginPage() {
		ModelAndView mav = new ModelAndView(LOGIN);
		LoginBean bean = new LoginBean();
		mav.addObject("loginBean", bean);
		return mav;
	}

	/**
	 * 用户登录
	 * 
	 * @param loginBean
	 *            前端输入bean
	 * @param result
	 *            校验结果
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/login", method = RequestMethod.POST)
	public ModelAndView doLogin(@ModelAttribute @Valid LoginBean loginBean,
			BindingResult result, HttpServletRequest request,
			RedirectAttributes attr) {
		// The login view is the default result; only a successful login replaces it with a
		// redirect.
		ModelAndView mav = new ModelAndView(LOGIN);
		// A fresh bean carries back only the login name, so the password and captcha are not
		// refilled on the re-rendered form.
		LoginBean bean = new LoginBean();
		bean.setLoginName(loginBean.getLoginName());
		mav.addObject("loginBean", bean);

		if (result.hasErrors()) {
		}
		// 校验验证码
		
		String capText = (String) request.getSession().getAttribute("KAPTCHA");
		// 验证码只用一次
		request.getSession().removeAttribute("KAPTCHA");

		// The session captcha was removed just above, so each value serves one attempt, pass or
		// fail; a missing or empty stored value always fails, and case is ignored.
		if (StringUtils.isNotEmpty(capText)
				&& capText.equalsIgnoreCase(loginBean.getValidCode())) {
			// 验证码输入正确，调用service登录方法
			User user = loginService.login(loginBean.getLoginName(),
					loginBean.getPassword(), IpUtil.getRealIp(request));
			// 判断是否符合登录规则
			if(null!=user&&user.getStatus()!=User.USER_OPEN.intValue()){
				// Any status other than USER_OPEN blocks login: status 0 reports not activated,
				// every other value reports disabled.
				AuthUtil.setMessage(
						"error",
						user.getStatus()==0? "common.login.admin.not.activated.wrong"
								   : "common.login.admin.disabled.wrong", request);
			}else if (user != null) {
				// 登录成功 创建session
				SessionBean sessionBean = new SessionBean();
				// The password is blanked before the user object is stored in the session.
				user.setPassword("");
				sessionBean.setUser(user);
				Set<String> roleNameList = new HashSet<String>();
				Set<String> roleUuidList = new HashSet<String>();
				// A user named admin gets the role found by name instead of the user-to-role
				// mapping used for everyone else.
				if (user.getUserName().equals("admin")) {
					String roleName="超级管理员";
					roleNameList.add(roleName);
					SmRole smRole = smRoleMapper.findByRoleName(roleName);
					roleUuidList.add(smRole.getRoleUuid());
				}else{
					//查询出某个用户username的所有角色和角色id
					List<SmRole> roleList = smRoleMapper.findUserRoleList(user.getUserName());
					if (null != roleList && roleList.size() > 0) {
						for (SmRole role : roleList) {
							roleNameList.add(role.getRoleName());
							roleUuidList.add(role.getRoleUuid());
						}
					}
				}
				
				// Role UUIDs are only used to load permissions and are not stored in the session
				// bean.
				sessionBean.setRoleNameList(roleNameList);
				sessionBean.setHost(IpUtil.getRealIp(request));
				sessionBean.setLoginTime(DateUtil.getNowTime());
				// 加载用户权限
				sessionBean.setPermissionList(permissionService.getPermissionListByRoleList(roleUuidList));
				
				// 登录后换新的会话ID
				request.changeSessionId();
				// The ID is changed first, so the ID issued before login is not the one that
				// carries the authenticated session.
				request.getSession().setAttribute("SESSION_BEAN", sessionBean);

				// 标记登录成功
				attr.addFlashAttribute(ATTR_LOGIN_FLAG, true);
				UserCenterLogger.info("用户["+user.getUserName()+"]登录系统");
				// A redirect after the POST keeps a page refresh from resubmitting the
				// credentials.
				mav = new ModelAndView("redirect:/home");
			} else {
				AuthUtil.setMessage("error",
						"common.login.name.password.wrong",
						request);
			}
		} else {
			// A wrong captcha skips authentication completely.
			setMessage("error", "err.captcha", request);
		}
		return mav;
	}

	/**
	 * 设置消息提示（一般是赋予request线程）
	 * 
	 * @param type
	 *            error、success、warning、info
	 * @param messageCode
	 * @param request
	 */
	private void setMessage(String type, String messageCode,
			HttpServletRequest request) {
		// Keyed by message type, so a second message of the same type overwrites the first in this
		// request.
		Map<String, String> messageMap = (Map<String, String>) request
				.getAttribute("r_message");
		if (messageMap == null) {
			messageMap = new HashMap<String, String>();
		}
		messageMap.put(type, messageCode);
		request.setAttribute("r_message", messageMap);
	}

	/**
	 * 注销
	 * 
	 * @return
	 */
	@RequestMapping(value = "/logout")
	public ModelAndView doLogout(HttpServletRequest request) {
		// A forward keeps request attributes, so the logout message set below reaches the login
		// view.
		ModelAndView mav = new ModelAndView("forward:" + LOGIN);
		// 清空session
		AuthUtil.clearSession(request);
		// Without an explicit name, Spring registers the object as loginBean, the name the login
		// form uses.
		mav.addObject(new LoginBean());
		// 设置提示消息
		AuthUtil.setMessage("info", "common.login.login.out.info",
				request);
		return mav;
	}

	/**
	 * 修改密码页面
	 * 
	 * @return
	 */
	@RequestMapping(value = "/modifyPwd", method = RequestMethod.GET)
	public ModelAndView doModifyPwd(HttpServletRequest request) {
		return new ModelAndView(MODIFY_PWD);
	}

	/**
	 * 进入主页
	 * 
	 * @return
	 */
	@RequestMapping(value = "/index", method = RequestMethod.GET)
	public ModelAndView goMainPage() {
		// Redirecting updates the browser URL to /home instead of rendering the view at /index.
		return new ModelAndView("redirect:/home");
	}
}
