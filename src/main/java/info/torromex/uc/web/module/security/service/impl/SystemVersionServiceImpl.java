/*
 * Returns every system version record by passing the call straight through to SystemVersionMapper.
 * The class-level annotation runs each call in a transaction that rolls back on any exception.
 */
package info.torromex.uc.web.module.security.service.impl;

import info.torromex.uc.base.dao.SystemVersionMapper;
import info.torromex.uc.base.entity.SystemVersion;
import info.torromex.uc.web.module.common.service.impl.BaseServiceImpl;
import info.torromex.uc.web.module.security.service.SystemVersionService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * @description:(版本)
 */
@Service("systemVersionService")
@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
public class SystemVersionServiceImpl extends BaseServiceImpl implements SystemVersionService {

    @Autowired
    private SystemVersionMapper systemVersionMapper;

    /**
     * service实现层查询所有数据
     * @return
     */
    @Override
    public List<SystemVersion> findAll() {
        // There is no filtering or sorting here; content and order are whatever the mapper query
        // returns.
        return systemVersionMapper.findAll();
    }
}
