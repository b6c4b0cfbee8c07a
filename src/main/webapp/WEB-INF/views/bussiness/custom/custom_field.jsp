<%@ page pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/header.jsp" %>
<h3>自定义字段（学校 <c:out value="${schoolCode}"/>）</h3>
<p>
	<a href="${ctx}/home/school_list?pathType=customField">学校列表</a>
	<c:if test="${perms.contains('p_custom_field_add')}"><a href="${ctx}/customField/add/<c:out value="${schoolCode}"/>">添加字段</a></c:if>
	<c:if test="${perms.contains('p_custom_field_delete')}">
		<button type="button" onclick="deleteChecked(false)">删除所选</button>
		<button type="button" onclick="deleteChecked(true)">删除全部</button>
	</c:if>
	<c:if test="${perms.contains('p_custom_field_export')}"><button type="button" onclick="exportFields()">导出</button></c:if>
</p>
<table class="uc-table" id="fieldTable"></table>
<script>
var schoolCode = '<c:out value="${schoolCode}"/>';
/* 列表只按学校查询（以学校编码为条件），删除全部和导出用同样的条件 */
var searchItems = JSON.stringify([{key: 'schoolCode', value: schoolCode}]);
var fieldTable = new UcTable('fieldTable', '/customField/search/' + encodeURIComponent(schoolCode), [
	{title: '', render: function (f) { return '<input type="checkbox" name="customFieldUuid" value="' + ucEsc(f.customFieldUuid) + '">'; }},
	{title: '名称', render: function (f) { return ucEsc(f.fieldName); }},
	{title: '编码', render: function (f) { return ucEsc(f.fieldCode); }},
	{title: '类型', render: function (f) { return ucEsc(f.fieldType); }},
	{title: '校验', render: function (f) { return f.validateType == '2' ? '数字' : (f.validateType == '1' ? '字符' : ''); }},
	{title: '长度', render: function (f) { return f.maxValue ? ucEsc(f.minValue) + '-' + ucEsc(f.maxValue) : ''; }},
	{title: '选项', render: function (f) { return ucEsc(f.selectValue); }},
	{title: '学校', render: function (f) { return ucEsc(f.schoolCode); }},
	{title: '创建时间', render: function (f) { return ucEsc(f.createTime); }},
	{title: '', render: function (f) {
		var id = encodeURIComponent(f.customFieldUuid);
		return '<a href="' + ctx + '/customField/detail/' + id + '">详细</a>'
			<c:if test="${perms.contains('p_custom_field_edit')}">+ ' <a href="' + ctx + '/customField/edit/' + id + '">修改</a>'</c:if>
			<c:if test="${perms.contains('p_custom_field_delete')}">+ ' <button type="button" onclick="deleteOne(\'' + ucEsc(f.customFieldUuid) + '\')">删除</button>'</c:if>;
	}}
]);
function deleteOne(uuid) {
	if (!confirm('确定删除该字段？用户的该字段值一并删除。')) return;
	ucJson('/customField/deleteCustomField', {jsonData: JSON.stringify({customFieldUuid: uuid})}).then(function () { fieldTable.load(); });
}
function deleteChecked(all) {
	var ids = ucChecked('customFieldUuid');
	if (!all && !ids.length) { alert('请选择字段'); return; }
	if (!confirm(all ? '确定删除本校全部自定义字段？' : '确定删除所选的 ' + ids.length + ' 个字段？')) return;
	ucJson('/customField/multideleteCustomField', {
		jsonData: JSON.stringify(ids.map(function (id) { return {customFieldUuid: id}; })),
		isCheckAllpages: all ? 'true' : 'false', searchItems: searchItems
	}).then(function () { fieldTable.load(0); });
}
function exportFields() {
	ucJson('/customField/export', {searchItems: searchItems}).then(function (r) {
		if (r.status == '0') { location.href = ctx + '/customField/export'; } else { alert(r.msg); }
	});
}
fieldTable.load(0);
</script>
<%@ include file="/WEB-INF/views/common/footer.jsp" %>
