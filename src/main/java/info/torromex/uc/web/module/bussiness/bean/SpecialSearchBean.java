/*
 * Holds one drop-down option whose value is an Integer, paired with its display text; being boxed,
 * the value can also be null.
 */
package info.torromex.uc.web.module.bussiness.bean;

/**
 * 下拉框选项，值为整数（用户类型、用户状态等）。
 */
public class SpecialSearchBean {

	/**
	 * 选项值
	 */
	private Integer code;

	/**
	 * 选项名称
	 */
	private String name;

	public SpecialSearchBean(Integer code, String name) {
		this.code = code;
		this.name = name;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
