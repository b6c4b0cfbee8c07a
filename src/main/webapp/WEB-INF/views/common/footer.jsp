<%-- 页尾，与 header.jsp 配对；编码由包含它的页面给出 --%>
<%@ page contentType="text/html;charset=UTF-8" %>
</div>
</body>
</html>
