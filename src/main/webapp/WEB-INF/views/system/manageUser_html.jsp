<%-- 机构内用户列表片段（由 organization_main 载入） --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<c:set var="op" value="1"/>
<%@ include file="/WEB-INF/views/system/user_list_fragment.jspf" %>
<button type="button" onclick="manageUsers(1, false)">从机构移除所选用户</button>
<button type="button" onclick="manageUsers(1, true)">从机构移除所有符合条件的用户</button>
