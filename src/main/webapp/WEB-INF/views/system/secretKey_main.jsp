<%@ page pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/header.jsp" %>
<h3>密钥管理</h3>
<form onsubmit="keyTable.load(0); return false;">
	版本 <input type="text" id="searchVersion"/> <button type="submit">查询</button>
</form>
<table class="uc-table" id="keyTable"></table>
<div id="keyDetail"></div>
<c:if test="${perms.contains('p_secretKey_add')}">
<h4>新增密钥</h4>
<form id="addForm" onsubmit="addKey(); return false;">
	<p>版本 <input type="text" name="version" required/></p>
	<p>私钥<br/><textarea name="privateKey" rows="6" cols="80" required></textarea></p>
	<button type="submit">保存</button>
</form>
</c:if>
<script>
var keyTable = new UcTable('keyTable', '/secretKey/search', [
	{title: '版本', render: function (k) { return ucEsc(k.version); }},
	{title: '默认', render: function (k) { return k.isDefault == 1 ? '是' : '否'; }},
	{title: '创建时间', render: function (k) { return ucEsc(k.createTime); }},
	{title: '最后使用', render: function (k) { return ucEsc(k.lastUseDate); }},
	{title: '创建地址', render: function (k) { return ucEsc(k.createHost); }},
	{title: '', render: function (k) {
		var uuid = ucEsc(k.secretKeyUuid);
		return '<button type="button" onclick="showKey(\'' + uuid + '\')">查看</button>'
			<c:if test="${perms.contains('p_secretKey_delete')}">+ ' <button type="button" onclick="deleteKey(\'' + uuid + '\')">删除</button>'</c:if>;
	}}
], function () {
	var v = document.getElementById('searchVersion').value;
	return v ? [{key: 'version', value: v}] : [];
});
function showKey(uuid) {
	ucJson('/secretKey/findBySecretKeyUuid', {secretKeyUuid: uuid}).then(function (k) {
		document.getElementById('keyDetail').innerHTML = '<h4>密钥 ' + ucEsc(k.version) + '</h4><pre>' + ucEsc(k.privateKey) + '</pre>';
	});
}
function deleteKey(uuid) {
	if (!confirm('确定删除该密钥？')) return;
	ucJson('/secretKey/deleteSingle', {jsonData: JSON.stringify({secretKeyUuid: uuid})}).then(function (r) {
		if (r.result) { keyTable.load(); } else { alert(r.msg); }
	});
}
function addKey() {
	var form = document.getElementById('addForm');
	var data = new URLSearchParams(new FormData(form));
	ucJson('/secretKey/checkIsExistVersion', {version: form.version.value}).then(function (exists) {
		if (exists) { alert('已经存在相同的版本号'); return; }
		ucJson('/secretKey/add', data).then(function (r) {
			if (r.resultCode == 200) { form.reset(); keyTable.load(0); } else { alert(r.resultMsg); }
		});
	});
}
keyTable.load(0);
</script>
<%@ include file="/WEB-INF/views/common/footer.jsp" %>
