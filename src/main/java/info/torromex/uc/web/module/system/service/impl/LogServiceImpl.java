/*
 * Records and reads operation logs through LogMapper, with each public method in a transaction
 * that rolls back on any exception. A log is standalone or a parent with children: the
 * four-argument add inserts the parent, then addChildren inserts each child under the parent's
 * generated uuid in the same transaction. findPageList turns the pager's search text into a JSON
 * array used by both the page and count queries.
 */
package info.torromex.uc.web.module.system.service.impl;

import info.torromex.uc.base.dao.LogMapper;
import info.torromex.uc.base.entity.Log;
import info.torromex.uc.base.util.UUIDGenerator;
import info.torromex.uc.web.module.common.page.Pager;
import info.torromex.uc.web.module.common.service.impl.BaseServiceImpl;
import info.torromex.uc.web.module.system.service.LogService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 日志服务实现类
 * 
 */
@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
@Service("logService")
public class LogServiceImpl extends BaseServiceImpl implements LogService {
	@Autowired
	private LogMapper logMapper;

	@Override
    public Pager findPageList(Pager pager) {
	    JSONArray searchCondition = null;
        if (pager != null && !StringUtils.isEmpty(pager.getSearch())) {
            searchCondition = JSONArray.fromObject(pager.getSearch());
        }
	    List<Log> list = logMapper.findPageList(pager,searchCondition);
	    pager.setRows(list);
	    // The total comes from a separate count with the same condition, so it covers all matching
	    // rows, not only this page.
	    pager.setTotal(logMapper.getCount(searchCondition));
        return pager;
    }

    @Override
	public void add(String operator,Integer type, String msg) {
		Log log = new Log();
		log.setLogUuid(UUIDGenerator.getGUID());
		log.setCreateTime(new Date());
		log.setHaveSubLog(0);
		log.setLogType(type);
		log.setMsg(msg);
		log.setOperator(operator);
		logMapper.insert(log);
	}
    
    @Override
	public void add(String operator, Integer type, String msg,List childrenMsgs) {
		Log parentLog = new Log();
		parentLog.setLogUuid(UUIDGenerator.getGUID());
		parentLog.setCreateTime(new Date());
		parentLog.setHaveSubLog(1);
		parentLog.setLogType(type);
		parentLog.setMsg(msg);
		parentLog.setOperator(operator);
		// The flag ends as 1 only for a non-null, non-empty child list, so a parent without
		// children reads like a standalone log.
		if(childrenMsgs!=null&&!childrenMsgs.isEmpty()){
			parentLog.setHaveSubLog(1);
		}else{
			parentLog.setHaveSubLog(0);
		}
		logMapper.insert(parentLog);
		
		addChildren(parentLog,childrenMsgs);
	}
	
	public void addChildren(Log parentLog,List childrenMsgs){
		List<Log> logs = new ArrayList<Log>();
		if(childrenMsgs!=null&&!childrenMsgs.isEmpty()){
			Iterator iter = childrenMsgs.iterator();
			while(iter.hasNext()){
				// Each element must already be a Log carrying its own msg; anything else throws
				// ClassCastException and the parent row rolls back with it.
				Log children = (Log)iter.next();
				// Uuid, parent link, time, operator and type are overwritten from the parent, and
				// children get no sub-logs of their own.
				children.setLogUuid(UUIDGenerator.getGUID());
				children.setParentUuid(parentLog.getLogUuid());
				children.setCreateTime(new Date());
				children.setOperator(parentLog.getOperator());
				children.setLogType(parentLog.getLogType());
				children.setHaveSubLog(0);
				logMapper.insert(children);
			}
		}
	}

	@Override
	public List<Log> findChildren(String pLogId) {
		return logMapper.findChildren(pLogId);
	}

	@Override
	public Log findByUuid(String uniqueId) {
		return logMapper.selectByPrimaryKey(uniqueId);
	}

}
