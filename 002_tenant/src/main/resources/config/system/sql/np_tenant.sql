-- Tenant registry in the system database (spring.datasource.*), as written for H2;
-- PostgreSQL: binary(16) -> bytea. Ids of np_tenant_ds are GUIDs of 16 bytes.
create table np_tenant (
  id    varchar(64) primary key,
  title varchar(200),
  state varchar(20) not null
);
create table np_tenant_ds (
  id binary(16) primary key,
  tenant_id varchar(64) not null references np_tenant(id),
  usage varchar(32) not null,
  url varchar(500) not null,
  username varchar(100),
  password varchar(100),
  catalog varchar(100),
  schema varchar(100),
  use_connection_pool boolean,
  max_pool_size int,
  min_pool_size int,
  idle_timeout bigint,
  connection_timeout bigint,
  unique (tenant_id, usage)
);
create table np_tenant_ds_conn_props (
  ds_id binary(16) not null references np_tenant_ds(id),
  prop_key varchar(100) not null,
  prop_value varchar(500),
  primary key (ds_id, prop_key)
);
create table np_tenant_ds_pool_props (
  ds_id binary(16) not null references np_tenant_ds(id),
  prop_key varchar(100) not null,
  prop_value varchar(500),
  primary key (ds_id, prop_key)
);
