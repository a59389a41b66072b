<%@ page contentType="text/html; charset=UTF-8" %>
<%
  String msg = request.getParameter("msgerror");
  if (msg == null) msg = "";
  msg = msg.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
%>
<html>
<head><title>ralreria</title></head>
<body><p style="color:red"><%= msg %></p></body>
</html>
