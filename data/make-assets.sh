#!/bin/sh
# Remakes the encrypted assets from the plain sources beside this script (DES/ECB/PKCS5, raw bytes:
# FileHelper.readAssetEncoded Base64-encodes each file itself before CryptoUtils decrypts it).
set -e
cd "$(dirname "$0")"
A=../src/main/assets/res
enc() { # key (first 8 characters used), plain file, asset file
	mkdir -p "$(dirname "$3")"
	openssl enc -des-ecb -K "$(printf %.8s "$1" | od -An -tx1 | tr -d ' \n')" \
		-provider legacy -provider default -in "$2" -out "$3"
}
# configuration: CryptoUtils.key
enc "$(sed -n 's/.*String key = "\(.*\)";/\1/p' ../src/main/java/com/qualera/gen/CryptoUtils.java)" mconf.json $A/mconf.tdl
# exam content "postutme": first 8 characters of CryptoUtils.hashWithInterleave("SMASH-POSTUTME-2020-R1")
K=ff15addb
enc $K exam/ssetting.json $A/postutme/ssetting.tds
for f in exam/*/*/*.xml; do
	t=${f#exam/}
	enc $K "$f" "$A/postutme/${t%.xml}.tdx"
done
