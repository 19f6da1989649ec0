-- Stand-in for the cluster coordinator's catalog: the tables the cluster driver's SQL reads and
-- the functions that answer the coordinator's show statements and cluster calls. Loaded into the
-- coordinator database by start.sh; every answer is computed from these rows.

CREATE TABLE csys_database (dbid int PRIMARY KEY, dbname text NOT NULL);

-- data nodes: where each one is reached and its state (1 = up)
CREATE TABLE csys_node (nodeid int PRIMARY KEY, host text NOT NULL, port int NOT NULL, dbname text NOT NULL,
                        username text NOT NULL, password text NOT NULL DEFAULT '', state int NOT NULL DEFAULT 1);

-- coordinator servers; main marks the main one
CREATE TABLE csys_server (host text NOT NULL, port int NOT NULL, main boolean NOT NULL DEFAULT false,
                          PRIMARY KEY (host, port));

-- distributed tables: part_schema 1 one node, 2 replicated, 3 hash, 5 round robin
CREATE TABLE csys_class (tableid int PRIMARY KEY, tablename text NOT NULL, dbid int NOT NULL REFERENCES csys_database,
                         part_schema int NOT NULL, buckets int NOT NULL DEFAULT 0, partitioning_column text,
                         consistent boolean NOT NULL DEFAULT false);

CREATE TABLE csys_attribute (tableid int NOT NULL REFERENCES csys_class, colname text NOT NULL, colseq int NOT NULL,
                             coldefault text);

-- the nodes that hold each table's own rows
CREATE TABLE csys_tabpart (tableid int NOT NULL REFERENCES csys_class, nodeid int NOT NULL REFERENCES csys_node);

-- hash tables: the nodes of each bucket, in order
CREATE TABLE csys_hashmap (tableid int NOT NULL REFERENCES csys_class, bucketid int NOT NULL, seq int NOT NULL DEFAULT 0,
                           nodeid int NOT NULL REFERENCES csys_node);

-- replica placement: the rows of nodeid are also kept on replicanodeid
CREATE TABLE csys_replica (tableid int NOT NULL REFERENCES csys_class, nodeid int NOT NULL REFERENCES csys_node,
                           replicanodeid int NOT NULL REFERENCES csys_node);

-- success nodes reported by imports
CREATE TABLE csys_successnode (tableid int NOT NULL, nodeid int NOT NULL, targetnodeid int NOT NULL,
                               reported timestamptz NOT NULL DEFAULT now());

-- sessions that hold the cluster
CREATE TABLE csys_hold (pid int PRIMARY KEY);

CREATE TABLE csys_config (name text PRIMARY KEY, value int NOT NULL);
INSERT INTO csys_config VALUES ('performance_priority', 0);

-- table id of T, "Quoted" or DB.T; unquoted names are folded to upper case, as the server does
CREATE FUNCTION csys_tableid(name text) RETURNS int LANGUAGE sql STABLE AS $$
    SELECT c.tableid
    FROM csys_class c JOIN csys_database d ON d.dbid = c.dbid,
         (SELECT CASE WHEN name LIKE '"%"' THEN btrim(name, '"') ELSE upper(name) END AS n) f
    WHERE CASE WHEN position('.' IN f.n) > 1
               THEN d.dbname = split_part(f.n, '.', 1) AND c.tablename = substr(f.n, position('.' IN f.n) + 1)
               ELSE c.tablename = f.n END
    ORDER BY c.tableid LIMIT 1
$$;

CREATE FUNCTION csys_known_tableid(name text) RETURNS int LANGUAGE plpgsql STABLE AS $$
DECLARE
    id int := csys_tableid(name);
BEGIN
    IF id IS NULL THEN
        RAISE EXCEPTION 'can not find %', name;
    END IF;
    RETURN id;
END $$;

-- show tableinfo(T)
CREATE FUNCTION csys_show_tableinfo(name text)
    RETURNS TABLE (part_schema int, buckets int, partitioning_column text) LANGUAGE sql STABLE AS $$
    SELECT part_schema, buckets, partitioning_column FROM csys_class WHERE tableid = csys_tableid(name)
$$;

-- show table T;
CREATE FUNCTION csys_show_table(name text) RETURNS TABLE (column_name text, "DEFAULT" text) LANGUAGE sql STABLE AS $$
    SELECT colname, coldefault FROM csys_attribute WHERE tableid = csys_tableid(name) ORDER BY colseq
$$;

-- show  nodestate();
CREATE FUNCTION csys_show_nodestate() RETURNS TABLE (dbnode_id int, dbnode_state int) LANGUAGE sql STABLE AS $$
    SELECT nodeid, state FROM csys_node ORDER BY nodeid
$$;

-- show current serverinfo();
CREATE FUNCTION csys_show_serverinfo() RETURNS TABLE (host text, port int) LANGUAGE sql STABLE AS $$
    SELECT host, port FROM csys_server ORDER BY host, port
$$;

-- select version();
CREATE FUNCTION csys_version() RETURNS text LANGUAGE sql STABLE AS $$
    SELECT 'Cluster V4.0 coordinator on ' || version()
$$;

-- (original node, target node) pairs of a table: each holding node with itself, then with its
-- replicas. Import mode 3 (single) keeps only the first holding node that is up.
CREATE FUNCTION csys_replica_nodes(name text, mode int) RETURNS TABLE (nodeid int, targetnodeid int)
    LANGUAGE sql STABLE AS $$
    WITH holders AS (
        SELECT p.nodeid FROM csys_tabpart p JOIN csys_node n ON n.nodeid = p.nodeid
        WHERE p.tableid = csys_known_tableid(name)
          AND (mode <> 3 OR p.nodeid = (SELECT min(q.nodeid) FROM csys_tabpart q JOIN csys_node m ON m.nodeid = q.nodeid
                                         WHERE q.tableid = p.tableid AND m.state = 1)))
    SELECT h.nodeid, h.nodeid FROM holders h
    UNION ALL
    SELECT r.nodeid, r.replicanodeid FROM csys_replica r JOIN holders h ON h.nodeid = r.nodeid
    WHERE r.tableid = csys_known_tableid(name)
    ORDER BY 1, 2
$$;

CREATE FUNCTION csys_success(name text, node int, target int) RETURNS boolean LANGUAGE sql AS $$
    INSERT INTO csys_successnode (tableid, nodeid, targetnodeid) VALUES (csys_known_tableid(name), node, target);
    SELECT true
$$;

-- table locks: a second locker waits until the first unlocks
CREATE FUNCTION csys_lock(name text) RETURNS boolean LANGUAGE sql AS $$
    SELECT pg_advisory_lock(csys_known_tableid(name)) IS NOT NULL
$$;

CREATE FUNCTION csys_unlock(name text) RETURNS boolean LANGUAGE sql AS $$
    SELECT pg_advisory_unlock(csys_known_tableid(name))
$$;

-- holdOn is true when it takes the hold for this session, holdOff when it gives it back
CREATE FUNCTION csys_hold_on() RETURNS boolean LANGUAGE sql AS $$
    WITH held AS (INSERT INTO csys_hold VALUES (pg_backend_pid()) ON CONFLICT DO NOTHING RETURNING pid)
    SELECT count(*) = 1 FROM held
$$;

CREATE FUNCTION csys_hold_off() RETURNS boolean LANGUAGE sql AS $$
    WITH released AS (DELETE FROM csys_hold WHERE pid = pg_backend_pid() RETURNING pid)
    SELECT count(*) = 1 FROM released
$$;
