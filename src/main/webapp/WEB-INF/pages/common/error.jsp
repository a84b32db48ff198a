<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>错误</title></head>
<body>
<h1>请求出错</h1>
<p class="errors">${empty errors ? '请求的页面不存在' : errors}</p>
</body>
</html>
