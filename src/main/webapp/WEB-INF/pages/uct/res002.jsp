<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>重置密码</title></head>
<body>
<h1>重置密码</h1>
<form method="post" action="${pageContext.request.contextPath}/res/uct/editPasswd">
  <p>用户名：<span class="userEname">${userEname}</span>（${userEmail}）</p>
  <input type="hidden" name="username" value="${userEname}">
  <p><label>新密码 <input name="newPass" type="password"></label></p>
  <p><button type="submit">确定</button></p>
</form>
</body>
</html>
