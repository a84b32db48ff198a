<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="p" uri="/portal-tags" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>页面标签</title></head>
<body>
<p:host siteCode="${param.siteCode}"><div id="host">${website.siteCode}|${website.siteName}</div></p:host>

<p:dynamicInfo doCode="R0005" sortCode="${param.sortCode}" pageSize="2" attrName="infos">
  <div id="infos">${infos}</div>
  <div id="firstTitle"><p:findMap items="${infos[0]}" key="infoTitle"/></div>
  <div id="pager"><p:pager curpage="${pageIndex}" pagesize="${pageSize}" totalLines="${total}"/></div>
</p:dynamicInfo>

<p:favoriteOrMq doCode="Flist" attrName="favorites"><div id="favorites">${favorites}</div></p:favoriteOrMq>

<p:fus doCode="F001" attrName="account"><div id="wallet">${openFunds}|${account.userName}</div></p:fus>
<p:fus doCode="F004" attrName="balance"><div id="balance">${balance.m1}</div></p:fus>

<p:member><div id="member">${memberJson}</div></p:member>

<p:judge attrName="sortCode" test="${param.judge}"><div id="judged">判断通过</div></p:judge>

<div id="setting"><p:params varKey="siteName"/></div>

<div id="view"><p:tempView tempName="tags/view.inc" varNames="loginUser"/></div>

<p:proInfo><div id="project">${trpPro}</div></p:proInfo>

<p:uct userEname="${sessionScope.loginUser.userEname}"/><div id="user">${userInfo.userCname}</div>
<p:uct lockType="strictLock" actFullEname="${param.act}"><div id="permitted">有权限</div></p:uct>

<p:wcm doCode="cllist" attrName="channels"><div id="channels">${channels.stream().map(c -> c.channelName).toList()}</div></p:wcm>
<p:wcm doCode="mtlist" attrName="manuscripts"><div id="manuscripts">${manuscripts.stream().map(m -> m.title).toList()}</div></p:wcm>
</body>
</html>
