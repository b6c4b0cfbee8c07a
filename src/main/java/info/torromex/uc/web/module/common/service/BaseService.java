package info.torromex.uc.web.module.common.service;

import info.torromex.uc.web.module.common.page.Pager;

/**
 * 服务接口基类
 */
public interface BaseService {

	/**
	 * 按分页对象的搜索条件统计记录总数
	 *
	 * @param pager
	 * @return 总数
	 */
	int findCountByPage(Pager pager);

	/**
	 * 按分页对象查询一页数据，rows和total回填到pager
	 *
	 * @param pager
	 * @return pager
	 */
	Pager findPagedObjects(Pager pager);
}
