<%@ page pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/header.jsp" %>
<c:choose>
	<c:when test="${isLdap}"><c:set var="target" value="/ldapConf/single/ldapConf/"/><h3>学校LDAP配置</h3></c:when>
	<c:when test="${isCustomField}"><c:set var="target" value="/customField/single/"/><h3>学校自定义字段</h3></c:when>
	<c:otherwise><h3>学校列表</h3></c:otherwise>
</c:choose>
<p>本校：<span id="mySchool"></span></p>
<form onsubmit="schoolTable.load(0); return false;">
	学校名称 <input type="text" id="schoolName"/> <button type="submit">查询</button>
</form>
<table class="uc-table" id="schoolTable"></table>
<script>
var target = '${target}';
function schoolLink(code, name) {
	return target ? '<a href="' + ctx + target + encodeURIComponent(code) + '">' + ucEsc(name) + '</a>' : ucEsc(name);
}
ucJson('/home/getSchoolManageSchoolJson').then(function (list) {
	document.getElementById('mySchool').innerHTML = list.map(function (s) { return schoolLink(s.code, s.name); }).join(' ');
});
var schoolTable = new UcTable('schoolTable', '/home/search', [
	{title: '学校代码', render: function (s) { return ucEsc(s.schoolCode); }},
	{title: '学校名称', render: function (s) { return schoolLink(s.schoolCode, s.schoolName); }},
	{title: '部署', render: function (s) { return s.haveManage == 1 ? '已部署' : '未部署'; }}
], function () {
	var name = document.getElementById('schoolName').value;
	return name ? [{key: 'schoolName', value: name}] : [];
});
schoolTable.load(0);
</script>
<%@ include file="/WEB-INF/views/common/footer.jsp" %>
