<%@ page pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/header.jsp" %>
<c:if test="${loginFlag}"><p>欢迎，<c:out value="${sessionScope.SESSION_BEAN.user.userName}"/>，登录成功。</p></c:if>
<p>角色：<c:forEach var="r" items="${sessionScope.SESSION_BEAN.roleNameList}"><c:out value="${r}"/> </c:forEach>
	登录时间：<c:out value="${sessionScope.SESSION_BEAN.loginTime}"/> 登录地址：<c:out value="${sessionScope.SESSION_BEAN.host}"/></p>

<h3>概况</h3>
<table class="uc-table">
	<tr><th>今日API调用次数</th><td id="todayCount"></td></tr>
	<tr><th>用户总数</th><td id="userCount"></td></tr>
	<tr><th>已激活学校数</th><td id="schoolCount"></td></tr>
	<tr><th>系统版本</th><td id="systemVersion"></td></tr>
</table>

<h3>最近30天API调用次数</h3>
<table class="uc-table" id="apiRecord30"></table>

<h3>排行
	<select id="topType" onchange="loadTop()">
		<option value="day">今日</option><option value="week">本周</option><option value="month">本月</option>
	</select></h3>
<table class="uc-table"><tr>
	<td style="vertical-align:top">学校用户调用API<table class="uc-table" id="topSchoolUser"></table></td>
	<td style="vertical-align:top">appid调用API<table class="uc-table" id="topAppid"></table></td>
	<td style="vertical-align:top">API被调用<table class="uc-table" id="topApi"></table></td>
</tr></table>

<script>
function setText(id, t) { document.getElementById(id).textContent = t; }
ucPost('/home/getTotalTodayApiRecordCount').then(function (t) { setText('todayCount', t); });
ucPost('/user/getTotalUserCount').then(function (t) { setText('userCount', t); });
ucPost('/userGroup/getActivateSchoolCount').then(function (t) { setText('schoolCount', t); });
ucJson('/home/getSystemVersion').then(function (v) { setText('systemVersion', v ? v.systemVersionValue : ''); });
ucJson('/home/getTotalApiRecord').then(function (list) {
	var days = list[0] || {}, head = '<tr><th>日期</th>', body = '<tr><th>次数</th>';
	Object.keys(days).forEach(function (d) { head += '<th>' + d.substring(5) + '</th>'; body += '<td>' + days[d] + '</td>'; });
	document.getElementById('apiRecord30').innerHTML = head + '</tr>' + body + '</tr>';
});
function fillTop(id, url) {
	ucJson(url, {type: document.getElementById('topType').value}).then(function (list) {
		var html = '<tr><th>名称</th><th>次数</th></tr>';
		list.forEach(function (b) { html += '<tr><td>' + ucEsc(b.name) + '</td><td>' + b.count + '</td></tr>'; });
		document.getElementById(id).innerHTML = html;
	});
}
function loadTop() {
	fillTop('topSchoolUser', '/home/getSchoolUserApiTopData');
	fillTop('topAppid', '/home/getAppidTopData');
	fillTop('topApi', '/home/getApiRecordTopData');
}
loadTop();
</script>
<%@ include file="/WEB-INF/views/common/footer.jsp" %>
