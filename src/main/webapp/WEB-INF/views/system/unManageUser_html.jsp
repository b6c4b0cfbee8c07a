<%-- 机构外用户列表片段（由 organization_main 载入） --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<c:set var="op" value="0"/>
<%@ include file="/WEB-INF/views/system/user_list_fragment.jspf" %>
<button type="button" onclick="manageUsers(0, false)">把所选用户加入机构</button>
<button type="button" onclick="manageUsers(0, true)">把所有符合条件的用户加入机构</button>
