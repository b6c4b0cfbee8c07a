package info.torromex.uc.web.module.bussiness.service;

import info.torromex.uc.base.entity.Organization;
import info.torromex.uc.web.module.bussiness.bean.ClassroomBean;
import info.torromex.uc.web.module.common.service.BaseService;

import java.util.List;

public interface OrganizationService extends BaseService{

	List<Organization> findCollege();
	/**
	 * Each narrower lookup repeats the uuids of the levels above it, so a department is found only
	 * within its college.
	 */
	List<Organization> findDeparment(String collegeUuid);
	List<Organization> findProfession(String collegeUuid, String deparmentUuid);
	List<Organization> findClassroom(String collegeUuid, String deparmentUuid, String professionUuid);
	boolean checkIsCollegeAsDeparment(String collegeUuid);
	Organization selectByPrimaryKey(String uuid);
	List<ClassroomBean> findApiClassroom();
	
	Organization importUserCheckDPC(List<Organization> organization, String name);
	void addDepartment(Organization organization);
	String deleteDepartment(String uuid);
	void roleOrganization(String organizationUuid, String roles);
}
