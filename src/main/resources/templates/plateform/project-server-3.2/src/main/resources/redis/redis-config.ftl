redis_master_ip=${redisMasterIp!"127.0.0.1"}
redis_master_port=${redisMasterPort!"6379"}
