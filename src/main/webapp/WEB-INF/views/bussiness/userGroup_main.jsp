<%@ page pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/header.jsp" %>
<h3>用户组管理（学校 <c:out value="${schoolCode}"/>）</h3>
<table class="uc-table" id="groupTable">
	<tr><th>名称</th><th>描述</th><th></th></tr>
	<c:forEach var="g" items="${userGroupRootList}">
		<tr data-id="<c:out value="${g.userGroupUuid}"/>" data-depth="0">
			<td><c:out value="${g.userGroupName}"/></td><td><c:out value="${g.description}"/></td><td></td>
		</tr>
	</c:forEach>
</table>
<form id="groupForm" style="display:none" onsubmit="saveGroup(); return false;">
	<h4 id="groupFormTitle"></h4>
	<input type="hidden" name="userGroupUuid"/>
	<input type="hidden" name="fatherNodeUuid"/>
	<input type="hidden" name="schoolCode" value="<c:out value="${schoolCode}"/>"/>
	<p>名称 * <input type="text" name="userGroupName" maxlength="255"/></p>
	<p>描述 <input type="text" name="description" size="40" maxlength="255"/></p>
	<button type="submit">保存</button> <button type="button" onclick="this.form.style.display='none'">取消</button>
</form>
<script>
var schoolCode = '<c:out value="${schoolCode}"/>';
var canAdd = ${perms.contains('p_user_group_add')}, canEdit = ${perms.contains('p_user_group_edit')},
	canDelete = ${perms.contains('p_user_group_delete')};
function actions(id) {
	id = ucEsc(id);
	return (canAdd ? '<button type="button" onclick="showAdd(\'' + id + '\')">添加下级</button> ' : '')
		+ (canEdit ? '<button type="button" onclick="showEdit(\'' + id + '\')">修改</button> ' : '')
		+ (canDelete ? '<button type="button" onclick="deleteGroup(\'' + id + '\')">删除</button>' : '');
}
/* 树表：根来自模型，下级来自 getTreeTableData 的 nodeID{上级uuid: [TreeTableBean]}，按层缩进 */
function loadTree() {
	return ucJson('/userGroup/getTreeTableData', {schoolCode: schoolCode}).then(function (data) {
		var nodes = data.nodeID || {};
		var table = document.getElementById('groupTable');
		Array.prototype.slice.call(table.rows, 1).forEach(function (row) {
			if (row.dataset.depth != '0') { row.parentNode.removeChild(row); } else { row.cells[2].innerHTML = actions(row.dataset.id); }
		});
		function addChildren(parentRow, depth) {
			var after = parentRow;
			(nodes[parentRow.dataset.id] || []).forEach(function (n) {
				var row = document.createElement('tr');
				row.dataset.id = n.ID;
				row.dataset.depth = depth;
				row.innerHTML = '<td style="padding-left:' + (depth * 20 + 6) + 'px">' + (n.childNodeType == 'branch' ? '▾ ' : '· ')
					+ ucEsc(n.childData[0]) + '</td><td>' + ucEsc(n.childData[1]) + '</td><td>' + actions(n.ID) + '</td>';
				after.parentNode.insertBefore(row, after.nextSibling);
				after = addChildren(row, depth + 1);
			});
			return after;
		}
		Array.prototype.slice.call(table.rows, 1).forEach(function (row) { addChildren(row, 1); });
	});
}
var form = document.getElementById('groupForm');
function showAdd(parentId) {
	form.reset();
	form.userGroupUuid.value = '';
	form.fatherNodeUuid.value = parentId;
	document.getElementById('groupFormTitle').textContent = '添加用户组';
	form.style.display = '';
}
function showEdit(id) {
	ucJson('/userGroup/search/' + encodeURIComponent(id)).then(function (g) {
		form.userGroupUuid.value = g.userGroupUuid;
		form.fatherNodeUuid.value = g.fatherNodeUuid || '';
		form.userGroupName.value = g.userGroupName || '';
		form.description.value = g.description || '';
		document.getElementById('groupFormTitle').textContent = '修改用户组';
		form.style.display = '';
	});
}
function saveGroup() {
	var name = form.userGroupName.value.trim();
	if (!name) { alert('用户组名称不能为空'); return; }
	ucJson('/userGroup/check', {userGroupName: name, userGroupUuid: form.userGroupUuid.value, schoolCode: schoolCode}).then(function (r) {
		if (r.result == 1) { alert('用户组名称已存在'); return; }
		var url = form.userGroupUuid.value ? '/userGroup/update' : '/userGroup/add';
		ucJson(url, new URLSearchParams(new FormData(form))).then(function (r) {
			if (r.resultCode == 202) { alert('该学校已有根用户组'); return; }
			/* 根用户组在页面的模型里，新增或修改根后重新打开页面 */
			if (r.resultCode == 201 || !form.fatherNodeUuid.value) { location.reload(); return; }
			form.style.display = 'none';
			loadTree();
		});
	});
}
function deleteGroup(id) {
	if (!confirm('确定删除该用户组及其下级？')) return;
	ucJson('/userGroup/deleteUserGroup', {userGroupUuid: id}).then(function (r) {
		if (r.resultCode == 201) { alert('不能删除学校的根用户组'); }
		else if (r.resultCode == 202) { alert('用户组或其下级中还有用户，不能删除'); }
		else { loadTree(); }
	});
}
loadTree();
</script>
<c:if test="${empty userGroupRootList and perms.contains('p_user_group_add')}">
	<p><button type="button" onclick="showAdd('')">添加根用户组</button></p>
</c:if>
<%@ include file="/WEB-INF/views/common/footer.jsp" %>
