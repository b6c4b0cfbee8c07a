package info.torromex.uc.web.module.security.service;

import info.torromex.uc.base.entity.SystemVersion;
import info.torromex.uc.web.module.common.service.BaseService;

import java.util.List;

/**
 * @description:(版本)
 */
public interface SystemVersionService extends BaseService {

    /**
     * 查询所有版本信息
     *
     * @return
     */
    List<SystemVersion> findAll();

}
