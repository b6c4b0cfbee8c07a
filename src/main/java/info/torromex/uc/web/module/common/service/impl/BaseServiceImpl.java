/*
 * Implements both BaseService paging methods by calling, through reflection, a public
 * findPageList(Pager) that each subclass declares for its own entity type. findCountByPage runs
 * the same search with a one-row page and reads back only the total, so it relies on findPageList
 * filling that total.
 */
package info.torromex.uc.web.module.common.service.impl;

import info.torromex.uc.web.module.common.page.Pager;
import info.torromex.uc.web.module.common.service.BaseService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 服务实现基类
 * <p>
 * findPagedObjects 和 findCountByPage 交给子类自己的分页查询方法 findPageList(Pager)（各服务按自己的实体类型声明，
 * 不能在这里统一声明），没有该方法的服务不支持这两个方法。
 */
public class BaseServiceImpl implements BaseService {

	@Override
	public int findCountByPage(Pager pager) {
		// 只为取总数，用同样的搜索条件查一条
		Pager countPager = new Pager();
		countPager.setSearch(pager.getSearch());
		countPager.setOffset(0);
		countPager.setLimit(1);
		Long total = findPagedObjects(countPager).getTotal();
		// A total left null by findPageList counts as 0.
		return total == null ? 0 : total.intValue();
	}

	@Override
	public Pager findPagedObjects(Pager pager) {
		Method findPageList;
		try {
			// getMethod finds public methods only, inherited ones included, so a non-public
			// findPageList counts as missing.
			findPageList = getClass().getMethod("findPageList", Pager.class);
		} catch (NoSuchMethodException e) {
			throw new UnsupportedOperationException(getClass().getName() + " 没有分页查询方法 findPageList(Pager)");
		}
		try {
			return (Pager) findPageList.invoke(this, pager);
		} catch (InvocationTargetException e) {
			// Unwraps the subclass's own exception so callers see it directly: unchecked
			// exceptions and errors are rethrown as they are, and checked ones are wrapped.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new IllegalStateException(cause);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
