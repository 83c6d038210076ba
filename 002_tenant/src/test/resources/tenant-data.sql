-- t3 and t4 (no data source) are CREATED, so not loaded until initTenant
insert into np_tenant values ('t1', 'Tenant one', 'ACTIVE'), ('t2', 'Tenant two', 'ACTIVE'), ('t3', 'Tenant three', 'CREATED'),
  ('t4', 'Tenant four, no data source', 'CREATED');
insert into np_tenant_ds (id, tenant_id, usage, url, username, password, max_pool_size) values
  (X'11111111111111111111111111111111', 't1', 'main', 'jdbc:h2:mem:test_t1;DB_CLOSE_DELAY=-1', 'sa', '', 3),
  (X'22222222222222222222222222222222', 't2', 'main', 'jdbc:h2:mem:test_t2;DB_CLOSE_DELAY=-1', 'sa', '', null),
  (X'33333333333333333333333333333333', 't3', 'main', 'jdbc:h2:mem:test_t3;DB_CLOSE_DELAY=-1', 'sa', '', null);
insert into np_tenant_ds_conn_props values (X'11111111111111111111111111111111', 'MODE', 'Regular');
insert into np_tenant_ds_pool_props values (X'11111111111111111111111111111111', 'poolName', 'pool-t1'),
  (X'11111111111111111111111111111111', 'name', 'pool-t1'), (X'11111111111111111111111111111111', 'dataSourceName', 'pool-t1');
