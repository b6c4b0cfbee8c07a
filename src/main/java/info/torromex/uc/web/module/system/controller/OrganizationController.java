/*
 * Manages the organization tree: it returns the organizations the signed-in user is assigned to as
 * a JSON tree, and passes rename, add, delete and role-assignment requests on to the mapper or
 * service. The tree request reads the SessionBean stored under "SESSION_BEAN", takes the user's
 * did and walks every root organization to find the assigned ones.
 */
package info.torromex.uc.web.module.system.controller;

import info.torromex.uc.base.dao.OrganizationMapper;
import info.torromex.uc.base.dao.RUserOrganizationMapper;
import info.torromex.uc.base.dao.SmRoleMapper;
import info.torromex.uc.base.entity.Organization;
import info.torromex.uc.web.annotation.CheckPermission;
import info.torromex.uc.web.module.bussiness.service.OrganizationService;
import info.torromex.uc.web.module.security.bean.SessionBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/organization")
public class OrganizationController {

  private static final String VIEW_MAIN = "system/organization_main";
  
  @Autowired
  private RUserOrganizationMapper rUserOrganizationMapper;
  
  @Autowired
  private OrganizationMapper organizationMapper;
  
  @Autowired
  private OrganizationService organizationService;
  
  @Autowired
  private SmRoleMapper smRoleMapper;

  @RequestMapping("")
  @CheckPermission("p_organization_view")
  public ModelAndView init() {
    return new ModelAndView(VIEW_MAIN);
  }

  @CheckPermission("p_organization_view")
  @RequestMapping(value = "/findOrganizationAsTree", produces = "text/html;charset=UTF-8")
  @ResponseBody
  public String findDepartmentAsTree(HttpSession session) {
    // The session must hold a SessionBean under "SESSION_BEAN" with a user set; the did from that
    // user picks the assigned organizations.
    SessionBean sessionBean = (SessionBean) session.getAttribute("SESSION_BEAN");
    return JSONArray.fromObject(findOrganizationOfAdminAsTree(sessionBean.getUser().getDid())).toString();
  }

  /**
   * Depth-first walk from all roots with a stack: an organization whose UUID is assigned is added
   * with its loaded children and not searched further, otherwise its children are pushed. So only
   * the topmost assigned nodes are returned; with root A holding child B and both assigned, the
   * result is just A, with B inside it. A null UUID list gives an empty result.
   */
  private List<Organization> findOrganizationOfAdminAsTree(long did) {
    List<String> uuidList = rUserOrganizationMapper.findOrganizationUuidByDid(did);
    List<Organization> deptList = new ArrayList<>();
    List<Organization> allRootDeptList = organizationMapper.findAllRoot();
    if (uuidList != null) {
      Organization dept;
      LinkedList<Organization> stack = new LinkedList<>(allRootDeptList);
      while (!stack.isEmpty()) {
        dept = stack.pop();
        if (uuidList.contains(dept.getUuid())) {
          deptList.add(dept); 
        } else {
          if (dept.getChildOrganizationList() != null) {
            for (Organization child : dept.getChildOrganizationList()) {
              stack.push(child);
            }
          }
        }
      }
    }
    return deptList;
  }
  
  @CheckPermission("p_organization_edit")
  @RequestMapping(value = "/editDepartment",method = RequestMethod.POST)
  @ResponseBody
  public String editDepartment(Organization organization) {
    // Only the name is updated, found by the organization's primary key; the reply is always
    // {"result":true}.
    organizationMapper.updateNameByPrimaryKey(organization);
    return "{\"result\":true}";
  }

  @CheckPermission("p_organization_edit")
  @RequestMapping(value = "/addDepartment",method = RequestMethod.POST)
  @ResponseBody
  public String addDepartment(Organization organization) {
    organizationService.addDepartment(organization);
    return "{\"result\":true}";
  }
  
  @CheckPermission("p_organization_delete")
  @RequestMapping(value = "/deleteDepartment",method = RequestMethod.POST)
  @ResponseBody
  public String deleteDepartment(@RequestParam("id")String id) {
    // The service's reply string is returned to the client unchanged.
    return organizationService.deleteDepartment(id);
  }
  
  @CheckPermission("p_organization_role")
  @RequestMapping(value = "/roleOrganization",method = RequestMethod.POST)
  @ResponseBody
  public String roleOrganization(Organization organization) {
    // Hands the organization's UUID and its submitted roles to the service for role assignment.
    organizationService.roleOrganization(organization.getUuid(), organization.getRoles());
    return "{\"result\":true}";
  }

}
