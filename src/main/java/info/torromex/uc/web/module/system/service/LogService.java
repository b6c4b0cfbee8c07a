package info.torromex.uc.web.module.system.service;

import info.torromex.uc.base.entity.Log;
import info.torromex.uc.web.module.common.page.Pager;
import info.torromex.uc.web.module.common.service.BaseService;

import java.util.List;

/**
 * 日志
 *
 */
public interface LogService extends BaseService{
	/**
     * 根据页码分页查询列表信息
     * @param pager Pager对象
     * @return Pager对象
     */
    Pager findPageList(Pager pager);
	
	/**
	 * 添加日志信息
	 * @param opuser 操作人
	 * @param msg 信息
	 */
	void add(String opuser,Integer type, String msg);
	
	/**
	 * 添加日志
	 * @param operator
	 * @param msg
	 * @param children
	 */
	void add(String operator,Integer type,String msg,List children);
	
	/**
	 * 查找子日志
	 * @param pLogId
	 * @return
	 */
	List<Log> findChildren(String pLogId);

	/**
	 * Fetches a single log entry by uuid, which is used as the primary key. add() generates a
	 * fresh uuid for every entry it stores, parent or child.
	 */
	Log findByUuid(String uniqueId);
	
	
}
