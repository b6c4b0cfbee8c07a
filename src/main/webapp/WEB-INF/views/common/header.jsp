<%-- 页头：标签库、样式、公用脚本和按权限显示的菜单。用法：页面以 page 指令（pageEncoding UTF-8）开头，再静态包含本文件，结尾静态包含 common/footer.jsp --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="perms" value="${sessionScope.SESSION_BEAN.permissionList}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>用户中心</title>
<style>
body{font-family:sans-serif;font-size:14px;margin:0}
#uc-menu{background:#eee;padding:6px 10px;border-bottom:1px solid #ccc}
#uc-menu a{margin-right:10px}
#uc-main{padding:10px}
table.uc-table{border-collapse:collapse;margin:6px 0}
table.uc-table th,table.uc-table td{border:1px solid #ccc;padding:3px 6px}
.tree_menu_ul{list-style:none;padding-left:18px}
.tree_menu_hov{cursor:pointer;display:inline-block}
.tree_menu_hov.selected{background:#cde}
.checkbox.R{display:inline}
</style>
<script>
var ctx = '${ctx}';
/* POST到本站接口；data为对象或URLSearchParams（表单），asJson时以JSON为请求体；返回应答文本 */
function ucPost(url, data, asJson) {
	var opts = {method: 'POST', credentials: 'same-origin', headers: {'X-Requested-With': 'XMLHttpRequest'}};
	if (asJson) {
		opts.headers['Content-Type'] = 'application/json';
		opts.body = JSON.stringify(data);
	} else {
		opts.body = data instanceof URLSearchParams ? data : new URLSearchParams(data || {});
	}
	return fetch(ctx + url, opts).then(function (r) {
		if (r.status == 401) { location.href = ctx + '/login'; throw new Error('未登录'); }
		if (r.status == 403) { alert('没有权限'); throw new Error('没有权限'); }
		return r.text();
	});
}
/* 同上，应答按JSON解析（空应答为null） */
function ucJson(url, data, asJson) {
	return ucPost(url, data, asJson).then(function (t) { return t ? JSON.parse(t) : null; });
}
function ucEsc(s) {
	return s == null ? '' : String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
}
/* 分页表格：url返回Pager JSON（total、rows）；columns为[{title, render(row)}]，render返回HTML；search()返回查询条件数组[{key,value}] */
function UcTable(tableId, url, columns, search) {
	this.tableId = tableId; this.url = url; this.columns = columns; this.search = search;
	this.offset = 0; this.limit = 10;
}
UcTable.prototype.load = function (offset) {
	var self = this;
	if (offset != null) { self.offset = Math.max(0, offset); }
	var data = {offset: self.offset, limit: self.limit};
	if (self.search) { data.search = JSON.stringify(self.search()); }
	return ucJson(self.url, data).then(function (pager) {
		var html = '<tr>' + self.columns.map(function (c) { return '<th>' + c.title + '</th>'; }).join('') + '</tr>';
		(pager.rows || []).forEach(function (row) {
			html += '<tr>' + self.columns.map(function (c) { return '<td>' + c.render(row) + '</td>'; }).join('') + '</tr>';
		});
		var table = document.getElementById(self.tableId);
		table.innerHTML = html;
		var bar = document.getElementById(self.tableId + '_pager');
		if (!bar) {
			bar = document.createElement('div');
			bar.id = self.tableId + '_pager';
			table.parentNode.insertBefore(bar, table.nextSibling);
		}
		self.total = pager.total || 0;
		bar.innerHTML = '共 ' + self.total + ' 条，第 ' + (Math.floor(self.offset / self.limit) + 1) + ' 页 '
			+ '<button type="button">上一页</button> <button type="button">下一页</button>';
		bar.children[0].onclick = function () { if (self.offset > 0) self.load(self.offset - self.limit); };
		bar.children[1].onclick = function () { if (self.offset + self.limit < self.total) self.load(self.offset + self.limit); };
		return pager;
	});
};
/* 表格中勾选的复选框的值 */
function ucChecked(name) {
	return Array.prototype.map.call(document.querySelectorAll('input[name="' + name + '"]:checked'), function (e) { return e.value; });
}
</script>
</head>
<body>
<div id="uc-menu">
	<c:choose>
		<c:when test="${not empty sessionScope.SESSION_BEAN}">
			<a href="${ctx}/home">首页</a>
			<c:if test="${perms.contains('p_user_view')}"><a href="${ctx}/user">用户管理</a></c:if>
			<c:if test="${perms.contains('p_user_group_view')}"><a href="${ctx}/userGroup">用户组管理</a></c:if>
			<c:if test="${perms.contains('p_custom_field_view')}"><a href="${ctx}/customField">自定义字段</a>
				<a href="${ctx}/home/school_list?pathType=customField">学校自定义字段</a></c:if>
			<c:if test="${perms.contains('p_apiPermission_view')}"><a href="${ctx}/apiPermission">API权限</a></c:if>
			<c:if test="${perms.contains('p_ldap_conf_view')}"><a href="${ctx}/ldapConf">LDAP配置</a>
				<a href="${ctx}/home/school_list?pathType=ldapConf">学校LDAP配置</a></c:if>
			<c:if test="${perms.contains('p_school_view')}"><a href="${ctx}/school">学校管理</a></c:if>
			<c:if test="${perms.contains('p_organization_view')}"><a href="${ctx}/organization">组织机构</a></c:if>
			<c:if test="${perms.contains('p_secretKey_view')}"><a href="${ctx}/secretKey">密钥管理</a></c:if>
			<c:if test="${perms.contains('p_log_view')}"><a href="${ctx}/log">日志</a></c:if>
			<a href="${ctx}/modifyPwd">修改密码</a>
			<a href="${ctx}/logout">退出（<c:out value="${sessionScope.SESSION_BEAN.user.userName}"/>）</a>
		</c:when>
		<c:otherwise><a href="${ctx}/login">登录</a></c:otherwise>
	</c:choose>
</div>
<div id="uc-main">
