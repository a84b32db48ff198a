<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>微信绑定</title></head>
<body>
<h1>微信绑定</h1>
<% if (session.getAttribute("loginUser") != null) { %>
<p>当前用户：${sessionScope.loginUser.userEname}</p>
<% } else { %>
<form method="post" action="${pageContext.request.contextPath}/weixin/oauth">
  <input type="hidden" name="doCode" value="bind">
  <input type="hidden" name="sortCode" value="weixin_user">
  <input type="hidden" name="openId" value="${openid}">
  <p><label>用户名 <input name="userEname"></label></p>
  <p><label>密码 <input name="userPass" type="password"></label></p>
  <p><button type="submit">绑定</button></p>
</form>
<% } %>
</body>
</html>
