# ${sysEname}-server 缓存配置
cache_type=local
cache_names=${sysEname}_cache
redis_master_ip=${redisMasterIp!"127.0.0.1"}
redis_master_port=${redisMasterPort!"6379"}
