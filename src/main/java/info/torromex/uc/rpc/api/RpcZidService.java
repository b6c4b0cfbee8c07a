/*
 * Remote contract for user statistics: by province, education level per grade, and sex per grade
 * for one education level.
 */
package info.torromex.uc.rpc.api;

import info.torromex.uc.rpc.bean.RpcUserStatisticBean;

import java.util.List;

public interface RpcZidService {
	
	public List<RpcUserStatisticBean> getStatisticsByProvince();
	
	public List<RpcUserStatisticBean> getEduLevelStatisticsByGrade();
	
	public List<RpcUserStatisticBean> getSexStatisticsByGrade(Integer eduLevel);
	
}
