package com.jalrolia.rfabric.auth.multitenant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads tenants' database connection properties from a tenant database (see
 * multitenant-schema.sql).
 */
public class MultiTenantDataSourceInfoService {
	private static final Log LOG = LogFactory.getLog(MultiTenantDataSourceInfoService.class);

	/**
	 * Columns are read by position in MultiTenantInfo's constructor order (url, driver, username,
	 * password), so reordering them here swaps the fields.
	 */
	private static final String SELECT_TENANT = "SELECT t.url, t.driver, t.username, t.password FROM tenant t";

	private DataSource dataSource;

	/**
	 * @return the tenant with the client id, or null when there is none
	 */
	public MultiTenantInfo getTenantInfoByClientId(String clientId) {
		return queryTenantInfo(SELECT_TENANT + " WHERE t.client_id = ?", clientId);
	}

	/**
	 * @return the tenant that the user belongs to, or null when there is none
	 */
	public MultiTenantInfo getTenantInfoByUserId(String userId) {
		return queryTenantInfo(SELECT_TENANT + " JOIN tenant_user u ON u.client_id = t.client_id WHERE u.user_id = ?", userId);
	}

	/**
	 * Both lookups bind the key as the only parameter. Only the first row is read, and with no
	 * ORDER BY a key that matches several rows gives whichever comes first. A SQLException is
	 * rethrown unchecked.
	 */
	private MultiTenantInfo queryTenantInfo(String sql, String key) {
		try (Connection connection = dataSource.getConnection();
				PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.setString(1, key);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next()) {
					LOG.debug("no tenant found for '" + key + "'");
					return null;
				}
				return new MultiTenantInfo(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4));
			}
		} catch (SQLException sqle) {
			LOG.error("Failed to read tenant info for '" + key + "'", sqle);
			throw new RuntimeException("Failed to read tenant info", sqle);
		}
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
}
