sysEname=${sysEname}
sys_ename=${sysEname}
server_ip=${serverIp}
server_port=${serverPort}
socket_port=${socketPort}
