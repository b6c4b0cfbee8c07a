<%@ page pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/header.jsp" %>
<h3>API权限</h3>
<form onsubmit="apTable.load(0); return false;">
	appid <input type="text" id="f_appid"/> appkey <input type="text" id="f_appkey"/> <button type="submit">查询</button>
</form>
<p>
	<c:if test="${perms.contains('p_apiPermission_add')}"><a href="${ctx}/apiPermission/add">添加</a></c:if>
	<c:if test="${perms.contains('p_apiPermission_delete')}"><button type="button" onclick="deleteChecked()">删除所选</button></c:if>
</p>
<table class="uc-table" id="apTable"></table>
<script>
function fmtTime(t) {
	return t && t.time ? new Date(t.time).toLocaleString() : '';
}
var apTable = new UcTable('apTable', '/apiPermission/search', [
	{title: '', render: function (a) { return '<input type="checkbox" name="apiPermissionUuid" value="' + ucEsc(a.apiPermissionUuid) + '">'; }},
	{title: 'appid', render: function (a) { return ucEsc(a.appid); }},
	{title: 'appkey', render: function (a) { return ucEsc(a.appkey); }},
	{title: '接口', render: function (a) { return ucEsc(a.apiMethods); }},
	{title: '创建时间', render: function (a) { return ucEsc(fmtTime(a.createTime)); }},
	{title: '', render: function (a) {
		var id = encodeURIComponent(a.apiPermissionUuid);
		var s = '';
		<c:if test="${perms.contains('p_apiPermission_detail') || perms.contains('p_apiPermission_edit')}">s += '<a href="' + ctx + '/apiPermission/detail/' + id + '">详细</a>';</c:if>
		<c:if test="${perms.contains('p_apiPermission_edit')}">s += ' <a href="' + ctx + '/apiPermission/edit/' + id + '">修改</a>';</c:if>
		<c:if test="${perms.contains('p_apiPermission_delete')}">s += ' <button type="button" onclick="deleteOne(\'' + ucEsc(a.apiPermissionUuid) + '\')">删除</button>';</c:if>
		return s;
	}}
], function () {
	var items = [];
	['appid', 'appkey'].forEach(function (k) {
		var v = document.getElementById('f_' + k).value;
		if (v) { items.push({key: k, value: v}); }
	});
	return items;
});
function deleteOne(uuid) {
	if (!confirm('确定删除该API权限？')) return;
	ucJson('/apiPermission/deleteSingle', {jsonData: JSON.stringify({apiPermissionUuid: uuid})}).then(function () { apTable.load(); });
}
function deleteChecked() {
	var ids = ucChecked('apiPermissionUuid');
	if (!ids.length) { alert('请选择API权限'); return; }
	if (!confirm('确定删除所选的 ' + ids.length + ' 个API权限？')) return;
	ucJson('/apiPermission/delete', {jsonData: JSON.stringify(ids.map(function (id) { return {apiPermissionUuid: id}; }))})
		.then(function () { apTable.load(0); });
}
apTable.load(0);
</script>
<%@ include file="/WEB-INF/views/common/footer.jsp" %>
