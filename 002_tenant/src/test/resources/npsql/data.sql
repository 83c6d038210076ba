insert into np_tenant values ('t1', 'Tenant one', 'ACTIVE'), ('t2', 'Tenant two', 'ACTIVE'), ('t3', 'Tenant three', 'CREATED');
insert into np_tenant_ds (id, tenant_id, usage, url, username, password, max_pool_size, min_pool_size)
  values (X'11111111111111111111111111111111', 't1', 'main', 'jdbc:h2:mem:npsql_t1;DB_CLOSE_DELAY=-1', 'sa', '', 5, 1),
         (X'12121212121212121212121212121212', 't1', 'report', 'jdbc:h2:mem:npsql_t1r;DB_CLOSE_DELAY=-1', 'sa', '', null, null),
         (X'22222222222222222222222222222222', 't2', 'main', 'jdbc:h2:mem:npsql_t2;DB_CLOSE_DELAY=-1', 'sa', '', null, null);
insert into np_tenant_ds_conn_props values (X'11111111111111111111111111111111', 'MODE', 'Regular');
insert into np_tenant_ds_pool_props values (X'11111111111111111111111111111111', 'poolName', 'pool-t1'),
  (X'22222222222222222222222222222222', 'poolName', 'pool-t2');
