<%@ page pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/header.jsp" %>
<h3>日志详情</h3>
<table class="uc-table">
	<tr><th>时间</th><td><c:out value="${logBean.createTime}"/></td></tr>
	<tr><th>类型</th><td><c:out value="${logBean.logType}"/></td></tr>
	<tr><th>操作人</th><td><c:out value="${logBean.log.operator}"/></td></tr>
	<tr><th>内容</th><td><c:out value="${logBean.log.msg}"/></td></tr>
</table>
<c:if test="${logBean.log.haveSubLog == 1}">
	<div id="childLog"></div>
	<script>
	ucPost('/log/search_childlog/list/<c:out value="${logBean.log.logUuid}"/>').then(function (html) {
		document.getElementById('childLog').innerHTML = html;
	});
	</script>
</c:if>
<p><a href="${ctx}/log">返回日志列表</a></p>
<%@ include file="/WEB-INF/views/common/footer.jsp" %>
