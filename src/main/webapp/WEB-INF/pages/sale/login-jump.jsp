<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>登录成功</title></head>
<body>
<h1>登录成功</h1>
<p>${empty sessionScope.loginUser ? '' : sessionScope.loginUser.userCname}</p>
<p><a href="${pageContext.request.contextPath}/index.jsp">进入首页</a></p>
</body>
</html>
