-- Tenant database read by MultiTenantDataSourceInfoService: each client's connection settings,
-- and the client that each user belongs to.
CREATE TABLE tenant (
    client_id VARCHAR(64) PRIMARY KEY,
    url VARCHAR(255) NOT NULL,
    driver VARCHAR(255) NOT NULL,
    username VARCHAR(64),
    password VARCHAR(64)
);

CREATE TABLE tenant_user (
    user_id VARCHAR(64) PRIMARY KEY,
    client_id VARCHAR(64) NOT NULL REFERENCES tenant (client_id)
);
