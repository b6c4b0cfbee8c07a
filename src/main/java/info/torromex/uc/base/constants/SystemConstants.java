package info.torromex.uc.base.constants;

/**
 * 系统常量
 */
public class SystemConstants {

	/**
	 * 分页接口未传页码时的默认页码（从1开始）
	 */
	public static final Integer DEFAULT_CURRENT_PAGE = 1;

	/**
	 * 分页接口未传每页记录数时的默认每页记录数
	 */
	public static final Integer DEFAULT_PAGE_COUNT = 20;

	/**
	 * 一次最多导出的记录数
	 */
	public static final int MAX_EXPORT_NUM = 10000;

	/**
	 * 一次最多导入的用户数
	 */
	public static final int MAX_IMPORT_NUM = 10000;
}
