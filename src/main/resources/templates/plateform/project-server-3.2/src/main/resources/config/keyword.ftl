# ${sysEname}-server 敏感词，每行一个
