<%@ page pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/header.jsp" %>
<%@ taglib prefix="uc" uri="/WEB-INF/tld/uc.tld" %>
<h3>组织机构</h3>
<table><tr>
<td style="vertical-align:top;min-width:260px">
	<uc:organizationTree id="orgTree"/>
</td>
<td style="vertical-align:top">
	<p>当前机构：<b id="orgName">（点击左侧机构选择）</b></p>
	<c:if test="${perms.contains('p_organization_edit')}">
		<form onsubmit="orgAction('/organization/addDepartment', {name: this.name.value, parentUuid: selectedOrg}); return false;">
			新增下级机构（未选择时新增根机构） <input type="text" name="name" required/> <button type="submit">新增</button>
		</form>
		<form onsubmit="needOrg() && orgAction('/organization/editDepartment', {uuid: selectedOrg, name: this.name.value}); return false;">
			修改名称 <input type="text" name="name" required/> <button type="submit">修改</button>
		</form>
	</c:if>
	<c:if test="${perms.contains('p_organization_delete')}">
		<button type="button" onclick="needOrg() && confirm('删除该机构及其下级机构？') && orgAction('/organization/deleteDepartment', {id: selectedOrg})">删除机构</button>
	</c:if>
	<c:if test="${perms.contains('p_organization_role')}">
		<form onsubmit="needOrg() && orgAction('/organization/roleOrganization', {uuid: selectedOrg, roles: this.roles.value}); return false;">
			关联角色（角色UUID，逗号分隔，替换原有关联） <input type="text" name="roles" size="40"/> <button type="submit">保存</button>
		</form>
	</c:if>
	<h4>机构内用户</h4>
	<div id="manageUsers"></div>
	<h4>机构外用户</h4>
	<div id="unManageUsers"></div>
</td>
</tr></table>
<script>
var selectedOrg = '';
/* 机构树：点击节点选中，点击图标收起/展开下级 */
Array.prototype.forEach.call(document.querySelectorAll('#orgTree .tree_menu_hov'), function (node) {
	node.addEventListener('click', function (e) {
		if (e.target.tagName == 'IMG') {
			var sub = node.parentNode.querySelector('ul');
			if (sub) { sub.style.display = sub.style.display == 'none' ? '' : 'none'; }
			return;
		}
		Array.prototype.forEach.call(document.querySelectorAll('#orgTree .selected'), function (n) { n.classList.remove('selected'); });
		node.classList.add('selected');
		selectedOrg = node.querySelector('input[type=hidden]').value;
		document.getElementById('orgName').textContent = Array.prototype.filter.call(node.childNodes, function (c) {
			return c.nodeType == 3;
		}).map(function (c) { return c.textContent.trim(); }).join('');
		loadUsers(1, 1);
		loadUsers(0, 1);
	});
});
function needOrg() {
	if (!selectedOrg) { alert('请先选择机构'); }
	return !!selectedOrg;
}
function orgAction(url, data) {
	ucJson(url, data).then(function (r) {
		if (r.result) { location.reload(); } else { alert(r.msg || '操作失败'); }
	});
}
/* 用户列表：op 1 机构内（可移除），0 机构外（可加入） */
function userFilter(op, params) {
	['userName', 'phone', 'userType'].forEach(function (k) {
		var e = document.getElementById('u' + op + '_' + k);
		if (e && e.value) { params.append(k, e.value); }
	});
	return params;
}
function loadUsers(op, current) {
	var limit = 10;
	var p = userFilter(op, new URLSearchParams({current: current, offset: (current - 1) * limit, limit: limit,
		uuid: selectedOrg, operationType: op}));
	ucPost('/user/findUserList', p).then(function (html) {
		document.getElementById(op == 0 ? 'unManageUsers' : 'manageUsers').innerHTML = html;
	});
}
function manageUsers(op, allPages) {
	var dids = ucChecked('did' + op);
	if (!allPages && !dids.length) { alert('请选择用户'); return; }
	var p = userFilter(op, new URLSearchParams({uuid: selectedOrg, operationType: op, selectAllPages: allPages ? 1 : 0}));
	dids.forEach(function (d) { p.append('dids', d); });
	ucJson('/user/manageUser', p).then(function (r) {
		if (r.resultCode == 200) { loadUsers(1, 1); loadUsers(0, 1); } else { alert('不能从根机构移除admin'); }
	});
}
</script>
<%@ include file="/WEB-INF/views/common/footer.jsp" %>
