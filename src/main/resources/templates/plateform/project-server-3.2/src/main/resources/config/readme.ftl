${sysEname}-server 工程说明
1. 构建：mvn package
2. 启动：src/main/bin/start.sh 或 start.bat，服务地址 http://${serverIp}:${serverPort}/
3. 配置：config/config.properties（系统参数）、config/keyword.properties（敏感词）、redis/redis-config.properties
<#if rootPath?has_content>4. 工程根目录：${rootPath}</#if>
