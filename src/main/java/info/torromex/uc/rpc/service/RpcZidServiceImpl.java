/*
 * Spring bean rpcZidService that implements the statistics contract by forwarding each call
 * unchanged to UserService, so results, nulls and exceptions reach the caller as they are.
 */
package info.torromex.uc.rpc.service;

import info.torromex.uc.rpc.api.RpcZidService;
import info.torromex.uc.rpc.bean.RpcUserStatisticBean;
import info.torromex.uc.web.module.bussiness.service.UserService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("rpcZidService")
public class RpcZidServiceImpl implements RpcZidService {
	@Autowired
	private UserService userService;

	@Override
	public List<RpcUserStatisticBean> getStatisticsByProvince() {
		return userService.getStatisticsByProvince();
		
	}

	@Override
	public List<RpcUserStatisticBean> getEduLevelStatisticsByGrade() {
		return userService.getEduLevelStatisticsByGrade();
	}

	@Override
	public List<RpcUserStatisticBean> getSexStatisticsByGrade(Integer eduLevel) {
		// eduLevel, null included, goes straight to getSexStatisByGrade.
		return userService.getSexStatisByGrade(eduLevel);
	}	
	
}
