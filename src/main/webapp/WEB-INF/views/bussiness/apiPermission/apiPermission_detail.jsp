<%@ page pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/header.jsp" %>
<c:set var="ap" value="${apiPermissionBean.apiPermission}"/>
<c:choose>
	<c:when test="${action == 'add'}"><h3>添加API权限</h3></c:when>
	<c:when test="${readonly}"><h3>API权限详细</h3></c:when>
	<c:otherwise><h3>修改API权限</h3></c:otherwise>
</c:choose>
<p><a href="${ctx}/apiPermission">返回列表</a></p>
<form id="apForm" method="post" action="${ctx}/apiPermission/merge/do" novalidate onsubmit="saveAp(); return false;">
<fieldset ${readonly ? 'disabled' : ''} style="border:0;padding:0">
	<input type="hidden" name="apiPermission.apiPermissionUuid" value="<c:out value="${ap.apiPermissionUuid}"/>"/>
	<input type="hidden" name="selectedAPImethods" value=""/>
	<table class="uc-table">
		<tr><th>appid *</th><td><input type="text" name="apiPermission.appid" size="40" value="<c:out value="${ap.appid}"/>"/></td></tr>
		<tr><th>appkey *</th><td><input type="text" name="apiPermission.appkey" size="40" value="<c:out value="${ap.appkey}"/>"/></td></tr>
		<tr><th>可调用的接口 *</th><td id="methodTree"></td></tr>
	</table>
	<c:if test="${!readonly}"><button type="submit">保存</button></c:if>
</fieldset>
</form>
<script>
/* 接口树 [APIMethodPageBean{id,text,children,state{selected}}]；勾选上级即勾选全部下级 */
var tree = ${apiMethodList};
function renderTree(nodes) {
	return '<ul class="tree_menu_ul">' + nodes.map(function (n) {
		return '<li><label><input type="checkbox" class="method" value="' + ucEsc(n.id) + '"' + (n.state && n.state.selected ? ' checked' : '')
			+ (n.children.length ? ' data-parent="1"' : '') + '> ' + ucEsc(n.text) + '</label>'
			+ (n.children.length ? renderTree(n.children) : '') + '</li>';
	}).join('') + '</ul>';
}
var treeBox = document.getElementById('methodTree');
treeBox.innerHTML = renderTree(tree);
treeBox.addEventListener('change', function (e) {
	if (e.target.dataset.parent) {
		e.target.closest('li').querySelectorAll('input.method').forEach(function (c) { c.checked = e.target.checked; });
	}
});
var form = document.getElementById('apForm');
function saveAp() {
	var appid = form['apiPermission.appid'].value.trim(), appkey = form['apiPermission.appkey'].value.trim();
	if (!appid) { alert('appid不能为空'); return; }
	if (!appkey) { alert('appkey不能为空'); return; }
	/* 提交勾选的接口（不含只作分组的上级） */
	var methods = Array.prototype.filter.call(treeBox.querySelectorAll('input.method:checked'), function (c) { return !c.dataset.parent; })
		.map(function (c) { return c.value; });
	if (!methods.length) { alert('请选择可调用的接口'); return; }
	form['apiPermission.appid'].value = appid;
	form['apiPermission.appkey'].value = appkey;
	form.selectedAPImethods.value = methods.join(',');
	ucJson('/apiPermission/isExist', {apiPermissionUuid: form['apiPermission.apiPermissionUuid'].value, appid: appid, appkey: appkey})
		.then(function (exists) {
			if (exists) { alert('appid已存在'); return; }
			form.submit();
		});
}
</script>
<%@ include file="/WEB-INF/views/common/footer.jsp" %>
