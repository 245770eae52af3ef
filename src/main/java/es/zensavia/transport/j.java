/*
 * Sets up an embedded Derby database for a singleton j and hands its data source to seven step
 * objects. initialize builds the data source from databaseName and the attribute settings, opens
 * one connection to create missing tables from SQL resource scripts, then passes the data source
 * to each step through applyTo and marks the instance ready; shutdown acts only once ready is set.
 * callProcedure, queryCachedValue and computeDate each open their own connection from the same
 * data source, so they need initialize to have run first. Many calls go through private static
 * wrappers that, on first use, link a call site produced by the bootstrap method sr and keep it in
 * one cell of Linkage.cells, which later calls reuse.
 */
package es.zensavia.transport;

import es.zensavia.transport.util.b_2;

import gfj.grm.cc;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.derby.jdbc.EmbeddedDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one lazily created instance in the static field instance; with the constructor private,
 * getInstance is the only way to obtain one from outside.
 */
public class j {
	private static Logger logger = LoggerFactory.getLogger(j.class);
	
	/**
	 * Starts from the m$h.g value and is replaced by setDatabaseName. initialize reads it when
	 * naming the data source and shutdown reads it when building its command, so a change made
	 * after initialize affects only shutdown.
	 */
	private String databaseName = m$h.g("");
	/**
	 * Each step is created with the instance, and the getters below return these same objects. A
	 * step can be fetched before initialize but receives the data source only when initialize
	 * reaches its applyTo loop.
	 */
	private final r stepR = new r();
	private final g stepG = new g();
	private final p stepP = new p();
	private final i stepI = new i();
	private final m stepM = new m();
	private final c stepC = new c();
	private final h_2 stepH = new h_2();
	/**
	 * Fixed order of the steps; the loop at the end of initialize visits them in exactly this
	 * order.
	 */
	private final TransportUtils[] steps;
	{
		steps = new TransportUtils[] {stepR, stepG, stepP, stepI, stepM, stepC, stepH};
	}
	/**
	 * Set by getInstance and cleared by shutdown when the instance being shut down is this one, so
	 * a later getInstance builds a fresh object.
	 */
	private static j instance;
	
	/**
	 * Chooses which of two call-site chains builds the connection attributes in initialize; read
	 * nowhere else.
	 */
	private boolean primaryAttributes = true;
	
	/**
	 * Becomes true only at the end of a successful initialize and false again after a successful
	 * shutdown; while it is false, shutdown only logs.
	 */
	private boolean ready = false;
	/**
	 * Appended to the attribute seed before attributeSuffix in both branches of initialize.
	 */
	private String attributePrefix = m$h.g("");
	private String attributeSuffix = "";
	
	/**
	 * Created in initialize and null before that, so getConnection calls in the other methods fail
	 * until initialize has run.
	 */
	private EmbeddedDataSource dataSource;
	
	/**
	 * Holds the first string read by queryCachedValue; once non-null it is returned without
	 * touching the database, and nothing in this class resets it.
	 */
	private String cachedValue;
	
	
	private j() {
		super();
	}
	
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call
	 * until shutdown clears the field.
	 */
	public static j getInstance() {
		if (instance == null) {
		    instance = new j();
		}
		return instance;
	}
	
	/**
	 * Order matters: the data source must exist and carry its attributes before the first
	 * getConnection, and the steps get it only after the table check has closed its connection. If
	 * anything throws, ready stays false, so shutdown will not act on a half-initialized instance.
	 */
	public final void initialize() throws ReflectiveOperationException, SQLException {
		logger.info(a$g.f(""));
		// Resolves a Class through the classOf call site and passes it to callObject; the returned
		// Object is discarded, so this line matters only for its side effects, and a failure here
		// stops initialize before any data source exists.
		callObject(classOf(a$g.f("")));
		// Creating an embedded Derby datasource
		dataSource = new EmbeddedDataSource();
		logger.debug(a$g.f(""), this.databaseName);
		this.dataSource.setDatabaseName(this.databaseName);
		// The value given here decides whether Derby creates the database on the first connection
		// when it does not exist yet.
		this.dataSource.setCreateDatabase(a$g.f(""));
		// Both branches build the same shape: a StringBuilder seeded with a looked-up string, then
		// appendPrefix with attributePrefix, then appendSuffix with attributeSuffix on the
		// returned builder, then a conversion to String. They differ only in their Linkage cells
		// (3 to 5 versus 6 to 8), so each branch's call sites are linked independently.
		if (this.primaryAttributes) {
		    this.dataSource.setConnectionAttributes(stringOf(appendSuffix(appendPrefix(new StringBuilder(a$g.f("")), this.attributePrefix), this.attributeSuffix)));
		}
		else {
		    this.dataSource.setConnectionAttributes(stringOfAlt(appendSuffixAlt(appendPrefixAlt(new StringBuilder(a$g.f("")), this.attributePrefix), this.attributeSuffix)));
		}
		// Creating the database tables if they do not exist
		try {
			// One connection serves the whole table check and is closed in the finally block
			// below.
			Connection conn = this.dataSource.getConnection();
			Throwable e1 = null;
			try {
				DatabaseMetaData dbm = conn.getMetaData();
				// The first metadata lookup decides the path: if that table exists, each further
				// piece is checked and only the missing ones are scripted; if it does not, the
				// default script runs instead of the separate scripts.
				ResultSet tables = dbm.getTables(null, null, a$g.f(""), null);
				if (tables.next()) {
				    logger.debug(a$g.f(""));
				    // Each absent table is created by its own resource script, so a database
				    // lacking only one of them receives only that script.
				    tables = dbm.getTables(null, null, a$g.f(""), null);
				    if (!tables.next()) {
				    	executeScript(conn, a$g.f(""));
				    }
				    
				    tables = dbm.getTables(null, null, a$g.f(""), null);
				    if (!tables.next()) {
				    	executeScript(conn, a$g.f(""));
				    }
				    
				    Statement stmt = conn.createStatement();
				    // Unlike the metadata checks, this runs a query built by formatQuery from a
				    // pattern and one argument; an empty result triggers another script, while a
				    // row leads only to a debug log.
				    tables = stmt.executeQuery(formatQuery(a$g.f(""), new Object[] {a$g.f("")}));
				    if (!tables.next()) {
				    	executeScript(conn, a$g.f(""));
				    }
				    else {
				    	logger.debug(a$g.f(""));
				    }
				}
				else {
				    executeDefaultScript(conn);
				}
			}
			catch (Throwable e2) {
				// Records the failure so the finally block can attach a close error to it through
				// addSuppressed instead of losing the original exception.
				e1 = e2;
				throw e2;
			}
			finally {
				// On the success path a close error propagates; on the failure path it is attached
				// to e1, so the body's exception is the one that reaches the outer catch.
				if (conn != null) {
				    if (e1 != null) {
				        try {
				        	conn.close();
				        }
				        catch (Throwable e3) {
				        	addSuppressed(e1, e3);
				        }
				    }
				    else {
				        conn.close();
				    }
				}
			}
		}
		catch (Exception e) {
			// Any Exception from the check, including SQLException and IOException from the
			// scripts, ends initialize as a RuntimeException before the steps are touched, leaving
			// ready false.
			logger.debug(a$g.f(""));
			throw new RuntimeException(e);
		}
		// Every step receives the same data source through the applyTo call site, step first and
		// data source second.
		for (TransportUtils step : this.steps) {
		    applyTo(step, this.dataSource);
		}
		this.ready = true;
	}
	
	/**
	 * Returns the step built with the instance; the getters below work the same way for the other
	 * six steps.
	 */
	public final r getStepR() {
		return stepR;
	}

	
	public final g getStepG() {
		return stepG;
	}

	
	public final p getStepP() {
		return stepP;
	}

	
	public final i getStepI() {
		return stepI;
	}

	
	public final m getStepM() {
		return stepM;
	}

	
	public final c getStepC() {
		return stepC;
	}

	
	public final h_2 getStepH() {
		return stepH;
	}
	
	/**
	 * Builds a command with formatMessage from a pattern, databaseName and one more looked-up
	 * string, logs it and passes it to b_2.a. The instance field and ready are cleared only after
	 * b_2.a returns; if anything throws, the error is logged, ready stays true and instance is
	 * kept, so a second call tries again.
	 */
	public final void shutdown() {
		if (this.ready) {
			try {
				logger.info(m$h.g(""));
				String shutdown = formatMessage(m$h.g(""), new Object[] {this.databaseName, m$h.g("")});
				logger.debug(m$h.g(""), shutdown);
				b_2.a(shutdown);
				// Comparing with the static field means shutting down an object that is no longer
				// the current instance leaves the current one in place.
				if (this == instance) {
					instance = null;
				} 
				this.ready = false;
			}
			catch (Throwable e) {
				logger.error(m$h.g(""), e);
			}
		}
		else {
			logger.debug(m$h.g(""));
		}
	}
	
	/**
	 * Same steps as executeScript but with a fixed resource and its own cells 13 to 16: read the
	 * whole resource as UTF-8, close the stream, then run the statements on a Statement created
	 * before reading.
	 */
	private void executeDefaultScript(Connection conn) throws SQLException, IOException {
		logger.debug(a$g.f(""));
		Statement stmt = conn.createStatement();
		String script;
		// openResource wraps the class-relative stream in cc, and that wrapper is what gets read
		// and closed here.
		InputStream is = openResource(j.class, a$g.f(""));
		Throwable e1 = null;
		// A failure while reading closes the stream and rethrows the read error with any close
		// error attached as suppressed; the script is not run in that case.
		try {
			try {
				script = IOUtils.toString(is, StandardCharsets.UTF_8);
			}
			catch (Throwable e2) {
				e1 = e2;
				throw e2;
			}
		}
		catch (Throwable e2) {
			if (is != null) {
			    if (e1 != null) {
			        try {
			        	closeStream(is);
			        }
			        catch (Throwable e3) {
			        	addSuppressedA(e1, e3);
			        }
			    }
			    else {
			        closeStreamA(is);
			    }
			}
			throw e2;
		}
		// On the success path the stream is closed before any SQL runs, so a failing statement
		// cannot leave the resource open.
		if (is != null) {
		    closeStreamB(is);
		}
		runStatements(stmt, script);
		logger.debug(a$g.f(""));
	}
	
	/**
	 * Takes the resource path from the caller; initialize passes a different looked-up path for
	 * each missing piece. Reading and closing follow executeDefaultScript but go through cells 17
	 * to 20.
	 */
	private void executeScript(Connection conn, String resourcePath) throws SQLException, IOException {
		logger.debug(a$g.f(""));
		Statement stmt = conn.createStatement();
		String script;
		InputStream is = openResource(j.class, resourcePath);
		Throwable e1 = null;
		try {
			try {
				script = IOUtils.toString(is, StandardCharsets.UTF_8);
			}
			catch (Throwable e2) {
				e1 = e2;
				throw e2;
			}
		}
		catch (Throwable e2) {
			if (is != null) {
			    if (e1 != null) {
			        try {
			        	closeStreamC(is);
			        }
			        catch (Throwable e3) {
			        	addSuppressedB(e1, e3);
			        }
			    }
			    else {
			        closeStreamD(is);
			    }
			}
			throw e2;
		}
		if (is != null) {
		    closeStreamE(is);
		}
		// All statements of the script share this one Statement and run in file order on the
		// caller's connection.
		runStatements(stmt, script);
		logger.debug(a$g.f(""));
	}
	
	/**
	 * StringUtils.split treats every character of the separator string as a delimiter and drops
	 * empty pieces, so with a delimiter S the text xSSy yields only x and y. Each piece is passed
	 * through trimmed, logged, and executed unless the result is blank, so stretches of whitespace
	 * between delimiters are skipped.
	 */
	private static void runStatements(Statement stmt, String script) throws SQLException {
		for (String statement : StringUtils.split(script, m$h.g(""))) {
		    statement = trimmed(statement);
		    logger.debug(statement);
		    if (!StringUtils.isBlank(statement)) {
		    	stmt.execute(statement);
		    }
		}
	}
	
	
	/**
	 * Only initialize and shutdown read the name, so it must be set before initialize to name the
	 * data source.
	 */
	public final void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	
	/**
	 * Runs one call with three parameters: a looked-up string, procedureName and the short value
	 * 1. The statement is closed before the connection, and a close error after a failure is
	 * attached to that failure. Only SQLException is caught: it is logged with a message built
	 * around procedureName and rethrown as RuntimeException.
	 */
	public final void callProcedure(String procedureName) {
		logger.debug(a$g.f(""), procedureName);
		String callCmd = a$g.f("");
		try {
			// Every call opens and closes its own connection from the data source that initialize
			// created.
			Connection conn = dataSource.getConnection();
			Throwable e1 = null;
			try {
				CallableStatement callSt = conn.prepareCall(callCmd);
				Throwable e2 = null;
				try {
					// JDBC parameter indexes start at 1; slots 1 and 2 take strings and slot 3
					// takes the short.
					callSt.setString(1, a$g.f(""));
					callSt.setString(2, procedureName);
					callSt.setShort(3, (short) 1);
					callSt.execute();
				}
				catch (Throwable e3) {
					e2 = e3;
					throw e3;
				}
				finally {
					if (callSt != null) {
					    if (e2 != null) {
					        try {
					        	callSt.close();
					        }
					        catch (Throwable e4) {
					        	addSuppressedC(e2, e4);
					        }
					    }
					    else {
					        callSt.close();
					    }
					}
				}
			}
			catch (Throwable e5) {
				e1 = e5;
				throw e5;
			}
			finally {
				if (conn != null) {
				    if (e1 != null) {
				        try {
				        	conn.close();
				        }
				        catch (Throwable e6) {
				        	addSuppressedD(e1, e6);
				        }
				    }
				    else {
				        conn.close();
				    }
				}
			}
		}
		catch (SQLException e) {
			// The log text is a seeded builder with procedureName appended and then another
			// looked-up string, through cells 26, 25 and 24 in that order.
			logger.error(stringOfB(appendText(appendInput(new StringBuilder(a$g.f("")), procedureName), a$g.f(""))), e);
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * Read only by initialize, so it has an effect only when set before initialize runs.
	 */
	public final void setPrimaryAttributes(boolean primaryAttributes) {
		this.primaryAttributes = primaryAttributes;
	}

	
	/**
	 * Like setPrimaryAttributes, this matters only before initialize, where the suffix is appended
	 * after attributePrefix.
	 */
	public final void setAttributeSuffix(String attributeSuffix) {
		this.attributeSuffix = attributeSuffix;
	}
	
	/**
	 * Returns the first column of the first row of a fixed query and caches it in cachedValue. An
	 * empty result returns null and leaves the cache empty, so the next call queries again.
	 * Returning from the innermost try still runs all three finally blocks, closing the ResultSet,
	 * statement and connection in that order.
	 */
	private String queryCachedValue() {
		logger.debug(m$h.g(""));
		if (this.cachedValue != null) {
			return this.cachedValue;
		}
		else {
			String query = m$h.g("");
			logger.trace(query);
			try {
				Connection conn = dataSource.getConnection();
				Throwable e1 = null;
				try {
					PreparedStatement qstmt = conn.prepareStatement(query);
					Throwable e2 = null;
					try {
						ResultSet rs = qstmt.executeQuery();
						Throwable e3 = null;
						try {
							// Only the first row is read; any further rows are ignored.
							if (rs.next()) {
							    this.cachedValue = rs.getString(1);
							    return this.cachedValue;
							}
						}
						catch (Throwable e4) {
							e3 = e4;
							throw e4;
						}
						finally {
							if (rs != null) {
							    if (e3 != null) {
							        try {
							        	rs.close();
							        }
							        catch (Throwable e5) {
							        	addSuppressedE(e3, e5);
							        }
							    }
							    else {
							        rs.close();
							    }
							}
						}
					}
					catch (Throwable e6) {
						e2 = e6;
						throw e6;
					}
					finally {
						if (qstmt != null) {
						    if (e2 != null) {
						        try {
						        	qstmt.close();
						        }
						        catch (Throwable e7) {
						        	addSuppressedF(e2, e7);
						        }
						    }
						    else {
						        qstmt.close();
						    }
						}
					}
				}
				catch (Throwable e8) {
					e1 = e8;
					throw e8;
				}
				finally {
					if (conn != null) {
					    if (e1 != null) {
					        try {
					        	conn.close();
					        }
					        catch (Throwable e9) {
					        	addSuppressedG(e1, e9);
					        }
					    }
					    else {
					        conn.close();
					    }
					}
				}
			}
			catch (SQLException e) {
				// An SQLException from opening, querying or closing is logged and rethrown
				// unchecked, so callers such as computeDate see a RuntimeException.
				logger.error(m$h.g(""), e);
				throw new RuntimeException(e);
			}
			// Reached only when the query returned no row.
			return null;
		}
	}
	
	
	/**
	 * Reads the stored string through queryCachedValue, parses it with a SimpleDateFormat built
	 * from a looked-up pattern, adds the int from zoneOffset to the parsed milliseconds and
	 * formats the result. zoneOffset is given the time zone from defaultZone and the value
	 * timeMillis returns for a Date created at call time.
	 */
	public final String computeDate() throws ParseException {
		TimeZone tz = defaultZone();
		int offset = zoneOffset(tz, timeMillis(new Date()));
		String cachedDate = queryCachedValue();
		// A new SimpleDateFormat is built on each call, and the same object is handed to parseDate
		// and formatDate, so the output uses the pattern that parsed the input.
		SimpleDateFormat sdf = new SimpleDateFormat(m$h.g(""));
		Date date = parseDate(sdf, cachedDate);
		// For example, if dateTime gives 1,000,000 and the offset is 3,600,000, the new Date holds
		// 4,600,000 ms; the int offset widens to long before the addition.
		Date validDate = new Date(dateTime(date) + offset);
		return formatDate(sdf, validDate);
	}

	
	/**
	 * Gets a stream from openStream for loaderClass and resourcePath and wraps it in cc; the
	 * script readers close the returned wrapper, not the inner stream.
	 */
	static InputStream openResource(Class loaderClass, String resourcePath) {
		InputStream resourceStream;
		resourceStream = new cc(openStream(loaderClass, resourcePath));
		return resourceStream;
	}
	
	
	// Call site bootstrap: decodes the owner class, member name and descriptor from the data string
	private static Object sr(Object lookup, Object keyData, Object type, Object data) {
		// attempt becomes 2 before any work, so the body runs once: success returns a
		// ConstantCallSite, while any Exception jumps to continue, fails the loop test and ends in
		// a BootstrapMethodError with no cause. lookup, type and data arrive as Object and are
		// cast where they are used.
		int attempt = 0;
		while (attempt == 0) {
			MethodHandle target;
			try {
				attempt = 2;
				// The four 32-bit state words start at zero on every call and carry over from one
				// 8-char block to the next, so the value XORed into a char depends on its position
				// in the whole array, not only within its block.
				int state0 = 0;
				int state1 = 0;
				int state2 = 0;
				int state3 = 0;
				int[] key = new int[4];
				int keyTry = 0;
				char[] keyChars;
				// Accepts the key either as a char array or as a string
				while (true) {
					// The first pass casts to char[]; a ClassCastException leaves keyTry at 2, so
					// the continue takes the String branch.
					if (keyTry != 0) {
						keyChars = ((String) keyData).toCharArray();
						break;
					}
					try {
						keyTry = 2;
						keyChars = (char[]) keyData;
					}
					catch (Exception e) {
						continue;
					}
					break;
				}
				// Each key word packs two chars, the first in the low 16 bits and the second in
				// the high 16; chars 0x0041 and 0x0042 give 0x00420041. Fewer than 8 chars throws
				// ArrayIndexOutOfBoundsException, which ends in BootstrapMethodError.
				key[0] = keyChars[0] | keyChars[1] << 16;
				key[1] = keyChars[2] | keyChars[3] << 16;
				key[2] = keyChars[4] | keyChars[5] << 16;
				key[3] = keyChars[6] | keyChars[7] << 16;
				int dataTry = 0;
				char[] chars;
				// Same char[]-then-String fallback for data; a char[] argument is changed in place
				// by the loop below, while a String yields a fresh copy from toCharArray.
				while (true) {
					if (dataTry != 0) {
						chars = ((String) data).toCharArray();
						break;
					}
					try {
						dataTry += 2;
						chars = (char[]) data;
					}
					catch (Exception e) {
						continue;
					}
					break;
				}
				int len = chars.length;
				for (int index = 0; index < len; index++) {
					// At the start of each 8-char block, 48 rounds stir the four words with the
					// key, cycling through key words 0 to 3 and adding the round number; int
					// overflow wraps as Java arithmetic defines.
					if (index % 8 == 0) {
						for (int round = 0; round <= 47; round++) {
							state1 += state0 + (state0 << 6 ^ state0 >> 8) + (key[round % 4] + round);
							state0 += state1 + (state1 << 6 ^ state1 >> 8) + (key[round % 4] + round);
							state3 += state2 + (state2 << 6 ^ state2 >> 8) + (key[round % 4] + round);
							state2 += state3 + (state3 << 6 ^ state3 >> 8) + (key[round % 4] + round);
						}
					}
					// Positions 0 and 4 of a block take the high 16 bits of state0, 1 and 5 the
					// low 16 of state1, 2 and 6 the high 16 of state2, and 3 and 7 the low 16 of
					// state3; applying the same XOR twice restores a char.
					switch (index % 8) {
					case 0:
						chars[index] ^= (char) (state0 >> 16);
						break;

					case 1:
						chars[index] ^= (char) (state1);
						break;

					case 2:
						chars[index] ^= (char) (state2 >> 16);
						break;

					case 3:
						chars[index] ^= (char) (state3);
						break;

					case 4:
						chars[index] ^= (char) (state0 >> 16);
						break;

					case 5:
						chars[index] ^= (char) (state1);
						break;

					case 6:
						chars[index] ^= (char) (state2 >> 16);
						break;

					case 7:
						chars[index] ^= (char) (state3);
						break;

					default:
						break;
					}
				}
				// chars[1] holds the class-name length and the name starts at index 2. With
				// chars[1] = 5, the class name is chars 2 to 6, the member-name length sits at
				// index 7, the member name starts at 8, and the descriptor takes the rest of the
				// array.
				Class<?> cls = Class.forName(new String(chars, 2, chars[1]));
				MethodHandle handle;
				// 0xB8 (invokestatic) selects a static target, anything else a virtual one
				switch (chars[0]) {
				case '\u00b8': {
					handle = ((MethodHandles.Lookup) lookup).findStatic(cls, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
					        MethodType.fromMethodDescriptorString(
					                new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
					                j.class.getClassLoader()));
					break;
				}
				// findVirtual adds the receiver as the leading parameter, so a virtual target's
				// handle type starts with cls before asType adapts it.
				default: {
					handle = ((MethodHandles.Lookup) lookup).findVirtual(cls, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
					        MethodType.fromMethodDescriptorString(
					                new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
					                j.class.getClassLoader()));
					break;
				}
				}
				// asType adapts the found handle to the call site's type, such as the Object
				// parameters the wrappers use; a mismatch that cannot be converted throws and ends
				// in BootstrapMethodError.
				target = handle.asType((MethodType) type);
			}
			catch (Exception e) {
				continue;
			}
			// A ConstantCallSite fixes its target, so a linked site never changes afterwards.
			return new ConstantCallSite(target);
		}
		throw new BootstrapMethodError();
	}
	
	
	/**
	 * Every wrapper below follows this shape with its own cell index: read the cell; if it is
	 * empty, link a call site from bootstrapHandle, this class's lookup, a name, the wrapper's
	 * MethodType and a data string, and store either the site or the LinkageError. Then call the
	 * site's target with invokeExact, whose static types must match that MethodType exactly, and
	 * rethrow anything it throws through Linkage.pass.
	 */
	private static Object callObject(Object argument) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				// If two threads link at once, keep stores whichever result arrives first and both
				// callers go on with that one.
				linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToObject(), ""), null);
			}
			catch (LinkageError error) {
				// A failed link is stored too, so later calls rethrow the same error from get
				// instead of trying to link again.
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			// The cast fixes invokeExact's expected return type to Object, matching
			// objectToObject.
			return (Object) ((CallSite) linked.get()).getTarget().invokeExact(argument);
		}
		catch (Throwable thrown) {
			// pass rethrows checked exceptions from the target without wrapping them; the throw
			// keyword here only satisfies the compiler, because pass itself never returns.
			throw Linkage.pass(thrown);
		}
	}
	
	
	/**
	 * Cell 1 holds the MethodHandle of a static method of j with bootstrapType's four-Object shape
	 * rather than a call site, and every other wrapper feeds it to Linkage.link. A
	 * ReflectiveOperationException from findStatic becomes a matching LinkageError through
	 * Linkage.failure and is stored like any other link failure.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(j.class, "", bootstrapType()), null);
			}
			catch (ReflectiveOperationException failure) {
				linked = Linkage.keep(1, null, Linkage.failure(failure));
			}
			catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}
	
	
	/**
	 * Four Object parameters returning Object, the same shape as sr's declared signature;
	 * findStatic needs this exact type to find the method.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] args = new Class<?>[] {Object.class, Object.class, Object.class, Object.class};
		return MethodType.methodType(Object.class, args);
	}
	
	
	/**
	 * Each of these type helpers gives the exact type of one wrapper's call; link compares the
	 * site's target type with it, so a helper and its wrapper's invokeExact must agree.
	 */
	private static MethodType objectToObject() {
		Class<?>[] args = new Class<?>[] {Object.class};
		return MethodType.methodType(Object.class, args);
	}
	
	
	/**
	 * Cell 2; the (Class) cast makes the exact return type Class, matching objectToClass.
	 */
	private static Class classOf(Object argument) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToClass(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (Class) ((CallSite) linked.get()).getTarget().invokeExact(argument);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	private static MethodType objectToClass() {
		Class<?>[] args = new Class<?>[] {Object.class};
		return MethodType.methodType(Class.class, args);
	}
	
	
	/**
	 * Cell 3, used only by the primary branch of initialize; stringOfAlt (cell 6) and stringOfB
	 * (cell 24) have the same type but separate cells, so each can link a different target.
	 */
	private static String stringOf(Object argument) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToString(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(argument);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	private static MethodType objectToString() {
		Class<?>[] args = new Class<?>[] {Object.class};
		return MethodType.methodType(String.class, args);
	}
	
	
	/**
	 * Cell 4; receives the builder returned by appendPrefix together with attributeSuffix and
	 * returns a StringBuilder.
	 */
	private static StringBuilder appendSuffix(Object first, Object second) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBuilder(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	private static MethodType twoObjectsToBuilder() {
		Class<?>[] args = new Class<?>[] {Object.class, Object.class};
		return MethodType.methodType(StringBuilder.class, args);
	}
	
	
	/**
	 * Cell 5; the first append in the primary attribute chain, taking the seeded builder and
	 * attributePrefix.
	 */
	private static StringBuilder appendPrefix(Object first, Object second) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBuilder(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	/**
	 * Cells 6, 7 and 8 serve the other attribute branch, in the same roles as cells 3, 4 and 5.
	 */
	private static String stringOfAlt(Object argument) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToString(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(argument);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	private static StringBuilder appendSuffixAlt(Object first, Object second) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBuilder(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	private static StringBuilder appendPrefixAlt(Object first, Object second) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBuilder(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	/**
	 * Cell 9; the varargs array is passed as a single Object[] argument, matching the Object[]
	 * slot of objectAndObjectsToString, so the target receives the array itself rather than spread
	 * values.
	 */
	private static String formatQuery(Object format, Object ... arguments) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectAndObjectsToString(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(format, arguments);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	private static MethodType objectAndObjectsToString() {
		Class<?>[] args = new Class<?>[] {Object.class, Object[].class};
		return MethodType.methodType(String.class, args);
	}
	
	
	/**
	 * Cell 10, called from initialize's connection cleanup with the body's throwable first and the
	 * close failure second.
	 */
	private static void addSuppressed(Object first, Object second) {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoid(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(10, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(first, second);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	private static MethodType twoObjectsToVoid() {
		Class<?>[] args = new Class<?>[] {Object.class, Object.class};
		return MethodType.methodType(void.class, args);
	}
	
	
	/**
	 * Cell 11, called once per step with the step first and the data source second.
	 */
	private static void applyTo(Object first, Object second) {
		Linkage linked = Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoid(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(11, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(first, second);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	/**
	 * Cell 12, used by shutdown; it has the same type as formatQuery but its own cell.
	 */
	private static String formatMessage(Object format, Object ... arguments) {
		Linkage linked = Linkage.cells.get(12);
		if (linked == null) {
			try {
				linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectAndObjectsToString(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(12, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(format, arguments);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	/**
	 * Cells 13 to 20 serve the two script readers: 13 to 16 belong to executeDefaultScript and 17
	 * to 20 to executeScript, each set covering the close on failure, the suppress call and the
	 * close on success.
	 */
	private static void closeStream(Object argument) {
		Linkage linked = Linkage.cells.get(13);
		if (linked == null) {
			try {
				linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(13, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(argument);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	private static MethodType objectToVoid() {
		Class<?>[] args = new Class<?>[] {Object.class};
		return MethodType.methodType(void.class, args);
	}
	
	
	private static void addSuppressedA(Object first, Object second) {
		Linkage linked = Linkage.cells.get(14);
		if (linked == null) {
			try {
				linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoid(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(14, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(first, second);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	private static void closeStreamA(Object argument) {
		Linkage linked = Linkage.cells.get(15);
		if (linked == null) {
			try {
				linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(15, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(argument);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	private static void closeStreamB(Object argument) {
		Linkage linked = Linkage.cells.get(16);
		if (linked == null) {
			try {
				linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(16, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(argument);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	private static void closeStreamC(Object argument) {
		Linkage linked = Linkage.cells.get(17);
		if (linked == null) {
			try {
				linked = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(17, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(argument);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	private static void addSuppressedB(Object first, Object second) {
		Linkage linked = Linkage.cells.get(18);
		if (linked == null) {
			try {
				linked = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoid(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(18, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(first, second);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	private static void closeStreamD(Object argument) {
		Linkage linked = Linkage.cells.get(19);
		if (linked == null) {
			try {
				linked = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(19, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(argument);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	private static void closeStreamE(Object argument) {
		Linkage linked = Linkage.cells.get(20);
		if (linked == null) {
			try {
				linked = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoid(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(20, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(argument);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	/**
	 * Cell 21, applied to each piece in runStatements; its String result is what isBlank checks
	 * and what gets executed.
	 */
	private static String trimmed(Object argument) {
		Linkage linked = Linkage.cells.get(21);
		if (linked == null) {
			try {
				linked = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToString(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(21, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(argument);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	/**
	 * Cells 22 and 23 serve callProcedure's cleanup, 22 for the statement and 23 for the
	 * connection.
	 */
	private static void addSuppressedC(Object first, Object second) {
		Linkage linked = Linkage.cells.get(22);
		if (linked == null) {
			try {
				linked = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoid(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(22, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(first, second);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	private static void addSuppressedD(Object first, Object second) {
		Linkage linked = Linkage.cells.get(23);
		if (linked == null) {
			try {
				linked = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoid(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(23, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(first, second);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	/**
	 * Cell 24 turns callProcedure's error builder into the logged String.
	 */
	private static String stringOfB(Object argument) {
		Linkage linked = Linkage.cells.get(24);
		if (linked == null) {
			try {
				linked = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToString(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(24, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(argument);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	private static StringBuilder appendText(Object first, Object second) {
		Linkage linked = Linkage.cells.get(25);
		if (linked == null) {
			try {
				linked = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBuilder(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(25, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	private static StringBuilder appendInput(Object first, Object second) {
		Linkage linked = Linkage.cells.get(26);
		if (linked == null) {
			try {
				linked = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBuilder(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(26, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	/**
	 * Cells 27, 28 and 29 serve queryCachedValue's cleanup for the ResultSet, statement and
	 * connection.
	 */
	private static void addSuppressedE(Object first, Object second) {
		Linkage linked = Linkage.cells.get(27);
		if (linked == null) {
			try {
				linked = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoid(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(27, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(first, second);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	private static void addSuppressedF(Object first, Object second) {
		Linkage linked = Linkage.cells.get(28);
		if (linked == null) {
			try {
				linked = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoid(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(28, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(first, second);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	private static void addSuppressedG(Object first, Object second) {
		Linkage linked = Linkage.cells.get(29);
		if (linked == null) {
			try {
				linked = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToVoid(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(29, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(first, second);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	/**
	 * Cell 30; the long stays primitive in objectLongToInt, so invokeExact must see a long rather
	 * than a boxed Long, and the (int) cast gives the primitive return type.
	 */
	private static int zoneOffset(Object first, long second) {
		Linkage linked = Linkage.cells.get(30);
		if (linked == null) {
			try {
				linked = Linkage.keep(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectLongToInt(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(30, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	private static MethodType objectLongToInt() {
		Class<?>[] args = new Class<?>[] {Object.class, long.class};
		return MethodType.methodType(int.class, args);
	}
	
	
	/**
	 * Cell 31, the only wrapper with no arguments; the empty invokeExact call matches
	 * noArgsToTimeZone.
	 */
	private static TimeZone defaultZone() {
		Linkage linked = Linkage.cells.get(31);
		if (linked == null) {
			try {
				linked = Linkage.keep(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgsToTimeZone(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(31, null, error);
			}
		}
		try {
			return (TimeZone) ((CallSite) linked.get()).getTarget().invokeExact();
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	private static MethodType noArgsToTimeZone() {
		Class<?>[] args = new Class<?>[] {};
		return MethodType.methodType(TimeZone.class, args);
	}
	
	
	/**
	 * Cell 32; timeMillis and dateTime (cell 35) share objectToLong but keep separate cells.
	 */
	private static long timeMillis(Object argument) {
		Linkage linked = Linkage.cells.get(32);
		if (linked == null) {
			try {
				linked = Linkage.keep(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToLong(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(32, null, error);
			}
		}
		try {
			return (long) ((CallSite) linked.get()).getTarget().invokeExact(argument);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	private static MethodType objectToLong() {
		Class<?>[] args = new Class<?>[] {Object.class};
		return MethodType.methodType(long.class, args);
	}
	
	
	/**
	 * Cell 33; computeDate passes the SimpleDateFormat first and the stored string second.
	 */
	private static Date parseDate(Object first, Object second) {
		Linkage linked = Linkage.cells.get(33);
		if (linked == null) {
			try {
				linked = Linkage.keep(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToDate(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(33, null, error);
			}
		}
		try {
			return (Date) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	private static MethodType twoObjectsToDate() {
		Class<?>[] args = new Class<?>[] {Object.class, Object.class};
		return MethodType.methodType(Date.class, args);
	}
	
	
	/**
	 * Cell 34; takes the same SimpleDateFormat first and the adjusted Date second.
	 */
	private static String formatDate(Object first, Object second) {
		Linkage linked = Linkage.cells.get(34);
		if (linked == null) {
			try {
				linked = Linkage.keep(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToString(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(34, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	private static MethodType twoObjectsToString() {
		Class<?>[] args = new Class<?>[] {Object.class, Object.class};
		return MethodType.methodType(String.class, args);
	}
	
	
	private static long dateTime(Object argument) {
		Linkage linked = Linkage.cells.get(35);
		if (linked == null) {
			try {
				linked = Linkage.keep(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToLong(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(35, null, error);
			}
		}
		try {
			return (long) ((CallSite) linked.get()).getTarget().invokeExact(argument);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	/**
	 * Cell 36, the highest index in use, which is why cells has 37 slots.
	 */
	private static InputStream openStream(Object first, Object second) {
		Linkage linked = Linkage.cells.get(36);
		if (linked == null) {
			try {
				linked = Linkage.keep(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToStream(), ""), null);
			}
			catch (LinkageError error) {
				linked = Linkage.keep(36, null, error);
			}
		}
		try {
			return (InputStream) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	
	private static MethodType twoObjectsToStream() {
		Class<?>[] args = new Class<?>[] {Object.class, Object.class};
		return MethodType.methodType(InputStream.class, args);
	}

	
	// Lazily linked call sites, one cell per site; a linkage failure is kept and rethrown on each use
	private static final class Linkage {
		/**
		 * Each index belongs to exactly one wrapper, with 0 through 36 in use; a new wrapper needs
		 * an unused index and a longer array, since get on index 37 would throw
		 * IndexOutOfBoundsException.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(37);
		/**
		 * Holds a CallSite for most cells and a MethodHandle for cell 1; the callers here leave it
		 * null whenever error is set.
		 */
		final Object value;
		final LinkageError error;
		
		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}
		
		/**
		 * compareAndSet fills only an empty cell, so the first stored result wins, and the caller
		 * gets back what is in the cell, which may be another thread's result rather than the one
		 * it passed.
		 */
		static Linkage keep(int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new Linkage(value, error));
			return cells.get(index);
		}
		
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}
		
		/**
		 * Invokes the bootstrap with lookup, name, type and data, then checks that the result is a
		 * CallSite whose target type equals arguments[2], the type passed by the wrapper. Errors
		 * pass through unchanged, so a BootstrapMethodError from sr reaches the wrapper's
		 * LinkageError catch; other throwables, including the ClassCastException and
		 * WrongMethodTypeException thrown here, are wrapped in BootstrapMethodError.
		 */
		static Object link(MethodHandle bootstrap, Object... arguments) {
			try {
				Object result = bootstrap.invokeWithArguments(arguments);
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return result;
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}
		
		/**
		 * Accepts only a bootstrap that takes at least two parameters with a Lookup first. It
		 * calls the bootstrap and passes the result through an identity handle for the class in
		 * arguments[2], which casts or converts the value to that type before returning it.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
				        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2])
				        .invoke(bootstrap.invokeWithArguments(arguments));
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}
		
		/**
		 * Returns a LinkageError cause as it is; otherwise picks IllegalAccessError,
		 * NoSuchMethodError or NoSuchFieldError by the exception's class, with
		 * IncompatibleClassChangeError as the fallback, copying the message. The three checks test
		 * unrelated classes, so at most one replaces the fallback.
		 */
		static LinkageError failure(ReflectiveOperationException cause) {
			if (cause.getCause() instanceof LinkageError) {
				return (LinkageError) cause.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
			if (cause instanceof IllegalAccessException) {
				error = new IllegalAccessError(cause.getMessage());
			}
			if (cause instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(cause.getMessage());
			}
			if (cause instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(cause.getMessage());
			}
			// Chains the underlying cause when there is one, otherwise the reflective exception
			// itself, so the stack trace keeps the origin of the failure.
			error.initCause(cause.getCause() == null ? cause : cause.getCause());
			return error;
		}
		
		/**
		 * The cast to T is unchecked and erased, so any Throwable, checked or not, is thrown as it
		 * is without being declared; callers write throw pass(t) because the RuntimeException
		 * return type lets the compiler see that branch end.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
			throw (T) throwable;
		}
	}
}
