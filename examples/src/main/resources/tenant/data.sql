insert into greeting values ('hello from the system database');
insert into np_tenant values ('t1', 'tenant one', 'ACTIVE'), ('t2', 'tenant two', 'ACTIVE');
insert into np_tenant_ds (id, tenant_id, usage, url, username, password) values
  (X'11111111111111111111111111111111', 't1', 'main', 'jdbc:h2:mem:t1;DB_CLOSE_DELAY=-1', 'sa', ''),
  (X'22222222222222222222222222222222', 't2', 'main', 'jdbc:h2:mem:t2;DB_CLOSE_DELAY=-1', 'sa', '');
insert into np_tenant_ds_pool_props values (X'11111111111111111111111111111111', 'poolName', 'pool-t1'),
  (X'22222222222222222222222222222222', 'poolName', 'pool-t2');
