/*
 * Renders the organization hierarchy as nested HTML lists for a JSP page. The constructor gets the
 * organization mapper from the Spring context. doStartTag opens an outer list carrying the tag's
 * id, then calls buildBranch for each root organization. buildBranch recurses through each node's
 * child list, so every organization reachable from a root appears once per path. All markup goes
 * into one buffer, which is written to the page output in a single step, and the tag's body is
 * skipped.
 */
package info.torromex.uc.web.taglib;

import info.torromex.uc.base.dao.OrganizationMapper;
import info.torromex.uc.base.entity.Organization;
import info.torromex.uc.base.util.SpringContextUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * @description 生成机构树视图标签
 * 
 */
public class OrganizationTreeTag extends TagSupport {

	private static final long serialVersionUID = -2763435720671860375L;

	/**
	 * 分支的样式
	 */
	private static final String BRANCH_CLASS = "tree_menu_ul";

	/**
	 * 节点样式
	 */
	private static final String NODE_CLASS = "tree_menu_hov";

	/**
	 * 隐藏图标的路径
	 */
	private static final String HIDE_ICON_PATH = "/images/jian.png";

	/**
	 * 复选框样式
	 */
	private static final String CHECK_BOX_CLASS = "checkbox R";

	/**
	 * 机构 mapper 对象
	 */
	private OrganizationMapper organizationMapper;

	/**
	 * 树唯一标识
	 */
	private String id;

	public OrganizationTreeTag() {
		super();
		// Tag instances are created by the JSP container, so the mapper is looked up by bean name
		// in the Spring context instead of being injected.
		this.organizationMapper = (OrganizationMapper) SpringContextUtil
				.getBean("organizationMapper");
	}

	public int doStartTag() throws JspException {

		// 5000 is only the starting capacity; the buffer grows for larger trees.
		StringBuffer sb = new StringBuffer(5000);
		// If the id attribute was never set, StringBuffer appends the text "null" here.
		sb.append("<ul class=\"").append(BRANCH_CLASS).append("\" id=\"")
				.append(id).append("\">\n");

		// 获取所有根节点的数据
		List<Organization> rootOrganizations = this.organizationMapper
				.findAllRoot();

		// 获取应用路径
		HttpServletRequest request = (HttpServletRequest) pageContext
				.getRequest();
		// The icon path is prefixed with the context path, e.g. "/uc" + "/images/jian.png" gives
		// "/uc/images/jian.png", so it resolves from the application root.
		String contextPath = request.getContextPath();

		for (Organization organization : rootOrganizations) {

			// 生成树的具体内容
			this.buildBranch(sb, organization, contextPath);
		}

		sb.append("</ul>\n");

		try {
			pageContext.getOut().write(sb.toString());
			return SKIP_BODY;
		} catch (IOException ioe) {
			// The IOException is rethrown unchecked rather than as a JspException.
			throw new RuntimeException(ioe);
		}
	}

	public int doEndTag() throws JspException {
		// EVAL_PAGE lets the rest of the page render after the tag.
		return EVAL_PAGE;
	}

	/**
	 * <li>
	 * <div>
	 * 节点名称<img src="" /><div class="checkbox R"><span></span>
	 * <input class="" type="checkbox">
	 * </div>
	 * </div>
	 * <ul></ul>
	 * </li>
	 * 
	 * @param sb
	 * @param organization
	 * @param contextPath
	 * 
	 */
	private void buildBranch(StringBuffer sb, Organization organization,
			String contextPath) {
		List<Organization> childList = organization.getChildOrganizationList();

		// A null or empty child list both count as a leaf: no icon and no nested list are written.
		boolean hasChild = childList != null && !childList.isEmpty();

		// The uuid sits in a hidden input inside the node's div and is not HTML-escaped.
		sb.append("<li>\n").append("<div class=\"").append(NODE_CLASS)
				.append("\">\n")
				.append("<input type=\"hidden\" value=\"")
				.append(organization.getUuid()).append("\">\n");

		if (hasChild) {
			sb.append("<img src=\"").append(contextPath + HIDE_ICON_PATH)
					.append("\" width=\"11\" height=\"11\">\n");
		}

		// Only the name is escaped, e.g. "R&D" becomes "R&amp;D".
		sb.append(StringEscapeUtils.escapeHtml(organization.getName()))
				.append("\n")
				.append("<div class=\"" + CHECK_BOX_CLASS + "\">")
				.append("<span></span>")
				.append("<input class=\"")
				.append(CHECK_BOX_CLASS)
				.append("\" type=\"checkbox\" style=\"display:none;\">\n")
				.append("</div>").append("</div>\n");

		// Children go depth-first into a nested list with the same branch class, so recursion
		// depth equals tree depth.
		if (hasChild) {
			sb.append("<ul class=\"").append(BRANCH_CLASS).append("\">\n");
			for (Organization childOrganization : childList) {
				this.buildBranch(sb, childOrganization, contextPath);
			}
			sb.append("</ul>\n");
		}
	}

	public String getId() {
		return id;
	}

	/**
	 * Called by the JSP container with the tag's id attribute before doStartTag.
	 */
	public void setId(String id) {
		this.id = id;
	}
}
