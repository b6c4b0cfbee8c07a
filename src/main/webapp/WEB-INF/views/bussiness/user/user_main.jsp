<%@ page pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/header.jsp" %>
<h3>用户管理</h3>
<form onsubmit="userTable.load(0); return false;">
	用户名 <input type="text" id="f_userName" size="10"/>
	手机 <input type="text" id="f_phone" size="11"/>
	类型 <select id="f_userType" onchange="loadStatus()"></select>
	状态 <select id="f_userStatus"></select>
	性别 <select id="f_sex"><option value="-1">全部</option><option value="1">男</option><option value="2">女</option></select>
	用户组 <select id="f_userGroupUuid"></select>
	<br/>
	学院 <select id="f_college" onchange="loadDeparment()"></select>
	系 <select id="f_deparment" onchange="loadProfession()"></select>
	专业 <select id="f_profession" onchange="loadClassroom()"></select>
	班级 <select id="f_classroom"></select>
	年级 <select id="f_grade"></select>
	<button type="submit">查询</button>
</form>
<p>
	<c:if test="${perms.contains('p_user_add')}"><a href="${ctx}/user/add">添加用户</a></c:if>
	<c:if test="${perms.contains('p_user_import')}"><a href="${ctx}/user/import">批量导入</a></c:if>
	<c:if test="${perms.contains('p_user_open')}"><button type="button" onclick="setStatus('/user/enable')">启用</button></c:if>
	<c:if test="${perms.contains('p_user_close')}"><button type="button" onclick="setStatus('/user/disable')">禁用</button></c:if>
	<c:if test="${perms.contains('p_user_delete')}"><button type="button" onclick="deleteChecked()">删除所选</button></c:if>
</p>
<table class="uc-table" id="userTable"></table>
<script>
/* 下拉框选项：list为[{code,name}]（SearchListBean / SpecialSearchBean） */
function fillSelect(id, list) {
	document.getElementById(id).innerHTML = list.map(function (o) {
		return '<option value="' + ucEsc(o.code) + '">' + ucEsc(o.name) + '</option>';
	}).join('');
}
function val(id) { return document.getElementById(id).value; }
function loadStatus() {
	return ucJson('/user/getUserStatusJson', {userType: val('f_userType') || -1}).then(function (l) { fillSelect('f_userStatus', l); });
}
function loadDeparment() {
	return ucJson('/user/getDeparment', {collegeUuid: val('f_college')}).then(function (l) { fillSelect('f_deparment', l); return loadProfession(); });
}
function loadProfession() {
	return ucJson('/user/getProfession', {collegeUuid: val('f_college'), deparmentUuid: val('f_deparment')}).then(function (l) {
		fillSelect('f_profession', l); return loadClassroom();
	});
}
function loadClassroom() {
	return ucJson('/user/getClassroom', {collegeUuid: val('f_college'), deparmentUuid: val('f_deparment'), professionUuid: val('f_profession')})
		.then(function (l) { fillSelect('f_classroom', l); });
}
function userSearch() {
	var items = [];
	['userName', 'phone', 'userType', 'userStatus', 'sex', 'userGroupUuid', 'college', 'classroom', 'grade'].forEach(function (k) {
		var v = val('f_' + k);
		if (v && v != '-1') { items.push({key: k, value: v}); }
	});
	return items;
}
var userTable = new UcTable('userTable', '/user/search', [
	{title: '<input type="checkbox" onclick="checkAll(this)">', render: function (u) { return '<input type="checkbox" name="did" value="' + u.did + '">'; }},
	{title: '用户名', render: function (u) { return ucEsc(u.userName); }},
	{title: '姓名', render: function (u) { return ucEsc(u.userRealName); }},
	{title: '类型', render: function (u) { return ucEsc(u.userType); }},
	{title: '身份状态', render: function (u) { return ucEsc(u.userStatus); }},
	{title: '手机', render: function (u) { return ucEsc(u.phone); }},
	{title: '邮箱', render: function (u) { return ucEsc(u.email); }},
	{title: '学院', render: function (u) { return ucEsc(u.college); }},
	{title: '班级', render: function (u) { return ucEsc(u.classroom); }},
	{title: '用户组', render: function (u) { return ucEsc(u.userGroupUuid); }},
	{title: '状态', render: function (u) { return ucEsc(u.status); }},
	{title: '创建时间', render: function (u) { return ucEsc(u.createTime); }},
	{title: '', render: function (u) {
		var s = '<a href="' + ctx + '/user/detail/' + u.did + '">详细</a>';
		<c:if test="${perms.contains('p_user_edit')}">s += ' <a href="' + ctx + '/user/edit/' + u.did + '">修改</a>';</c:if>
		<c:if test="${perms.contains('p_user_delete')}">s += ' <button type="button" onclick="deleteOne(' + u.did + ')">删除</button>';</c:if>
		return s;
	}}
], userSearch);
function checkAll(box) {
	document.querySelectorAll('input[name="did"]').forEach(function (e) { e.checked = box.checked; });
}
function setStatus(url) {
	var ids = ucChecked('did');
	if (!ids.length) { alert('请选择用户'); return; }
	ucJson(url, {ids: ids.join(',')}).then(function (r) {
		if (r.result) { userTable.load(); } else { alert(r.msg); }
	});
}
function deleteOne(did) {
	if (!confirm('确定删除该用户？')) return;
	ucJson('/user/deleteSingle', {jsonData: JSON.stringify({did: did})}).then(function (r) {
		if (r.result) { userTable.load(); } else { alert(r.msg); }
	});
}
function deleteChecked() {
	var ids = ucChecked('did');
	if (!ids.length) { alert('请选择用户'); return; }
	if (!confirm('确定删除所选的 ' + ids.length + ' 个用户？')) return;
	var data = ids.map(function (d) { return {did: parseInt(d, 10)}; });
	ucJson('/user/delete', {jsonData: JSON.stringify(data)}).then(function (r) {
		if (r.result === false) { alert(r.msg); } else { userTable.load(0); }
	});
}
ucJson('/user/getUserTypeJson').then(function (l) { fillSelect('f_userType', l); return loadStatus(); });
ucJson('/userGroup/find/all_group').then(function (l) {
	document.getElementById('f_userGroupUuid').innerHTML = l.map(function (g) {
		return '<option value="' + ucEsc(g.uuid) + '">' + ucEsc(g.name) + '</option>';
	}).join('');
});
ucJson('/user/getGrade').then(function (l) { fillSelect('f_grade', l); });
ucJson('/user/getCollege').then(function (l) { fillSelect('f_college', l); return loadDeparment(); });
userTable.load(0);
</script>
<%@ include file="/WEB-INF/views/common/footer.jsp" %>
