<%@ page pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/header.jsp" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<c:set var="cfg" value="${ldapConfigInfo}"/>
<h3>LDAP配置（学校 <c:out value="${schoolCode}"/>）</h3>
<p><a href="${ctx}/home/school_list?pathType=ldapConf">学校列表</a></p>
<c:if test="${msg == 'success'}"><p style="color:#060">保存成功</p></c:if>
<c:if test="${cfg.needCheckLdapState}"><p>连接状态：<c:out value="${cfg.ldapCheckResult}"/></p></c:if>
<form method="post" action="${ctx}/ldapConf/merge/do">
	<input type="hidden" name="ldapConfigInfoUuid" value="<c:out value="${cfg.ldapConfigInfoUuid}"/>"/>
	<input type="hidden" name="schoolCode" value="<c:out value="${schoolCode}"/>"/>
	<input type="hidden" name="serverStatus" value="${cfg.serverStatus}"/>
	<input type="hidden" name="createTime" value="<fmt:formatDate value="${cfg.createTime}" pattern="yyyy-MM-dd HH:mm:ss"/>"/>
	<input type="hidden" name="createHost" value="<c:out value="${cfg.createHost}"/>"/>
	<input type="hidden" name="updateHost" value="<c:out value="${cfg.updateHost}"/>"/>
	<table class="uc-table">
		<tr><th>开启LDAP</th><td><select name="openLdap">
			<option value="true" ${cfg.openLdap ? 'selected' : ''}>是</option><option value="false" ${cfg.openLdap ? '' : 'selected'}>否</option></select></td></tr>
		<tr><th>服务器类型</th><td><select name="serverType">
			<option value="0" ${cfg.serverType == 0 ? 'selected' : ''}>域</option><option value="1" ${cfg.serverType == 1 ? 'selected' : ''}>目录</option></select></td></tr>
		<tr><th>区分大小写</th><td><select name="caseSensitive">
			<option value="true" ${cfg.caseSensitive ? 'selected' : ''}>是</option><option value="false" ${cfg.caseSensitive ? '' : 'selected'}>否</option></select></td></tr>
		<tr><th>服务器地址</th><td><input type="text" name="serverIp" value="<c:out value="${cfg.serverIp}"/>"/></td></tr>
		<tr><th>端口</th><td><input type="number" name="serverPort" value="${cfg.serverPort}"/></td></tr>
		<tr><th>密码加密</th><td><select name="encryptMode">
			<option value="1" ${cfg.encryptMode == 1 ? 'selected' : ''}>加密</option><option value="0" ${cfg.encryptMode == 0 ? 'selected' : ''}>不加密</option></select></td></tr>
		<tr><th>管理员DN</th><td><input type="text" name="rootdn" size="50" value="<c:out value="${cfg.rootdn}"/>"/></td></tr>
		<tr><th>管理员密码</th><td><input type="password" name="rootpw" value="<c:out value="${cfg.rootpw}"/>" autocomplete="new-password"/></td></tr>
		<tr><th>根节点</th><td><input type="text" name="rootEntry" size="50" value="<c:out value="${cfg.rootEntry}"/>"/></td></tr>
		<tr><th>用户Object Class</th><td><input type="text" name="userObjectClass" value="<c:out value="${cfg.userObjectClass}"/>"/></td></tr>
		<tr><th>用户名属性</th><td><input type="text" name="userNameAttr" value="<c:out value="${cfg.userNameAttr}"/>"/></td></tr>
		<tr><th>密码属性</th><td><input type="text" name="userPwdAttr" value="<c:out value="${cfg.userPwdAttr}"/>"/></td></tr>
		<tr><th>开启密码修改</th><td><select name="openPwdUpdate">
			<option value="true" ${cfg.openPwdUpdate ? 'selected' : ''}>是</option><option value="false" ${cfg.openPwdUpdate ? '' : 'selected'}>否</option></select></td></tr>
		<tr><th>修改密码天数</th><td><input type="number" name="pwdOverdueDay" value="${cfg.pwdOverdueDay}"/></td></tr>
		<tr><th>匿名登录</th><td><select name="anonymousLogin">
			<option value="true" ${cfg.anonymousLogin ? 'selected' : ''}>是</option><option value="false" ${cfg.anonymousLogin ? '' : 'selected'}>否</option></select></td></tr>
		<tr><th>Windows AD DNS</th><td><input type="text" name="windowAdDns" value="<c:out value="${cfg.windowAdDns}"/>"/></td></tr>
		<tr><th>默认用户组</th><td><select name="userGroupName">
			<option value="">（不设置）</option>
			<c:forEach var="g" items="${userGroupList}">
				<option value="<c:out value="${g.userGroupName}"/>" ${g.userGroupName == groupName ? 'selected' : ''}><c:out value="${g.userGroupName}"/></option>
			</c:forEach></select></td></tr>
		<tr><th>同步用户组</th><td><select name="syncUserGroup">
			<option value="true" ${cfg.syncUserGroup ? 'selected' : ''}>是</option><option value="false" ${cfg.syncUserGroup ? '' : 'selected'}>否</option></select>
			LDAP用户组属性 <input type="text" name="ldapUserGroupAttr" value="<c:out value="${cfg.ldapUserGroupAttr}"/>"/></td></tr>
		<tr><th>用户组对应</th><td><table id="userGroupRows">
			<c:forEach var="m" items="${groupMap}" varStatus="s">
				<tr><td><select name="zos_userGroup_${s.index}">
					<c:forEach var="g" items="${userGroupList}">
						<option value="<c:out value="${g.userGroupName}"/>" ${g.userGroupName == m.key ? 'selected' : ''}><c:out value="${g.userGroupName}"/></option>
					</c:forEach></select>
					= LDAP值 <input type="text" name="ldap_userGroup_${s.index}" value="<c:out value="${m.value}"/>"/>
					<button type="button" onclick="this.closest('tr').remove()">删除</button></td></tr>
			</c:forEach></table>
			<button type="button" onclick="addRow('userGroupRows', 'userGroupTemplate', 'userGroup')">添加</button></td></tr>
		<tr><th>同步其他属性</th><td><select name="syncOtherAttr">
			<option value="true" ${cfg.syncOtherAttr ? 'selected' : ''}>是</option><option value="false" ${cfg.syncOtherAttr ? '' : 'selected'}>否</option></select></td></tr>
		<tr><th>属性对应</th><td><table id="otherRows">
			<c:forEach var="m" items="${otherAttrMap}" varStatus="s">
				<tr><td><select name="zos_other_${s.index}">
					<c:forEach var="f" items="${systemFieldMap}">
						<option value="<c:out value="${f.key}"/>" ${f.key == m.key ? 'selected' : ''}><c:out value="${f.value}"/></option>
					</c:forEach></select>
					= LDAP属性 <input type="text" name="ldap_other_${s.index}" value="<c:out value="${m.value}"/>"/>
					<button type="button" onclick="this.closest('tr').remove()">删除</button></td></tr>
			</c:forEach></table>
			<button type="button" onclick="addRow('otherRows', 'otherTemplate', 'other')">添加</button></td></tr>
	</table>
	<button type="submit">保存</button>
</form>
<template id="userGroupTemplate"><select><c:forEach var="g" items="${userGroupList}">
	<option value="<c:out value="${g.userGroupName}"/>"><c:out value="${g.userGroupName}"/></option></c:forEach></select></template>
<template id="otherTemplate"><select><c:forEach var="f" items="${systemFieldMap}">
	<option value="<c:out value="${f.key}"/>"><c:out value="${f.value}"/></option></c:forEach></select></template>
<script>
var rowSeq = 1000;
/* 添加一行对应：zos_<type>_N / ldap_<type>_N */
function addRow(tableId, templateId, type) {
	var n = rowSeq++;
	var tr = document.createElement('tr');
	var td = document.createElement('td');
	var sel = document.getElementById(templateId).content.firstElementChild.cloneNode(true);
	sel.name = 'zos_' + type + '_' + n;
	td.appendChild(sel);
	td.insertAdjacentHTML('beforeend', ' = <input type="text" name="ldap_' + type + '_' + n + '"/> <button type="button" onclick="this.closest(\'tr\').remove()">删除</button>');
	tr.appendChild(td);
	document.getElementById(tableId).appendChild(tr);
}
</script>
<%@ include file="/WEB-INF/views/common/footer.jsp" %>
