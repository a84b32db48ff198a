spring.application.name=${sysEname}-server
server.address=${serverIp}
server.port=${serverPort}
socket.port=${socketPort}
ajp.port=${ajpPort}
<#if springProfilesActive?has_content>
spring.profiles.active=${springProfilesActive}
</#if>
<#if nacosServerAddr??>
nacos.server.enable=nacos
spring.cloud.nacos.discovery.server-addr=${nacosServerAddr}
spring.cloud.nacos.discovery.group=${nacosGroup!}
spring.cloud.nacos.discovery.namespace=${nacosNamespace!}
spring.cloud.nacos.discovery.cluster-name=${nacosCluster!}
spring.cloud.nacos.discovery.username=${nacosUsername!}
spring.cloud.nacos.discovery.password=${nacosPassword!}
<#else>
eureka.client.register-with-eureka=${eurekaOpen}
eureka.client.serviceUrl.defaultZone=${eurekaServerUrl}
eureka.instance.ip-address=${eurekaServerIp}
eureka.instance.port=${eurekaServerPort}
myauth.eureka.username=${eurekaUserName}
myauth.eureka.password=${eurekaPassword}
</#if>
rpc.version=${rpc_version!}
