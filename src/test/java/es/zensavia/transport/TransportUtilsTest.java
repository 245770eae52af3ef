/*
 * Tests TransportUtils' static helpers against real inputs. It checks that unzip extracts entries
 * into a target folder and refuses an entry whose path climbs out of it. It checks that BLOB
 * columns in an in-memory Derby database are read back as byte arrays, including the SQL NULL and
 * null-Blob cases. It also checks that a Timestamp converts to a Date with its milliseconds
 * intact, and that rootCause walks an exception chain to its end. The zip tests build their
 * archives in a JUnit temporary folder, so they leave no files behind.
 */
package es.zensavia.transport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransportUtilsTest {

	/**
	 * A fixed payload that goes into every zip entry and BLOB, so each test compares what it reads
	 * back against this one array.
	 */
	private static final byte[] BYTES = "transport".getBytes(StandardCharsets.UTF_8);

	@TempDir
	Path dir;

	/**
	 * Writes archive.zip holding one entry with the given name and BYTES as its content; a second
	 * call in the same test overwrites the same file.
	 */
	private File zipOf(String entryName) throws IOException {
		File zip = dir.resolve("archive.zip").toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry(entryName));
			out.write(BYTES);
			out.closeEntry();
		}
		return zip;
	}

	@Test
	void unzipExtractsEntriesUnderTheTargetFolder() throws IOException {
		File target = dir.resolve("out").toFile();
		// The out folder does not exist yet, so this test only passes if unzip creates it and the
		// sub folder named in the entry.
		TransportUtils.unzip(zipOf("sub/file.txt"), target);
		assertArrayEquals(BYTES, Files.readAllBytes(target.toPath().resolve("sub/file.txt")));
	}

	@Test
	void unzipRefusesAnEntryOutsideTheTargetFolder() throws IOException {
		File target = dir.resolve("out").toFile();
		// The entry ../x resolves to dir/x, which sits beside out rather than inside it.
		File zip = zipOf("../x");
		assertThrows(IOException.class, () -> TransportUtils.unzip(zip, target));
		// This confirms the entry is refused before any bytes are written, not after they have
		// been extracted.
		assertFalse(dir.resolve("x").toFile().exists());
	}

	@Test
	void blobsAreReadAsBytes() throws Exception {
		// memory:blobs names an in-memory Derby database, which create=true makes on first
		// connect, so nothing is written to disk.
		try (Connection conn = DriverManager.getConnection("jdbc:derby:memory:blobs;create=true");
				Statement stmt = conn.createStatement()) {
			stmt.execute("CREATE TABLE files (id INT, content BLOB)");
			try (PreparedStatement insert = conn.prepareStatement("INSERT INTO files VALUES (?, ?)")) {
				insert.setInt(1, 1);
				insert.setBytes(2, BYTES);
				insert.executeUpdate();
				insert.setInt(1, 2);
				// Row 2 holds SQL NULL, which getBlobBytes must return as null rather than as an
				// empty array.
				insert.setNull(2, Types.BLOB);
				insert.executeUpdate();
			}
			// ORDER BY id puts row 1 (the bytes) before row 2 (the NULL), which matches the order
			// of the two asserts below.
			try (ResultSet rs = stmt.executeQuery("SELECT content FROM files ORDER BY id")) {
				rs.next();
				assertArrayEquals(BYTES, TransportUtils.getBlobBytes(rs, 1));
				rs.next();
				assertNull(TransportUtils.getBlobBytes(rs, 1));
			}
			try (ResultSet rs = stmt.executeQuery("SELECT content FROM files WHERE id = 1")) {
				rs.next();
				// Reading the row through getBlob tests blobToBytes on a live Blob, apart from
				// getBlobBytes.
				assertArrayEquals(BYTES, TransportUtils.blobToBytes(rs.getBlob(1)));
			}
			// Here blobToBytes and getBlobBytes part ways on missing data: a null Blob gives an
			// empty array, not null.
			assertArrayEquals(new byte[0], TransportUtils.blobToBytes(null));
		}
	}

	@Test
	void toDateKeepsTheInstant() {
		// The value ends in 456 milliseconds, so the test also proves that toDate keeps sub-second
		// precision and not just whole seconds.
		Timestamp timestamp = new Timestamp(1_700_000_123_456L);
		assertEquals(timestamp.getTime(), TransportUtils.toDate(timestamp).getTime());
	}

	@Test
	void rootCauseIsTheInnermostCause() {
		IllegalStateException innermost = new IllegalStateException("innermost");
		// The chain is four deep: a RuntimeException wraps an IOException, which wraps an
		// IllegalArgumentException, which wraps innermost. rootCause must therefore follow
		// getCause until it finds no further cause.
		RuntimeException chain = new RuntimeException(new IOException(new IllegalArgumentException(innermost)));
		assertSame(innermost, TransportUtils.rootCause(chain));
		// An exception with no cause must be returned as its own root cause.
		RuntimeException alone = new RuntimeException("alone");
		assertSame(alone, TransportUtils.rootCause(alone));
	}
}
