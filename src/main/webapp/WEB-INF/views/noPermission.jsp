<%@ page pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/header.jsp" %>
<h3>没有权限</h3>
<p>您没有访问此页面的权限。<a href="${ctx}/home">返回首页</a></p>
<%@ include file="/WEB-INF/views/common/footer.jsp" %>
