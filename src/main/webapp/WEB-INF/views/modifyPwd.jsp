<%@ page pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/header.jsp" %>
<h3>修改密码</h3>
<p>当前用户：<c:out value="${sessionScope.SESSION_BEAN.user.userName}"/></p>
<p>网站没有修改密码的接口，密码只能通过用户中心API（/rest/user/updatePwd）修改。</p>
<%@ include file="/WEB-INF/views/common/footer.jsp" %>
