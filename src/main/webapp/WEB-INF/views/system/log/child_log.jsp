<%-- 子日志列表片段（由 log_main 载入） --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<h4>子日志</h4>
<table class="uc-table">
	<tr><th>时间</th><th>类型</th><th>操作人</th><th>内容</th></tr>
	<c:forEach var="b" items="${childlogbeans}">
		<tr><td><c:out value="${b.createTime}"/></td><td><c:out value="${b.logType}"/></td>
			<td><c:out value="${b.log.operator}"/></td><td><c:out value="${b.log.msg}"/></td></tr>
	</c:forEach>
	<c:if test="${empty childlogbeans}"><tr><td colspan="4">没有子日志</td></tr></c:if>
</table>
