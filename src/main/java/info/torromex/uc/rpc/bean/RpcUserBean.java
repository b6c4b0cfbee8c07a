/*
 * Serializable carrier pairing a name and a statistic type with a Long count; plain getters and
 * setters with no validation, so any field, count included, may be null.
 */
package info.torromex.uc.rpc.bean;

import java.io.Serializable;

public class RpcUserBean implements Serializable{
	private static final long serialVersionUID = 1L;	
private String name;
private String statisType;
private Long count;

public String getName() {
	return name;
}
public void setName(String name) {
	this.name = name;
}
public String getStatisType() {
	return statisType;
}
public void setStatisType(String statisType) {
	this.statisType = statisType;
}
public Long getCount() {
	return count;
}
public void setCount(Long count) {
	this.count = count;
}

}
