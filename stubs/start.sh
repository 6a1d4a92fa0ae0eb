#!/usr/bin/env bash
# Starts stubs/StandInServer.java, the stand-in for Baidu AI and the ad config server, on
# 127.0.0.1:443 in the background and waits until it answers; first makes its keystore, which the
# tests also trust, if it is missing.
cd "$(dirname "$0")" || exit 1
[ -f standin.p12 ] || keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=localhost -ext SAN=dns:aip.baidubce.com,dns:config.example,dns:localhost,ip:127.0.0.1 \
    -keystore standin.p12 -storetype PKCS12 -storepass standin -keypass standin || exit 1
answers() { (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; }
answers && exit 0
nohup java StandInServer.java standin.p12 standin standin.properties > standin.log 2>&1 &
for i in $(seq 60); do answers && exit 0; sleep 0.5; done
cat standin.log
exit 1
