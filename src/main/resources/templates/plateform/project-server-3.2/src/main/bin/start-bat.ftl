@echo off
java -jar ..\..\..\target\${sysEname}-server.jar --server.port=${serverPort}
