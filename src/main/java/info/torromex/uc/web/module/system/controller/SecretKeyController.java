/*
 * Serves the secret key management page and its JSON endpoints: a paged search, add, single
 * delete, detail lookup and a version existence check. Each handler hands its bound request data
 * to the injected SecretKeyService and returns either a view name or a string written straight to
 * the response body. Search results go through getJsonConfig so the two date fields of
 * SecretKeyInfo come out as formatted text, while the detail lookup uses json-lib defaults.
 * Deletion reads the record first so that a key flagged as default is refused before any delete is
 * issued.
 */
package info.torromex.uc.web.module.system.controller;

import info.torromex.uc.base.common.BaseController;
import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.entity.SecretKeyInfo;
import info.torromex.uc.web.annotation.CheckPermission;
import info.torromex.uc.web.module.common.page.Pager;
import info.torromex.uc.web.module.system.service.SecretKeyService;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;
import net.sf.json.util.CycleDetectionStrategy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * <p><code>SecretKeyController</code></p>
 * 密钥控制器
 */
@Controller
@RequestMapping("/secretKey")
public class SecretKeyController extends BaseController {
    @Autowired
    private SecretKeyService secretKeyService;

    /**
     * Logical view name returned by initSecretKeyPage_Auth and resolved by the configured Spring
     * view resolver.
     */
    private static final String VIEW_MAIN = "system/secretKey_main";


    @CheckPermission("p_secretKey_view")
    @RequestMapping(value = "", method = RequestMethod.GET)
    public ModelAndView initSecretKeyPage_Auth() {
        return new ModelAndView(VIEW_MAIN);
    }

    /**
     * 获取密钥列表
     * @param pager
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/search", method = RequestMethod.POST)
    @CheckPermission("p_secretKey_view")
    public String doSearch(Pager<SecretKeyInfo> pager) {
        // The service fills the pager with the requested page of records; the returned pager
        // replaces the bound one, so the returned object is what gets serialized.
        pager = secretKeyService.findPageList(pager);

        // Serialized with the custom config rather than defaults so lastUseDate and createTime
        // become text instead of nested Date objects.
        return JSONObject.fromObject(pager, getJsonConfig()).toString();
    }

    /**
     * 日期转换
     * @return
     */
    private JsonConfig getJsonConfig() {
        JsonConfig jsonCfg = new JsonConfig();
        // Passing false keeps json-lib's default exclusions, such as the class property, out of
        // the output.
        jsonCfg.setIgnoreDefaultExcludes(false);// 设置默认忽略
        jsonCfg.setExcludes(new String[]{""});
        // LENIENT turns a back reference into an empty object or array instead of throwing, so a
        // cyclic bean graph cannot abort serialization.
        jsonCfg.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
        //注册一个JsonBean处理器，这里主要是对日期进行转换
        jsonCfg.registerJsonValueProcessor(SecretKeyInfo.class, "lastUseDate", new JsonValueProcessor() {
            @Override
            public Object processArrayValue(Object value, JsonConfig jsonConfig) {
                // Array values of this property are not converted and serialize as null.
                return null;
            }

            @Override
            public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
                // A null date becomes an empty string rather than JSON null, so the client
                // receives a string for this field either way.
                if (null != value) {
                    Date lastUseDate = (Date) value;
                    // The pattern uses a 24-hour clock, so a time at twenty past three in the
                    // afternoon renders its hour as 15; a new formatter per call avoids sharing
                    // SimpleDateFormat, which is not thread-safe.
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lastUseDate);
                } else {
                    return "";
                }
            }
        });

        // Same conversion as for lastUseDate, applied to createTime.
        jsonCfg.registerJsonValueProcessor(SecretKeyInfo.class, "createTime", new JsonValueProcessor() {
            @Override
            public Object processArrayValue(Object value, JsonConfig jsonConfig) {
                return null;
            }

            @Override
            public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
                if (null != value) {
                    Date createTime = (Date) value;
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(createTime);
                } else {
                    return "";
                }
            }
        });

        return jsonCfg;
    }

    /**
     * 密钥新增
     * @param secretKeyInfo
     * @param request
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/add", method = RequestMethod.POST)
    @CheckPermission("p_secretKey_add")
    public String addSecretKey(SecretKeyInfo secretKeyInfo, HttpServletRequest request) {
        // The service also receives the request, and its returned string becomes the response body
        // unchanged.
        return secretKeyService.addSecretKeyInfo(request, secretKeyInfo);
    }

    /**
     * 密钥删除
     * @param jsonData
     * @param request
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/deleteSingle", method = RequestMethod.POST)
    @CheckPermission("p_secretKey_delete")
    public String deleteSingle(@RequestParam("jsonData") String jsonData, HttpServletRequest request) {
        // jsonData must be JSON object text holding secretKeyUuid; getString throws when that key
        // is absent, so the lookup and delete are never reached in that case.
        JSONObject jsonObject = JSONObject.fromObject(jsonData);
        String secretKeyUuid = jsonObject.getString("secretKeyUuid");
        SecretKeyInfo secretKeyInfo = secretKeyService.findByPrimaryKey(secretKeyUuid);
        // A record with isDefault equal to 1 is refused and nothing is deleted; when no record
        // exists this check is skipped and the delete still runs.
        if (null != secretKeyInfo && secretKeyInfo.getIsDefault() == 1) {
            return "{\"result\":false,\"msg\":\"默认密钥无法删除\"}";
        }
        secretKeyService.deleteByPrimaryKey(secretKeyUuid);
        // The logged version is empty when the lookup found no record.
        UserCenterLogger.addManagerLog("删除密钥成功,版本["+(null != secretKeyInfo ? secretKeyInfo.getVersion() : "")+"]");

        return "{\"result\":true}";
    }

    /**
     * 获取密钥详情
     * @param secretKeyUuid
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/findBySecretKeyUuid", method = RequestMethod.POST)
    @CheckPermission("p_secretKey_view")
    public String findBySecretKeyUuid(@RequestParam("secretKeyUuid")String secretKeyUuid) {
        SecretKeyInfo secretKeyInfo = secretKeyService.findByPrimaryKey(secretKeyUuid);

        // Uses json-lib defaults, not getJsonConfig, so dates here are not formatted as in the
        // search results; a missing record is passed to fromObject as null.
        return JSONObject.fromObject(secretKeyInfo).toString();
    }

    /**
     * 密钥版本查询
     * @param version
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/checkIsExistVersion", method = RequestMethod.POST)
    public boolean checkIsExistVersion(@RequestParam("version")String version) {
        SecretKeyInfo secretKeyInfo = secretKeyService.findByVersion(version);

        // True means the version is already taken; the boolean itself is written as the response
        // body.
        return null != secretKeyInfo;
    }
}
