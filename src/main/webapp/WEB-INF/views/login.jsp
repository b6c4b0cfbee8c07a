<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>用户中心 - 登录</title>
<style>
body{font-family:sans-serif;font-size:14px}
#login{width:320px;margin:80px auto}
#login label{display:block;margin:8px 0}
.error{color:#c00}.info{color:#060}
</style>
</head>
<body>
<div id="login">
	<h2>用户中心</h2>
	<c:forEach var="m" items="${requestScope.r_message}">
		<p class="${m.key}"><spring:message code="${m.value}" text="${m.value}"/></p>
	</c:forEach>
	<form action="${ctx}/login" method="post">
		<label>用户名 <input type="text" name="loginName" value="<c:out value="${loginBean.loginName}"/>" autocomplete="username"/></label>
		<label>密码 <input type="password" name="password" autocomplete="current-password"/></label>
		<label>验证码 <input type="text" name="validCode" size="6" autocomplete="off"/>
			<img id="captcha" src="${ctx}/captcha" alt="验证码" title="看不清，换一张" style="vertical-align:middle;cursor:pointer;height:40px"
				onclick="this.src='${ctx}/captcha?t=' + new Date().getTime()"/></label>
		<button type="submit">登录</button>
	</form>
</div>
</body>
</html>
