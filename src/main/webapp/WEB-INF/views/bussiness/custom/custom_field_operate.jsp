<%@ page pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/header.jsp" %>
<c:set var="f" value="${userCustomField}"/>
<c:choose>
	<c:when test="${readonly}"><h3>自定义字段详细</h3></c:when>
	<c:when test="${isUpdate}"><h3>修改自定义字段</h3></c:when>
	<c:otherwise><h3>添加自定义字段</h3></c:otherwise>
</c:choose>
<p><a href="${ctx}/customField/single/<c:out value="${schoolCode}"/>">返回字段列表</a></p>
<form id="fieldForm" novalidate onsubmit="saveField(); return false;">
<fieldset ${readonly ? 'disabled' : ''} style="border:0;padding:0">
	<input type="hidden" name="customFieldUuid" value="<c:out value="${f.customFieldUuid}"/>"/>
	<input type="hidden" name="schoolCode" value="<c:out value="${schoolCode}"/>"/>
	<input type="hidden" name="selectValue"/>
	<table class="uc-table">
		<%-- 修改只保存类型及其属性（CustomFieldServiceImpl.updateCustomField），名称和编码只在添加时填写 --%>
		<tr><th>名称 *</th><td><input type="text" name="fieldName" value="<c:out value="${f.fieldName}"/>" ${isUpdate ? 'readonly' : ''}/></td></tr>
		<tr><th>编码 *</th><td><input type="text" name="fieldCode" value="<c:out value="${f.fieldCode}"/>" ${isUpdate ? 'readonly' : ''}/></td></tr>
		<tr><th>类型</th><td><select name="fieldType" onchange="showType()">
			<option value="1" ${f.fieldType == 1 ? 'selected' : ''}>文本框</option>
			<option value="2" ${f.fieldType == 2 ? 'selected' : ''}>文本域</option>
			<option value="3" ${f.fieldType == 3 ? 'selected' : ''}>下拉框</option></select></td></tr>
		<tr class="t-text"><th>校验</th><td><select name="validateType">
			<option value="1" ${f.validateType == 1 ? 'selected' : ''}>字符</option>
			<option value="2" ${f.validateType == 2 ? 'selected' : ''}>数字</option></select></td></tr>
		<tr class="t-text"><th>长度</th><td><input type="number" name="minValue" min="0" value="${f.minValue}" placeholder="0"/>
			- <input type="number" name="maxValue" min="0" value="${f.maxValue}" placeholder="128"/></td></tr>
		<tr class="t-area"><th>文本域大小</th><td>列 <input type="number" name="textareaCellSize" min="1" value="${f.textareaCellSize}" placeholder="18"/>
			行 <input type="number" name="textareaRowSize" min="1" value="${f.textareaRowSize}" placeholder="3"/></td></tr>
		<tr class="t-select"><th>选项 *</th><td><div id="options">
			<c:forEach var="v" items="${selValues}"><div><input type="text" class="opt" value="<c:out value="${v}"/>"/></div></c:forEach>
			</div><c:if test="${!readonly}"><button type="button" onclick="addOption('')">添加选项</button></c:if></td></tr>
		<tr><th>默认值</th><td><input type="text" name="defaultValue" value="<c:out value="${f.defaultValue}"/>"/></td></tr>
		<tr><th>提示信息</th><td><input type="text" name="promptInfo" size="40" value="<c:out value="${f.promptInfo}"/>"/></td></tr>
	</table>
	<c:if test="${!readonly}"><button type="submit">保存</button></c:if>
</fieldset>
</form>
<script>
var schoolCode = '<c:out value="${schoolCode}"/>';
var isAdd = ${!isUpdate && !readonly};
var form = document.getElementById('fieldForm');
/* 各类型的属性：文本框 校验和长度；文本域 再加大小；下拉框 只有选项 */
function showType() {
	var t = form.fieldType.value;
	function show(cls, on) { document.querySelectorAll('.' + cls).forEach(function (r) { r.style.display = on ? '' : 'none'; }); }
	show('t-text', t == 1 || t == 2);
	show('t-area', t == 2);
	show('t-select', t == 3);
	if (t == 3 && !document.querySelector('#options .opt')) { addOption(''); }
}
function addOption(v) {
	var div = document.createElement('div');
	div.innerHTML = '<input type="text" class="opt"/>';
	div.firstChild.value = v;
	document.getElementById('options').appendChild(div);
}
function saveField() {
	var t = form.fieldType.value;
	form.fieldName.value = form.fieldName.value.trim();
	form.fieldCode.value = form.fieldCode.value.trim();
	if (!form.fieldName.value.trim()) { alert('名称不能为空'); return; }
	if (!form.fieldCode.value.trim()) { alert('编码不能为空'); return; }
	var opts = Array.prototype.map.call(document.querySelectorAll('#options .opt'), function (e) { return e.value.trim(); })
		.filter(function (v) { return v; });
	if (t == 3 && !opts.length) { alert('下拉框至少要有一个选项'); return; }
	if (opts.some(function (v) { return v.indexOf(',') >= 0; })) { alert('选项中不能有逗号'); return; }
	form.selectValue.value = t == 3 ? opts.join(',') : '';
	var min = form.minValue.value, max = form.maxValue.value;
	if (t != 3 && min !== '' && max !== '' && parseInt(min, 10) > parseInt(max, 10)) { alert('最小长度不能大于最大长度'); return; }
	/* 只提交本类型用到的属性，其余留空由服务取默认值 */
	var data = new URLSearchParams();
	new FormData(form).forEach(function (v, k) {
		if (v === '' && ['minValue', 'maxValue', 'textareaCellSize', 'textareaRowSize', 'validateType'].indexOf(k) >= 0) return;
		data.append(k, v);
	});
	var checks = isAdd ? Promise.all([
		ucJson('/customField/checkFieldName', {fieldName: form.fieldName.value, schoolCode: schoolCode}),
		ucJson('/customField/checkFieldCode', {fieldCode: form.fieldCode.value, schoolCode: schoolCode})
	]) : Promise.resolve([{result: 0}, {result: 0}]);
	checks.then(function (r) {
		if (r[0].result == 1) { alert('名称已存在'); return; }
		if (r[1].result == 1) { alert('编码已存在'); return; }
		ucJson('/customField/add/do', data).then(function (r) {
			if (r.resultCode == 200) { location.href = ctx + '/customField/single/' + encodeURIComponent(schoolCode); }
			else { alert(r.resultMsg); }
		});
	});
}
showType();
</script>
<%@ include file="/WEB-INF/views/common/footer.jsp" %>
