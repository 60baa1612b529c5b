#!/usr/bin/env bash
# Builds the JNI stand-ins into the folder given ($1): libsdtVerify, libFIOPSSelfNFC and libTeeCA over OpenSSL 3, and
# libegsm and libsecApi, which sdtVerify loads beside them and which hold nothing of their own here.
set -euo pipefail
out=$1
here=$(cd "$(dirname "$0")" && pwd)
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
cc="gcc -shared -fPIC -O2 -Wall -I$jdk/include -I$jdk/include/linux"
$cc -o "$out/libsdtVerify.so" "$here/sdtverify.c" -lcrypto
$cc -o "$out/libFIOPSSelfNFC.so" "$here/fiopsselfnfc.c" -lcrypto
$cc -o "$out/libTeeCA.so" "$here/teeca.c" -lcrypto
echo > "$out/empty.c"
$cc -o "$out/libegsm.so" "$out/empty.c"
$cc -o "$out/libsecApi.so" "$out/empty.c"
