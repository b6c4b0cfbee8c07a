/*
 * Serializable pair of a statistic name and its TopBean list, the element type returned by the RPC
 * statistics service; serializing it also needs every TopBean in statisList to be serializable.
 */
package info.torromex.uc.rpc.bean;

import info.torromex.uc.web.module.bussiness.bean.TopBean;

import java.io.Serializable;
import java.util.List;

public class RpcUserStatisticBean implements Serializable{
	private static final long serialVersionUID = 1L;	
	private String statisName;
	private List<TopBean> statisList;
	public String getStatisName() {
		return statisName;
	}
	public void setStatisName(String statisName) {
		this.statisName = statisName;
	}
	public List<TopBean> getStatisList() {
		return statisList;
	}
	public void setStatisList(List<TopBean> statisList) {
		this.statisList = statisList;
	}
	

}
