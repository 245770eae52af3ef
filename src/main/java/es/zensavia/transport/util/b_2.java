/*
 * Opens a connection through DriverManager and closes it at once, so no connection is kept; an
 * SQLException from getConnection goes straight to the caller.
 */
package es.zensavia.transport.util;

import java.sql.DriverManager;
import java.sql.SQLException;

public final class b_2 {

	/**
	 * Opens a connection to the given JDBC URL, such as an embedded database's shutdown URL, and closes it.
	 */
	public static void a(String url) throws SQLException {
		DriverManager.getConnection(url).close();
	}
}
