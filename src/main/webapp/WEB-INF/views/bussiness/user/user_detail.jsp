<%@ page pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/header.jsp" %>
<c:choose>
	<c:when test="${action == 'add'}"><h3>添加用户</h3></c:when>
	<c:when test="${action == 'edit'}"><h3>修改用户</h3></c:when>
	<c:otherwise><h3>用户详细</h3></c:otherwise>
</c:choose>
<p><a href="${ctx}/user">返回用户列表</a></p>
<form id="userForm" method="post" action="${ctx}/user/merge/do" novalidate onsubmit="saveUser(); return false;">
<fieldset ${readonly ? 'disabled' : ''} style="border:0;padding:0">
	<c:if test="${action != 'add'}"><input type="hidden" name="did" value="${user.did}"/></c:if>
	<table class="uc-table">
		<tr><th>用户名 *</th><td><input type="text" name="userName" value="<c:out value="${user.userName}"/>"/></td></tr>
		<c:if test="${!readonly}">
		<tr><th>密码${action == 'add' ? ' *' : ''}</th><td><input type="password" name="password" autocomplete="new-password"/>
			<c:if test="${action == 'edit'}">（不修改请留空）</c:if></td></tr>
		</c:if>
		<tr><th>姓名</th><td><input type="text" name="userRealName" value="<c:out value="${user.userRealName}"/>"/></td></tr>
		<tr><th>性别</th><td><select name="sex">
			<option value="">请选择</option>
			<option value="1" ${sex == 1 ? 'selected' : ''}>男</option>
			<option value="2" ${sex == 2 ? 'selected' : ''}>女</option></select></td></tr>
		<tr><th>手机</th><td><input type="text" name="phone" value="<c:out value="${user.phone}"/>"/></td></tr>
		<tr><th>邮箱</th><td><input type="text" name="email" value="<c:out value="${user.email}"/>"/></td></tr>
		<tr><th>学号/工号</th><td><input type="text" name="studentId" value="<c:out value="${user.studentId}"/>"/></td></tr>
		<tr><th>身份证号</th><td><input type="text" name="identityCode" value="<c:out value="${user.identityCode}"/>"/></td></tr>
		<tr><th>用户类型</th><td><select name="userType" id="userType" onchange="loadStatus()"></select></td></tr>
		<tr><th>身份状态</th><td><select name="userStatus" id="userStatus"></select></td></tr>
		<tr><th>用户组</th><td><select name="userGroupUuid" id="userGroupUuid"></select></td></tr>
		<tr><th>学院</th><td><select name="college" id="college" onchange="collegeChanged()"></select></td></tr>
		<tr id="deparmentRow"><th>系</th><td><select name="deparment" id="deparment" onchange="loadProfession()"></select></td></tr>
		<tr><th>专业</th><td><select name="profession" id="profession" onchange="loadClassroom()"></select></td></tr>
		<tr><th>班级</th><td><select name="classroom" id="classroom"></select></td></tr>
		<tr><th>年级</th><td><select name="grade" id="grade"></select></td></tr>
		<tbody id="customFields"></tbody>
	</table>
	<c:if test="${!readonly}"><button type="submit">保存</button></c:if>
</fieldset>
</form>
<script>
var action = '${action}';
var did = '${user.did}' || '-1';
/* 编辑/详细时模型给出的当前值；添加时为空 */
var current = {userType: '${userType}', userStatus: '${userStatus}', userGroupUuid: '<c:out value="${userGroupUuid}"/>',
	college: '${collegeUuid}', deparment: '${deparmentUuid}', profession: '${professionUuid}',
	classroom: '${classroomUuid}', grade: '${gradeUuid}'};
var schoolCode = '<c:out value="${schoolCode}"/>';
var form = document.getElementById('userForm');
/* 用户类型、身份状态的“请选择”(-1)以空值提交，存为未设置 */
function fillSelect(id, list, selected) {
	var sel = document.getElementById(id);
	var blank = id == 'userType' || id == 'userStatus';
	sel.innerHTML = list.map(function (o) {
		return '<option value="' + (blank && o.code == -1 ? '' : ucEsc(o.code)) + '">' + ucEsc(o.name) + '</option>';
	}).join('');
	if (selected) { sel.value = selected; }
	if (sel.selectedIndex < 0) { sel.selectedIndex = 0; }
}
function val(id) { return document.getElementById(id).value; }
/* 联动：学院 → 系 → 专业 → 班级；每一级用完模型给的当前值后不再使用 */
function take(key) { var v = current[key]; current[key] = ''; return v; }
function loadStatus() {
	return ucJson('/user/getUserStatusJson', {userType: val('userType') || -1}).then(function (l) { fillSelect('userStatus', l, take('userStatus')); });
}
function collegeChanged() {
	return ucJson('/user/checkIsCollegeAsDeparment', {collegeUuid: val('college')}).then(function (r) {
		/* 学院下直接是专业时没有“系”这一级 */
		document.getElementById('deparmentRow').style.display = r.result && val('college') != '-1' ? 'none' : '';
		return loadDeparment();
	});
}
function loadDeparment() {
	return ucJson('/user/getDeparment', {collegeUuid: val('college')}).then(function (l) {
		fillSelect('deparment', l, take('deparment')); return loadProfession();
	});
}
function loadProfession() {
	return ucJson('/user/getProfession', {collegeUuid: val('college'), deparmentUuid: val('deparment')}).then(function (l) {
		fillSelect('profession', l, take('profession')); return loadClassroom();
	});
}
function loadClassroom() {
	return ucJson('/user/getClassroom', {collegeUuid: val('college'), deparmentUuid: val('deparment'), professionUuid: val('profession')})
		.then(function (l) { fillSelect('classroom', l, take('classroom')); });
}
/* 用户组树（AdminUserGroupBean）展开为缩进的下拉选项 */
function groupOptions(nodes, depth, out) {
	(nodes || []).forEach(function (n) {
		if (!n) return;
		out.push('<option value="' + ucEsc(n.id) + '"' + (n.checked || n.id == current.userGroupUuid ? ' selected' : '') + '>'
			+ new Array(depth + 1).join('　') + ucEsc(n.text) + '</option>');
		groupOptions(n.children, depth + 1, out);
	});
	return out;
}
/* 学校的自定义字段：1 文本框，2 文本域，3 下拉框；输入名为 userCustomField_<uuid> */
var customFields = [];
function loadCustomFields(values) {
	return ucJson('/user/getCustomField', {schoolCode: schoolCode}).then(function (fields) {
		customFields = fields;
		document.getElementById('customFields').innerHTML = fields.map(function (f) {
			var name = 'userCustomField_' + f.customFieldUuid;
			var v = values.hasOwnProperty(f.customFieldUuid) ? values[f.customFieldUuid] : (action == 'add' ? (f.defaultValue || '') : '');
			var input;
			if (f.fieldType == 2) {
				input = '<textarea name="' + name + '" rows="' + (f.textareaRowSize || 3) + '" cols="' + (f.textareaCellSize || 18) + '">' + ucEsc(v) + '</textarea>';
			} else if (f.fieldType == 3) {
				input = '<select name="' + name + '"><option value=""></option>' + (f.selectValue || '').split(',').filter(function (o) { return o; }).map(function (o) {
					return '<option' + (o == v ? ' selected' : '') + '>' + ucEsc(o) + '</option>';
				}).join('') + '</select>';
			} else {
				input = '<input type="text" name="' + name + '" value="' + ucEsc(v) + '"/>';
			}
			return '<tr><th>' + ucEsc(f.fieldName) + '</th><td>' + input + ' ' + ucEsc(f.promptInfo) + '</td></tr>';
		}).join('');
	});
}
/* 与 UserController.validCustomerFiledValue 相同的规则，出错时给出同样的提示 */
function customFieldError() {
	for (var i = 0; i < customFields.length; i++) {
		var f = customFields[i];
		var v = form.elements['userCustomField_' + f.customFieldUuid].value;
		if (!v || f.validateType == null) continue;
		if (f.validateType == 2 && !/^[0-9]+$/.test(v)) { return f.fieldName + '输入错误，必须是数字'; }
		if ((f.fieldType == 1 || f.fieldType == 2) && (v.length > f.maxValue || v.length < f.minValue)) {
			return f.fieldName + '输入错误，字符的区间是[' + f.minValue + '-' + f.maxValue + ']位';
		}
	}
	return null;
}
var uniqueChecks = [
	{name: 'userName', url: '/user/checkIsExistUserName', msg: '用户名已存在'},
	{name: 'phone', url: '/user/checkIsExistPhone', msg: '手机号已存在'},
	{name: 'studentId', url: '/user/checkIsExistStudentId', msg: '学号/工号已存在'},
	{name: 'email', url: '/user/checkIsExistEmail', msg: '邮箱已存在'},
	{name: 'identityCode', url: '/user/checkIsExitIdentityCode', msg: '身份证号已存在'}
];
function saveUser() {
	if (!form.userName.value.trim()) { alert('用户名不能为空'); return; }
	if (action == 'add' && !form.password.value) { alert('密码不能为空'); return; }
	if (form.email.value && !/^[^@\s]+@[^@\s]+$/.test(form.email.value)) { alert('邮箱格式不正确'); return; }
	var err = customFieldError();
	if (err) { alert(err); return; }
	var checks = uniqueChecks.filter(function (c) { return form[c.name].value; }).map(function (c) {
		var data = {did: did, schoolCode: schoolCode};
		data[c.name] = form[c.name].value;
		return ucJson(c.url, data).then(function (exists) { return exists ? c.msg : null; });
	});
	Promise.all(checks).then(function (msgs) {
		msgs = msgs.filter(function (m) { return m; });
		if (msgs.length) { alert(msgs.join('\n')); return; }
		form.submit();
	});
}
(schoolCode ? Promise.resolve() : ucJson('/home/getSchoolManageSchoolJson').then(function (l) { schoolCode = l.length ? l[0].code : ''; }))
	.then(function () {
		return action == 'add' ? loadCustomFields({}) : ucJson('/user/getUserCustomValue', {did: did}).then(function (vals) {
			var map = {};
			vals.forEach(function (v) { map[v.customFieldUuid] = v.fieldValue; });
			return loadCustomFields(map);
		});
	});
ucJson('/user/getUserTypeJson').then(function (l) { fillSelect('userType', l, take('userType')); return loadStatus(); });
/* 这两个接口只收GET */
fetch(ctx + (action == 'add' ? '/user/getAdminUserGroup' : '/user/getAdminUserGroupByDid/' + did), {credentials: 'same-origin'})
	.then(function (r) { return r.json(); }).then(function (tree) {
	document.getElementById('userGroupUuid').innerHTML = '<option value="">请选择用户组</option>'
		+ groupOptions(Array.isArray(tree) ? tree : [], 0, []).join('');
});
ucJson('/user/getGrade').then(function (l) { fillSelect('grade', l, take('grade')); });
ucJson('/user/getCollege').then(function (l) { fillSelect('college', l, take('college')); return collegeChanged(); });
</script>
<%@ include file="/WEB-INF/views/common/footer.jsp" %>
