<%-- 页尾，与 header.jsp 配对 --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
</div>
</body>
</html>
