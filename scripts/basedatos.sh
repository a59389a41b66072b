#!/bin/bash
# Arranca un PostgreSQL 15 privado en localhost:5433 (instalándolo con apt-get si falta), crea el
# usuario y la base de datos ralreria del perfil por defecto y carga src/main/sql/esquema.sql y
# datos.sql. La base de datos se borra y se crea de nuevo en cada ejecución.
set -euo pipefail
cd "$(dirname "$0")/.."

PUERTO=5433
DATOS=/var/tmp/ralreria-pg
BIN=/usr/lib/postgresql/15/bin
ADMIN=postgres; [ "$(id -u)" -ne 0 ] && ADMIN=$(id -un)

if [ ! -x "$BIN/pg_ctl" ] || [ ! -x "$BIN/psql" ]; then
  SUDO=""; [ "$(id -u)" -ne 0 ] && SUDO=sudo
  export DEBIAN_FRONTEND=noninteractive
  $SUDO apt-get update -q < /dev/null
  $SUDO apt-get install -y -q postgresql-15 postgresql-client-15 < /dev/null
fi

# PostgreSQL no se ejecuta como root: el servidor y la administración van con el usuario postgres.
como_pg() {
  if [ "$(id -u)" -eq 0 ]; then (cd / && runuser -u postgres -- "$@"); else "$@"; fi
}

if [ ! -f "$DATOS/PG_VERSION" ]; then
  rm -rf "$DATOS"
  mkdir -p "$DATOS"
  [ "$(id -u)" -eq 0 ] && chown postgres:postgres "$DATOS"
  como_pg "$BIN/initdb" -D "$DATOS" -U "$ADMIN" -E UTF8 --locale=C.UTF-8 \
    --auth-local=peer --auth-host=scram-sha-256 > /dev/null
  printf "port = %s\nlisten_addresses = 'localhost'\nunix_socket_directories = '%s'\n" \
    "$PUERTO" "$DATOS" | como_pg tee -a "$DATOS/postgresql.conf" > /dev/null
fi

if ! como_pg "$BIN/pg_ctl" -D "$DATOS" status > /dev/null 2>&1; then
  como_pg "$BIN/pg_ctl" -D "$DATOS" -l "$DATOS/servidor.log" -w -t 60 start > /dev/null
fi

como_pg "$BIN/psql" -X -q -h "$DATOS" -p "$PUERTO" -U "$ADMIN" -d postgres -v ON_ERROR_STOP=1 <<'SQL'
SELECT 'CREATE ROLE ralreria' WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'ralreria')
\gexec
SET client_min_messages = warning;
ALTER ROLE ralreria LOGIN PASSWORD 'ralreria';
DROP DATABASE IF EXISTS ralreria WITH (FORCE);
CREATE DATABASE ralreria OWNER ralreria;
SQL

PGPASSWORD=ralreria "$BIN/psql" -X -q -w -h localhost -p "$PUERTO" -U ralreria -d ralreria \
  -v ON_ERROR_STOP=1 -1 -f src/main/sql/esquema.sql -f src/main/sql/datos.sql > /dev/null < /dev/null
echo "PostgreSQL listo en localhost:$PUERTO, base de datos ralreria (usuario ralreria)."
