<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>管理后台</title></head>
<body>
<h1>管理后台</h1>
<p>当前用户：${sessionScope.loginUser.userEname}</p>
<p>系统：${config.sysEname}</p>
</body>
</html>
