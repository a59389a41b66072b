/*
 * Wraps the PreparedStatement that a connection prepares for one SQL text, and records the value
 * passed to each parameter setter, keyed by its 1-based index. getQueryString can then rebuild
 * that SQL with the values written in, for the log. Every setter stores its value in the map first
 * and then forwards the same call to the inner statement; every other method only forwards.
 * Recorded values survive execute and addBatch, and are replaced only by a later setter on the
 * same index or dropped by clearParameters.
 */
package ralreria.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * PreparedStatement que guarda los valores asignados para poder escribir en el log la sentencia
 * con sus valores (getQueryString). Todo lo demas lo hace la sentencia preparada de la conexion.
 */
public class LoggableStatement implements PreparedStatement {

	/** Sentencia real. */
	private final PreparedStatement stmt;
	/** Texto SQL con los ?. */
	private final String sql;
	/** Valor asignado a cada posicion. */
	private final Map valores = new HashMap();

	/**
	 * Prepares the statement at once, so an invalid SQL text raises SQLException here and no
	 * wrapper is built; the text is kept unchanged for getQueryString.
	 */
	public LoggableStatement(Connection conn, String sql) throws SQLException {
		this.stmt = conn.prepareStatement(sql);
		this.sql = sql;
	}

	/**
	 * Devuelve la sentencia con cada ? (fuera de literales) sustituido por su valor:
	 * las cadenas y fechas entre comillas, NULL si no tiene valor.
	 */
	public String getQueryString() {
		StringBuffer res = new StringBuffer();
		// True between an opening and a closing single quote, so a ? inside a string constant is
		// copied as text, not replaced.
		boolean enLiteral = false;
		// Parameter indexes start at 1 as in JDBC, and each placeholder found outside a literal
		// takes the next index in order.
		int indice = 1;
		// Example: for SELECT * FROM T WHERE A = ? AND B = 'x?' AND C = ? with setInt(1, 5) and
		// setString(2, "O'Neil"), the quoted ? is skipped and the result is SELECT * FROM T WHERE
		// A = 5 AND B = 'x?' AND C = 'O''Neil'.
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			// A doubled quote inside a literal toggles twice and leaves the state unchanged, so
			// 'it''s' still ends outside the literal.
			if (c == '\'')
				enLiteral = !enLiteral;
			if (c != '?' || enLiteral) {
				res.append(c);
				continue;
			}
			// An index that was never set and one set by setNull both give null here, and both
			// print as NULL.
			Object valor = valores.get(Integer.valueOf(indice++));
			// Number and Boolean values, including Byte, Short and BigDecimal, print bare;
			// anything else, dates included, prints its toString between quotes with each '
			// doubled, e.g. a java.sql.Date prints as 'yyyy-mm-dd'.
			if (valor == null)
				res.append("NULL");
			else if (valor instanceof Number || valor instanceof Boolean)
				res.append(valor);
			else
				res.append('\'').append(String.valueOf(valor).replaceAll("'", "''")).append('\'');
		}
		return res.toString();
	}

	/**
	 * Only forwards; the map is not reset, so after several addBatch calls getQueryString shows
	 * the last set of values.
	 */
	public void addBatch() throws SQLException {
		stmt.addBatch();
	}
	/**
	 * The raw SQL goes only to the inner batch and is not recorded; getQueryString keeps showing
	 * the prepared text.
	 */
	public void addBatch(String p0) throws SQLException {
		stmt.addBatch(p0);
	}
	public void cancel() throws SQLException {
		stmt.cancel();
	}
	public void clearBatch() throws SQLException {
		stmt.clearBatch();
	}
	/**
	 * Empties the map before the inner call, so getQueryString stops printing earlier values; if
	 * the driver then throws, the map is already empty.
	 */
	public void clearParameters() throws SQLException {
		valores.clear();
		stmt.clearParameters();
	}
	public void clearWarnings() throws SQLException {
		stmt.clearWarnings();
	}
	/**
	 * Closes the inner statement prepared in the constructor; the recorded values are left in the
	 * map.
	 */
	public void close() throws SQLException {
		stmt.close();
	}
	public void closeOnCompletion() throws SQLException {
		stmt.closeOnCompletion();
	}
	/**
	 * Runs the inner statement with the values already forwarded by the setters; the map is
	 * neither read nor reset.
	 */
	public boolean execute() throws SQLException {
		return stmt.execute();
	}
	public boolean execute(String p0, int[] p1) throws SQLException {
		return stmt.execute(p0, p1);
	}
	public boolean execute(String p0, String[] p1) throws SQLException {
		return stmt.execute(p0, p1);
	}
	public boolean execute(String p0, int p1) throws SQLException {
		return stmt.execute(p0, p1);
	}
	/**
	 * The overloads taking a String run that SQL on the inner statement; getQueryString still
	 * reflects only the prepared text.
	 */
	public boolean execute(String p0) throws SQLException {
		return stmt.execute(p0);
	}
	public int[] executeBatch() throws SQLException {
		return stmt.executeBatch();
	}
	public java.sql.ResultSet executeQuery() throws SQLException {
		return stmt.executeQuery();
	}
	public java.sql.ResultSet executeQuery(String p0) throws SQLException {
		return stmt.executeQuery(p0);
	}
	public int executeUpdate() throws SQLException {
		return stmt.executeUpdate();
	}
	public int executeUpdate(String p0, int[] p1) throws SQLException {
		return stmt.executeUpdate(p0, p1);
	}
	public int executeUpdate(String p0, String[] p1) throws SQLException {
		return stmt.executeUpdate(p0, p1);
	}
	public int executeUpdate(String p0, int p1) throws SQLException {
		return stmt.executeUpdate(p0, p1);
	}
	public int executeUpdate(String p0) throws SQLException {
		return stmt.executeUpdate(p0);
	}
	public java.sql.Connection getConnection() throws SQLException {
		return stmt.getConnection();
	}
	public int getFetchDirection() throws SQLException {
		return stmt.getFetchDirection();
	}
	public int getFetchSize() throws SQLException {
		return stmt.getFetchSize();
	}
	public java.sql.ResultSet getGeneratedKeys() throws SQLException {
		return stmt.getGeneratedKeys();
	}
	public int getMaxFieldSize() throws SQLException {
		return stmt.getMaxFieldSize();
	}
	public int getMaxRows() throws SQLException {
		return stmt.getMaxRows();
	}
	public java.sql.ResultSetMetaData getMetaData() throws SQLException {
		return stmt.getMetaData();
	}
	public boolean getMoreResults() throws SQLException {
		return stmt.getMoreResults();
	}
	public boolean getMoreResults(int p0) throws SQLException {
		return stmt.getMoreResults(p0);
	}
	public java.sql.ParameterMetaData getParameterMetaData() throws SQLException {
		return stmt.getParameterMetaData();
	}
	public int getQueryTimeout() throws SQLException {
		return stmt.getQueryTimeout();
	}
	public java.sql.ResultSet getResultSet() throws SQLException {
		return stmt.getResultSet();
	}
	public int getResultSetConcurrency() throws SQLException {
		return stmt.getResultSetConcurrency();
	}
	public int getResultSetHoldability() throws SQLException {
		return stmt.getResultSetHoldability();
	}
	public int getResultSetType() throws SQLException {
		return stmt.getResultSetType();
	}
	public int getUpdateCount() throws SQLException {
		return stmt.getUpdateCount();
	}
	public java.sql.SQLWarning getWarnings() throws SQLException {
		return stmt.getWarnings();
	}
	public boolean isCloseOnCompletion() throws SQLException {
		return stmt.isCloseOnCompletion();
	}
	public boolean isClosed() throws SQLException {
		return stmt.isClosed();
	}
	public boolean isPoolable() throws SQLException {
		return stmt.isPoolable();
	}
	/**
	 * Asks the inner statement only, so the answer concerns the driver's statement classes rather
	 * than this wrapper.
	 */
	public boolean isWrapperFor(Class p0) throws SQLException {
		return stmt.isWrapperFor(p0);
	}
	/**
	 * Each setter stores its value under Integer.valueOf(index) before forwarding, so if the
	 * driver throws, the map still holds the new value and getQueryString prints it.
	 */
	public void setArray(int p0, java.sql.Array p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setArray(p0, p1);
	}
	/**
	 * Stream setters record the stream object itself, not its contents, so getQueryString prints
	 * its toString in quotes; the length argument goes only to the driver.
	 */
	public void setAsciiStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setAsciiStream(p0, p1, p2);
	}
	public void setAsciiStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setAsciiStream(p0, p1, p2);
	}
	public void setAsciiStream(int p0, java.io.InputStream p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setAsciiStream(p0, p1);
	}
	public void setBigDecimal(int p0, java.math.BigDecimal p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setBigDecimal(p0, p1);
	}
	public void setBinaryStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setBinaryStream(p0, p1, p2);
	}
	public void setBinaryStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setBinaryStream(p0, p1, p2);
	}
	public void setBinaryStream(int p0, java.io.InputStream p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setBinaryStream(p0, p1);
	}
	public void setBlob(int p0, java.io.InputStream p1, long p2) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setBlob(p0, p1, p2);
	}
	public void setBlob(int p0, java.io.InputStream p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setBlob(p0, p1);
	}
	public void setBlob(int p0, java.sql.Blob p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setBlob(p0, p1);
	}
	/**
	 * The primitive is boxed to Boolean, which getQueryString prints bare as true or false.
	 */
	public void setBoolean(int p0, boolean p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setBoolean(p0, p1);
	}
	/**
	 * Byte, like Short, Integer, Long, Float and Double, boxes to a Number and prints unquoted.
	 */
	public void setByte(int p0, byte p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setByte(p0, p1);
	}
	/**
	 * The array is stored by reference and getQueryString prints its toString in quotes, not the
	 * bytes themselves.
	 */
	public void setBytes(int p0, byte[] p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setBytes(p0, p1);
	}
	public void setCharacterStream(int p0, java.io.Reader p1, int p2) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setCharacterStream(p0, p1, p2);
	}
	public void setCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setCharacterStream(p0, p1, p2);
	}
	public void setCharacterStream(int p0, java.io.Reader p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setCharacterStream(p0, p1);
	}
	public void setClob(int p0, java.io.Reader p1, long p2) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setClob(p0, p1, p2);
	}
	public void setClob(int p0, java.io.Reader p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setClob(p0, p1);
	}
	public void setClob(int p0, java.sql.Clob p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setClob(p0, p1);
	}
	/**
	 * Not a parameter setter, so nothing is recorded.
	 */
	public void setCursorName(String p0) throws SQLException {
		stmt.setCursorName(p0);
	}
	/**
	 * The Calendar goes only to the driver; getQueryString prints the date's own toString, quoted.
	 */
	public void setDate(int p0, java.sql.Date p1, java.util.Calendar p2) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setDate(p0, p1, p2);
	}
	public void setDate(int p0, java.sql.Date p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setDate(p0, p1);
	}
	public void setDouble(int p0, double p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setDouble(p0, p1);
	}
	public void setEscapeProcessing(boolean p0) throws SQLException {
		stmt.setEscapeProcessing(p0);
	}
	public void setFetchDirection(int p0) throws SQLException {
		stmt.setFetchDirection(p0);
	}
	public void setFetchSize(int p0) throws SQLException {
		stmt.setFetchSize(p0);
	}
	public void setFloat(int p0, float p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setFloat(p0, p1);
	}
	public void setInt(int p0, int p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setInt(p0, p1);
	}
	public void setLong(int p0, long p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setLong(p0, p1);
	}
	public void setMaxFieldSize(int p0) throws SQLException {
		stmt.setMaxFieldSize(p0);
	}
	public void setMaxRows(int p0) throws SQLException {
		stmt.setMaxRows(p0);
	}
	public void setNCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setNCharacterStream(p0, p1, p2);
	}
	public void setNCharacterStream(int p0, java.io.Reader p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setNCharacterStream(p0, p1);
	}
	public void setNClob(int p0, java.io.Reader p1, long p2) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setNClob(p0, p1, p2);
	}
	public void setNClob(int p0, java.io.Reader p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setNClob(p0, p1);
	}
	public void setNClob(int p0, java.sql.NClob p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setNClob(p0, p1);
	}
	/**
	 * NString values are quoted and escaped the same way as setString values.
	 */
	public void setNString(int p0, String p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setNString(p0, p1);
	}
	/**
	 * Stores an explicit null, so the index prints as NULL just like an index never set; the SQL
	 * type and type name go only to the driver.
	 */
	public void setNull(int p0, int p1, String p2) throws SQLException {
		valores.put(Integer.valueOf(p0), null);
		stmt.setNull(p0, p1, p2);
	}
	public void setNull(int p0, int p1) throws SQLException {
		valores.put(Integer.valueOf(p0), null);
		stmt.setNull(p0, p1);
	}
	/**
	 * The target SQL type and scale are not recorded; quoting is chosen from the Java class of the
	 * object alone, so a String meant for a numeric column still prints quoted.
	 */
	public void setObject(int p0, Object p1, int p2, int p3) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setObject(p0, p1, p2, p3);
	}
	public void setObject(int p0, Object p1, int p2) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setObject(p0, p1, p2);
	}
	public void setObject(int p0, Object p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setObject(p0, p1);
	}
	public void setPoolable(boolean p0) throws SQLException {
		stmt.setPoolable(p0);
	}
	public void setQueryTimeout(int p0) throws SQLException {
		stmt.setQueryTimeout(p0);
	}
	public void setRef(int p0, java.sql.Ref p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setRef(p0, p1);
	}
	public void setRowId(int p0, java.sql.RowId p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setRowId(p0, p1);
	}
	public void setSQLXML(int p0, java.sql.SQLXML p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setSQLXML(p0, p1);
	}
	public void setShort(int p0, short p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setShort(p0, p1);
	}
	/**
	 * A later call on the same index overwrites this map entry, matching the inner statement,
	 * which keeps only the last value per index.
	 */
	public void setString(int p0, String p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setString(p0, p1);
	}
	public void setTime(int p0, java.sql.Time p1, java.util.Calendar p2) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setTime(p0, p1, p2);
	}
	public void setTime(int p0, java.sql.Time p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setTime(p0, p1);
	}
	public void setTimestamp(int p0, java.sql.Timestamp p1, java.util.Calendar p2) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setTimestamp(p0, p1, p2);
	}
	public void setTimestamp(int p0, java.sql.Timestamp p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setTimestamp(p0, p1);
	}
	public void setURL(int p0, java.net.URL p1) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setURL(p0, p1);
	}
	/**
	 * Like the other stream setters, this records the stream object, and getQueryString prints its
	 * toString in quotes.
	 */
	public void setUnicodeStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
		valores.put(Integer.valueOf(p0), p1);
		stmt.setUnicodeStream(p0, p1, p2);
	}
	/**
	 * Returns what the inner statement returns, so setters called on the unwrapped object bypass
	 * this wrapper and are not recorded.
	 */
	public <T> T unwrap(Class<T> p0) throws SQLException {
		return stmt.unwrap(p0);
	}
}
