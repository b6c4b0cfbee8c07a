<%@ page pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/header.jsp" %>
<style>.sublogyes_tab_btn:after{content:'查看子日志'}.sublogno_tab_btn:after{content:'无'}</style>
<h3>日志</h3>
<form onsubmit="logTable.load(0); return false;">
	类型 <select id="logType"></select>
	时间 <input type="text" id="startTime" value="<c:out value="${defaultTimeFrom}"/>"/>
	至 <input type="text" id="endTime" value="<c:out value="${defaultTimeTo}"/>"/>
	操作人 <input type="text" id="operator" size="10"/>
	内容 <input type="text" id="msg" size="16"/>
	<button type="submit">查询</button>
	<c:if test="${perms.contains('p_log_export')}"><button type="button" onclick="exportLog()">导出</button></c:if>
</form>
<table class="uc-table" id="logTable"></table>
<div id="childLog"></div>
<script>
var logTypes = ${logTypes};
document.getElementById('logType').innerHTML = logTypes.map(function (t) {
	return '<option value="' + t.value + '">' + ucEsc(t.text) + '</option>';
}).join('');
function logSearch() {
	var items = [{key: 'logType', value: document.getElementById('logType').value}];
	['startTime', 'endTime', 'operator', 'msg'].forEach(function (k) {
		var v = document.getElementById(k).value;
		if (v) { items.push({key: k, value: v}); }
	});
	return items;
}
var logTable = new UcTable('logTable', '/log/search', [
	{title: '时间', render: function (l) { return ucEsc(l.createTime); }},
	{title: '类型', render: function (l) { return ucEsc(l.logType); }},
	{title: '操作人', render: function (l) { return ucEsc(l.operator); }},
	{title: '内容', render: function (l) { return ucEsc(l.msg); }},
	{title: '子日志', render: function (l) { return l.haveSubLog; }},
	{title: '', render: function (l) { return '<a href="' + ctx + '/log/detail/' + encodeURIComponent(l.logUuid) + '">详细</a>'; }}
], logSearch);
/* 子日志列表（列表中“查看子日志”链接调用） */
function gotoLogDetail(uuid) {
	ucPost('/log/search_childlog/list/' + encodeURIComponent(uuid)).then(function (html) {
		document.getElementById('childLog').innerHTML = html;
	});
}
function exportLog() {
	ucJson('/log/export', {offset: 0, limit: 10, search: JSON.stringify(logSearch())}, true).then(function (r) {
		if (r.status == '0') { location.href = ctx + '/log/export'; } else { alert(r.msg); }
	});
}
logTable.load(0);
</script>
<%@ include file="/WEB-INF/views/common/footer.jsp" %>
