#!/usr/bin/env bash
# Installs what is missing, starts what is not running and prepares it, all on loopback:
# MariaDB (database uc), Redis, OpenLDAP (dc=zznet,dc=info) and the stand-ins in stubs/.
# Idempotent: safe on a fresh machine (as root) and where the services already run.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$(pwd)
conf() { sed -n "s/^$1=//p" "$ROOT/src/main/resources/conf/$2" | head -1; }
DB_USER=$(conf jdbc.username jdbc.properties)
DB_PASS=$(conf jdbc.password jdbc.properties)
LDAP_PW=$(conf user.center.ldap.rootpw ldap.properties)
export DEBIAN_FRONTEND=noninteractive PATH="$PATH:/usr/local/sbin:/usr/sbin:/sbin"

slapd_answers() {
  printf '%s\n' "slapd slapd/domain string zznet.info" "slapd slapd/organization string zznet" \
    "slapd slapd/password1 password $LDAP_PW" "slapd slapd/password2 password $LDAP_PW" \
    "slapd slapd/no_configuration boolean false" | debconf-set-selections
}
need=()
command -v mariadbd >/dev/null || need+=(mariadb-server)
command -v mariadb-backup >/dev/null || need+=(mariadb-backup)
command -v redis-server >/dev/null || need+=(redis-server)
command -v slapd >/dev/null || need+=(slapd)
command -v ldapsearch >/dev/null || need+=(ldap-utils)
[ -f /usr/lib/jni/libsigar.so ] || need+=(libhyperic-sigar-java)
if [ ${#need[@]} -gt 0 ]; then
  slapd_answers
  apt-get update -qq
  apt-get install -y -qq "${need[@]}" >/dev/null
fi

wait_for() { for _ in $(seq 1 60); do if eval "$1" >/dev/null 2>&1; then return 0; fi; sleep 0.5; done; echo "not ready: $1" >&2; return 1; }

# MariaDB
if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  [ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql >/dev/null
  setsid mariadbd-safe --bind-address=127.0.0.1 >/dev/null 2>&1 < /dev/null &
  wait_for "mariadb-admin ping"
fi
if ! mariadb -N -e "SHOW DATABASES LIKE 'uc'" | grep -q uc; then
  mariadb -e "CREATE DATABASE uc DEFAULT CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci"
  mariadb uc < src/main/resources/sql/schema.sql
  mariadb uc < src/main/resources/sql/seed.sql
fi
mariadb -e "CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASS';
  CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASS';
  GRANT ALL ON uc.* TO '$DB_USER'@'localhost'; GRANT ALL ON uc.* TO '$DB_USER'@'127.0.0.1';
  GRANT RELOAD, PROCESS, LOCK TABLES, BINLOG MONITOR ON *.* TO '$DB_USER'@'localhost';
  GRANT RELOAD, PROCESS, LOCK TABLES, BINLOG MONITOR ON *.* TO '$DB_USER'@'127.0.0.1'; FLUSH PRIVILEGES;"

# Redis
if ! redis-cli -h 127.0.0.1 ping >/dev/null 2>&1; then
  redis-server --bind 127.0.0.1 --port 6379 --daemonize yes --save '' >/dev/null
  wait_for "redis-cli -h 127.0.0.1 ping"
fi

# OpenLDAP
if ! ldapsearch -x -H ldap://127.0.0.1 -b dc=zznet,dc=info -s base >/dev/null 2>&1; then
  if ! slapcat -n 1 2>/dev/null | grep -q '^dn: dc=zznet,dc=info'; then
    slapd_answers
    dpkg-reconfigure -f noninteractive slapd >/dev/null 2>&1
  fi
  mkdir -p /run/slapd && chown openldap:openldap /run/slapd
  pgrep -x slapd >/dev/null || slapd -h "ldap://127.0.0.1/ ldapi:///" -u openldap -g openldap
  wait_for "ldapsearch -x -H ldap://127.0.0.1 -b dc=zznet,dc=info -s base"
fi
for f in scripts/ldap/*.ldif; do
  [ -e "$f" ] || continue
  case "$f" in
    *-config.ldif) ldapadd -Q -c -Y EXTERNAL -H ldapi:/// -f "$f" >/dev/null 2>&1 || true ;;
    *) ldapadd -c -x -H ldap://127.0.0.1 -D cn=admin,dc=zznet,dc=info -w "$LDAP_PW" -f "$f" >/dev/null 2>&1 || true ;;
  esac
done

# The logging configuration that POST /loggers/{name} rewrites (SystemController's fixed path).
mkdir -p /opt/zuc/conf
[ -f /opt/zuc/conf/log4j2.xml ] || cp src/main/resources/log4j2.xml /opt/zuc/conf/log4j2.xml

# Stand-ins (stubs/): the backup command on the PATH; each one that serves starts itself when not running.
ln -sf "$ROOT/stubs/innobackupex" /usr/local/bin/innobackupex
for s in stubs/*/start.sh; do
  [ -e "$s" ] && bash "$s"
done
echo "services ready"
