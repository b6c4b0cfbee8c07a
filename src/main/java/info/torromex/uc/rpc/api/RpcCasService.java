package info.torromex.uc.rpc.api;

public interface RpcCasService {
	
   /**
    * 判断用户中心用户是否能够登录成功
    *
    * @param userName 用户名
    * @param pwd 密码
    * @param MD5Key 加密串
    * @return JSON格式的结果
    */
	public String isLoginSuc(String userName, String pwd , String MD5Key);
 
}
