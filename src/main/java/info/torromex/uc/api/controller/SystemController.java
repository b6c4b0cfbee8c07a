/*
 * Provides two POST endpoints that each return a JSON envelope with a numeric status and a data
 * object carrying msg. The health endpoint reports status 0. The log-level endpoint reads a
 * package name from a request attribute and parses the jsonString parameter. It checks
 * configuredLevel against UcConstantsMap, then calls operateLogXml to rewrite a log4j2 XML file in
 * place. Exceptions become status -1 with a generic message and are logged.
 */
package info.torromex.uc.api.controller;

import info.torromex.uc.base.common.BaseController;
import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.constants.UcConstantsMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.sf.json.JSONObject;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 系统管理API接口类
 * 
 *
 */

@Controller
@RequestMapping(value = "")
public class SystemController extends BaseController {

	/**
	 * 【用户管理】获取系统健康状态接口
	 */
	@RequestMapping(value = "/health", method = RequestMethod.POST, produces = { "application/json;charset=UTF-8" })
	@ResponseBody
	public String getUcHealth() {
		// Both branches build the same envelope shape, status 0 or -1 at top level with msg nested
		// under data, so callers can parse either outcome the same way.
		JSONObject jsonObject = new JSONObject();
		JSONObject jo = new JSONObject();
		try {
			jsonObject.put("status", 0);
			jo.put("msg", "success");
			jsonObject.put("data", jo);
		} catch (Exception e) {
			jsonObject.put("status", -1);
			jo.put("msg", "服务器内部异常");
			jsonObject.put("data", jo);
			UserCenterLogger.error(e);
		}
		return jsonObject.toString();
	}

	/**
	 * 【用户管理】修改日志接口
	 */
	@RequestMapping(value = "/loggers/{name}", method = RequestMethod.POST, produces = {
			"application/json;charset=UTF-8" })
	@ResponseBody
	public String changeLogLevel(@PathVariable("name") String name,
			@RequestParam("jsonString") String jsonString, HttpServletRequest request) {
		JSONObject jsonObject = new JSONObject();
		JSONObject jo = new JSONObject();
		try {
			// The logger to change comes from a request attribute named packageName, not from the
			// name path variable, so this attribute must be set before the handler runs.
			String packageName = (String) request.getAttribute("packageName");
			UserCenterLogger.info("invoke api interface loggers," + "parameters[packageName:" + packageName
					+ "," + "logLevel:" + jsonString + "]");
			// Text that json-lib cannot parse as a JSON object throws here and ends in the catch
			// block with the internal-error message.
			JSONObject levelJson = JSONObject.fromObject(jsonString);
			if (!levelJson.containsKey("configuredLevel")) {
				jsonObject.put("status", -1);
				jo.put("msg", "jsonString格式错误");
				jsonObject.put("data", jo);
			} else {
				String logLevel = levelJson.getString("configuredLevel");
				// The requested level is upper-cased before lookup, so debug and DEBUG are checked
				// alike; the case of the list entries decides what passes.
				if (!UcConstantsMap.getLogLevelList().contains(logLevel.toUpperCase())) {
					jsonObject.put("status", -1);
					jo.put("msg", "logLevel错误");
					jsonObject.put("data", jo);
				} else {
					// 修改log4j2.xml
					operateLogXml(packageName, logLevel);
					// Success is reported only after the file write returns, because a write
					// failure throws into the catch below.
					jsonObject.put("status", 0);
					jo.put("msg", "success");
					jsonObject.put("data", jo);
				}
			}
		} catch (Exception e) {
			jsonObject.put("status", -1);
			jo.put("msg", "服务器内部异常");
			jsonObject.put("data", jo);
			UserCenterLogger.error(e);
		}
		return jsonObject.toString();
	}

	/**
	 * Edits the log4j2 file on disk, which the running logging watches (monitorInterval) and
	 * reloads. Every logger whose name matches is updated; if none matches, a new one is
	 * appended under the first loggers element.
	 */
	private void operateLogXml(String packageName, String logLevel) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringElementContentWhitespace(true);
		// 禁止解析外部实体
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// With the external DTD not loaded, no defaults declared there are added to the parsed
		// tree.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder db = factory.newDocumentBuilder();
		// The same fixed path is read here and overwritten at the end, so the edit lands in this
		// one file.
		Document xmldoc = db.parse(new File("/opt/zuc/conf/log4j2.xml"));
		// 获取根节点
		Element root = xmldoc.getDocumentElement();
		// 获取所有loggers节点
		NodeList loggersList = root.getElementsByTagName("loggers");
		// 取第一个loggers元素
		Element loggers = (Element) loggersList.item(0);
		// The search covers all descendants of the first loggers element, not just its direct
		// children, so nested logger elements also match.
		NodeList nodeList = loggers.getElementsByTagName("logger");
		boolean hasPackageName = false;
		if (null != nodeList && nodeList.getLength() > 0) {
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element loggerElement = (Element) nodeList.item(i);
				// The name match is exact and case-sensitive, and the loop does not stop at the
				// first hit; for example, two logger entries with the same name both get the new
				// level.
				if (loggerElement.getAttribute("name").equals(packageName)) {
					// The level is stored upper-cased, so warn is written as WARN.
					loggerElement.setAttribute("level", logLevel.toUpperCase());
					hasPackageName = true;
				}
			}
		}
		if (!hasPackageName) {
			// Reached when no name matched, including an empty loggers element; the new entry has
			// only name and level attributes.
			Element logger = xmldoc.createElement("logger");
			logger.setAttribute("name", packageName);
			logger.setAttribute("level", logLevel.toUpperCase());
			loggers.appendChild(logger);
		}
		TransformerFactory transFactory = TransformerFactory.newInstance();
		Transformer transformer = null;
		// Opening the stream truncates the file at once, before the transform writes the new
		// content.
		OutputStream os = new FileOutputStream(new File("/opt/zuc/conf/log4j2.xml"));
		try {
			transformer = transFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8"); // 指定文档输出编码
			DOMSource source = new DOMSource();
			source.setNode(xmldoc);
			StreamResult result = new StreamResult();
			result.setOutputStream(os);
			transformer.transform(source, result);
			os.flush();
		} finally {
			// Closing in finally releases the file handle even when transform throws; the
			// exception still propagates to changeLogLevel's catch.
			os.close();
		}
	}
}
