#!/usr/bin/env bash
# Adds, once, a "127.0.0.1 <host>" line to /etc/hosts for each host name the app calls, so that
# they reach the replacement server (stubs/FrameServer.java) on this machine.
[ -z "$(tail -c1 /etc/hosts)" ] || echo >> /etc/hosts
for host in api.photoframe.example www.photoframe.example photoframe.example www.frame-cloud.example \
    www.frame-service.example www.photoframe-cloud.example www.frameserver.example www.frameshare.example \
    api.frameservice.example frames.example www.frameservice.example; do
  grep -qE "^127\.0\.0\.1[[:space:]]+$host\$" /etc/hosts || echo "127.0.0.1 $host" >> /etc/hosts
done
