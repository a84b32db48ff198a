<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>门户</title></head>
<body>
<h1>门户首页</h1>
<p>${empty sessionScope.loginUser ? '未登录' : sessionScope.loginUser.userCname}</p>
<p><a href="${pageContext.request.contextPath}/login.jsp">登录</a>
   <a href="${pageContext.request.contextPath}/logout">退出</a></p>
</body>
</html>
