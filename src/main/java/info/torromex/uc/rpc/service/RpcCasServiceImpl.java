/*
 * Checks a user-center login for remote callers and answers with a JSON string that holds a status
 * and a data object carrying msg. The inputs pass, in order, an emptiness check, a keyed MD5
 * signature check, a user lookup and a password comparison, and the first check that fails returns
 * status -1.
 */
package info.torromex.uc.rpc.service;

import info.torromex.uc.base.entity.User;
import info.torromex.uc.base.util.EncryptionMD5;
import info.torromex.uc.rpc.api.RpcCasService;
import info.torromex.uc.web.module.bussiness.service.UserService;
import info.torromex.uc.web.util.ConfigUtil;
import info.torromex.uc.web.util.DescryptUtil;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("rpcCasService")
public class RpcCasServiceImpl implements RpcCasService {
	@Autowired
	private UserService userService;	

	@Override
	public String isLoginSuc(String userName, String pwd, String MD5Key) {
		JSONObject jsonObject = new JSONObject();
		// jo becomes the data member of the reply; a failing check puts its msg here before
		// returning.
		JSONObject jo =new JSONObject();
		// StringUtils.isEmpty treats null and "" as empty, but a blank such as " " passes.
		if(StringUtils.isEmpty(userName)){
			jsonObject.put("status", -1);
			jo.put("msg", "用户名为空");
			jsonObject.put("data", jo);
			return jsonObject.toString();
		}
		if(StringUtils.isEmpty(pwd)){
			jsonObject.put("status", -1);
			jo.put("msg", "密码为空");
			jsonObject.put("data", jo);
			return jsonObject.toString();
		}
		if(StringUtils.isEmpty(MD5Key)){
			jsonObject.put("status", -1);
			jo.put("msg", "加密串为空");
			jsonObject.put("data", jo);
			return jsonObject.toString();
		}
		String key = ConfigUtil.getString("rpc.encrypKey", "RPC_KEY_PLACEHOLDER");
		// The signature is MD5 over userName, pwd and the configured key joined in that order, so
		// for userName "u1" and pwd "p" the caller sends the MD5 of "u1p" followed by the key;
		// equals is exact, so the caller's hex case must match what getMD5 produces.
		String md5Value=EncryptionMD5.getMD5(userName+pwd+key);
		if(!md5Value.equals(MD5Key)){
			jsonObject.put("status", -1);
			jo.put("msg", "加密串为不匹配");
			jsonObject.put("data", jo);
			return jsonObject.toString();
		}		
		User user = userService.findByUserName(userName);
		if(user == null){
			jsonObject.put("status", -1);
			jo.put("msg", "用户不存在");
			jsonObject.put("data", jo);
			return jsonObject.toString();
		}
		try {
			DescryptUtil desc = new DescryptUtil();
			String encryPwd = desc.encrypt(pwd);
			// The stored password is compared in encrypted form, so pwd is encrypted with
			// DescryptUtil and matched against it; status 0 marks success.
			if(encryPwd.equals(user.getPassword())){
				jsonObject.put("status", 0);
				jo.put("msg", "用户登录成功");
				jsonObject.put("data", jo);
			}else{
				jsonObject.put("status", -1);
				jo.put("msg", "用户登录失败，密码错误");
				jsonObject.put("data", jo);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jsonObject.toString();
	}
	
}
