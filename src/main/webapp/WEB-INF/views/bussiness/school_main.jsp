<%@ page pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/header.jsp" %>
<h3>学校管理</h3>
<form onsubmit="schoolTable.load(0); return false;">
	学校名称 <input type="text" id="schoolName"/> <button type="submit">查询</button>
</form>
<c:if test="${perms.contains('p_school_edit')}">
	<button type="button" onclick="setDeploy('/school/setDeployBatchSchool')">设为已部署</button>
	<button type="button" onclick="setDeploy('/school/setUndeployBatchSchool')">设为未部署</button>
</c:if>
<table class="uc-table" id="schoolTable"></table>
<script>
var schoolTable = new UcTable('schoolTable', '/school/search', [
	{title: '', render: function (s) { return '<input type="checkbox" name="schoolId" value="' + s.schoolId + '">'; }},
	{title: '学校代码', render: function (s) { return ucEsc(s.schoolCode); }},
	{title: '学校名称', render: function (s) { return ucEsc(s.schoolName); }},
	{title: '部署', render: function (s) { return ucEsc(s.haveManage); }}
], function () {
	var name = document.getElementById('schoolName').value;
	return name ? [{key: 'schoolName', value: name}] : [];
});
function setDeploy(url) {
	var ids = ucChecked('schoolId');
	if (!ids.length) { alert('请选择学校'); return; }
	ucJson(url, {ids: ids.join(',')}).then(function (r) {
		if (r.result) { schoolTable.load(); } else { alert(r.msg || '操作失败'); }
	});
}
schoolTable.load(0);
</script>
<%@ include file="/WEB-INF/views/common/footer.jsp" %>
