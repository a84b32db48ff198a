<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>登录</title></head>
<body>
<h1>登录</h1>
<form id="loginForm" method="post" action="${pageContext.request.contextPath}/res/uct/login">
  <p><label>用户名 <input name="username"></label></p>
  <p><label>密码 <input name="password" type="password"></label></p>
  <p><label>验证码 <input name="rand"></label>
     <img src="${pageContext.request.contextPath}/web/CheckRandCode" alt="验证码"></p>
  <p><button type="submit">登录</button></p>
</form>
</body>
</html>
