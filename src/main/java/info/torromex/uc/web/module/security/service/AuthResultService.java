package info.torromex.uc.web.module.security.service;

import info.torromex.uc.base.entity.AuthResult;
import info.torromex.uc.web.module.common.service.BaseService;

import net.sf.json.JSONObject;

/**
 * 描述:认证结果信息服务层
 */
public interface AuthResultService extends BaseService {
    /**
     * 初始化授权信息
     */
    void initAuthInfo();

    /**
     * 解密授权结果
     *
     * @param authResult
     * @return
     */
    JSONObject decryptAuthResultByPrivateKey(AuthResult authResult);

	/**
     * 解密authFileContext
     *
     * @param authFileContext
     * @return
     */
    String decryptFileContextByPrivateKey(String authFileContext);

    /**
     * 获取授权信息
     *
     * @return
     */
    AuthResult findAuthCodeInfo();

    /**
     * 更新
     *
     * @param authResult
     * @return
     */
    int update(AuthResult authResult);

    /**
     * 添加结果
     *
     * @param authResult
     * @return
     */
    int add(AuthResult authResult);
}
