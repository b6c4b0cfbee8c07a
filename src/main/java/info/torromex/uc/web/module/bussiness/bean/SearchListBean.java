/*
 * Holds one drop-down option: a string value paired with the text shown for it, set through the
 * constructor and changeable through the setters.
 */
package info.torromex.uc.web.module.bussiness.bean;

/**
 * 下拉框选项（code 为值，name 为显示的文字）。
 */
public class SearchListBean {

	/**
	 * 选项值
	 */
	private String code;

	/**
	 * 选项名称
	 */
	private String name;

	public SearchListBean(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
