/*
 * Declares organization lookups and changes: college, department, profession and classroom lists
 * narrowed by each level's parent codes, a check on a college code, lookup by uuid, classroom
 * beans for the API, import checking, department add and delete, and linking a role to an
 * organization.
 */
package info.torromex.uc.web.module.bussiness.service;

import info.torromex.uc.base.entity.Organization;
import info.torromex.uc.web.module.bussiness.bean.ClassroomBean;
import info.torromex.uc.web.module.common.service.BaseService;

import java.util.List;

public interface OrganizationService extends BaseService{

	List<Organization> findCollege();
	List<Organization> findDeparment(String collegeCode);
	List<Organization> findProfession(String collegeCode, String departmentCode);
	List<Organization> findClassroom(String collegeCode, String departmentCode, String professionCode);
	boolean checkIsCollegeAsDeparment(String collegeCode);
	Organization selectByPrimaryKey(String uuid);
	List<ClassroomBean> findApiClassroom();
	
	Organization importUserCheckDPC(List<Organization> organization, String schoolCode);
	void addDepartment(Organization organization);
	String deleteDepartment(String uuid);
	void roleOrganization(String roleUuid, String organizationUuid);
}
