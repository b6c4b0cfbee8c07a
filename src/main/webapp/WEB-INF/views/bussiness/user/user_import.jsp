<%@ page pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/header.jsp" %>
<h3>批量导入用户</h3>
<p><a href="${ctx}/user">返回用户列表</a> <a href="${ctx}/user/downloadUserTemplate">下载导入模板</a></p>
<form id="importForm" onsubmit="doImport(); return false;">
	导入文件（.xlsx） <input type="file" name="importFile" accept=".xlsx"/>
	<button type="submit">导入</button>
</form>
<h4>导入队列</h4>
<table class="uc-table" id="queueTable"></table>
<h4>导入结果</h4>
<table class="uc-table" id="resultTable"></table>
<script>
function doImport() {
	var form = document.getElementById('importForm');
	if (!form.importFile.files.length) { alert('请选择导入文件'); return; }
	/* 文件上传用 multipart，不经 ucPost */
	fetch(ctx + '/user/import/do', {method: 'POST', credentials: 'same-origin', body: new FormData(form)})
		.then(function (r) { return r.json(); }).then(function (r) {
			if (r.result) { form.reset(); loadQueue(); } else { alert(r.msg); }
		});
}
function loadQueue() {
	return ucJson('/user/import/queue').then(function (list) {
		document.getElementById('queueTable').innerHTML = '<tr><th>提交人</th><th>提交时间</th></tr>' + list.map(function (t) {
			return '<tr><td>' + ucEsc(t.adminName) + '</td><td>' + ucEsc(t.registerTime) + '</td></tr>';
		}).join('');
		return list;
	});
}
function loadResult() {
	return ucJson('/user/import/result').then(function (list) {
		document.getElementById('resultTable').innerHTML = '<tr><th>完成时间</th><th>导入人</th><th>成功</th><th>失败</th><th></th></tr>' + list.map(function (r) {
			var id = encodeURIComponent(r.importResultUuid);
			return '<tr><td>' + ucEsc(r.finishTime) + '</td><td>' + ucEsc(r.adminName) + '</td><td>' + ucEsc(r.successCount)
				+ '</td><td>' + ucEsc(r.failCount) + '</td><td><a href="' + ctx + '/user/downloadImportResult/' + id + '">下载结果</a> '
				+ '<button type="button" onclick="deleteResult(\'' + ucEsc(r.importResultUuid) + '\')">删除</button></td></tr>';
		}).join('');
	});
}
function deleteResult(id) {
	if (!confirm('确定删除该导入结果？')) return;
	ucJson('/user/import/deleteResult', {id: id}).then(function (r) {
		if (r.result) { loadResult(); } else { alert(r.msg); }
	});
}
/* 每3秒刷新队列和结果 */
function refresh() { loadQueue(); loadResult(); }
refresh();
setInterval(refresh, 3000);
</script>
<%@ include file="/WEB-INF/views/common/footer.jsp" %>
