#!/bin/bash
# Stand-in for the cluster coordinator: (re)creates the coordinator database "oscarcluster"
# (catalog.sql) and the data node databases oscarnode1..3 on the local PostgreSQL (user postgres,
# trust auth), lists the nodes and the coordinator servers in the catalog, then starts the
# PostgreSQL-wire front with one coordinator server on each port (build stubs first).
# Usage: start.sh [--setup-only] [PORT...]    (ports default to 15432 15433)
set -e
cd "$(dirname "$0")"
SETUP_ONLY=
if [ "$1" = "--setup-only" ]; then SETUP_ONLY=1; shift; fi
PORTS=${*:-15432 15433}
PG="psql -h 127.0.0.1 -U postgres -q -v ON_ERROR_STOP=1"
for db in oscarcluster oscarnode1 oscarnode2 oscarnode3; do
  # bytea in the escape format that the driver's PostgreSQL 8.4 base reads
  $PG -d postgres -c "DROP DATABASE IF EXISTS $db WITH (FORCE)" -c "CREATE DATABASE $db" \
    -c "ALTER DATABASE $db SET bytea_output = 'escape'"
done
$PG -d oscarcluster -f catalog.sql
for n in 1 2 3; do
  $PG -d oscarcluster -c "INSERT INTO csys_node VALUES ($n, '127.0.0.1', 5432, 'oscarnode$n', 'postgres', '', 1)"
done
main=true
for port in $PORTS; do
  $PG -d oscarcluster -c "INSERT INTO csys_server VALUES ('127.0.0.1', $port, $main)"
  main=false
done
[ -n "$SETUP_ONLY" ] && exit 0
exec java -cp ../target/classes coordinator.CoordinatorFront $PORTS
