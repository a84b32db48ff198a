#!/bin/sh
cd "$(dirname "$0")/../../.."
java -jar target/${sysEname}-server.jar --server.port=${serverPort}
