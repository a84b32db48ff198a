<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%
	String title = request.getAttribute("title") == null ? "" : String.valueOf(request.getAttribute("title"));
	title = title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>文章搜索</title></head>
<body>
<form action="${pageContext.request.contextPath}/wcmServlet" method="get">
<input type="hidden" name="doCode" value="serach">
<input type="text" id="title" name="title" value="<%=title%>">
<button type="submit">搜索</button>
</form>
<ul id="result"></ul>
<script>
var word = document.getElementById("title").value;
fetch("${pageContext.request.contextPath}/trans/list/mtlist?doCode=mtlist&status=2").then(function(r) { return r.json(); }).then(function(d) {
	(d.rows || []).forEach(function(m) {
		if (word && String(m.title).indexOf(word) < 0) return;
		var li = document.createElement("li");
		li.textContent = m.title;
		document.getElementById("result").appendChild(li);
	});
});
</script>
</body>
</html>
