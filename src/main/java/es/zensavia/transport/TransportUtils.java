/*
 * Static helpers for a transport layer: joining arrays into text, reading JDBC blobs into bytes,
 * converting timestamps, finding a throwable's root cause, extracting zip archives, listing and
 * picking files, and choosing a PKCS#11 signing object from a certificate's signature algorithm.
 * The static methods share no state; the only instance field is a DataSource set through a setter.
 * String constants come from m$h.g and a$g.f at run time, and a nested bootstrap method links call
 * sites to targets described by encoded character data.
 */
package es.zensavia.transport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;

import ru.centerinform.crypto.k;
import ru.centerinform.crypto.l;

import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;

public class TransportUtils {

	/**
	 * Held for subclasses; only setDataSource assigns it.
	 */
	protected DataSource dataSource;

    public final void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource; 
    }

	/**
	 * Builds a string from a leading piece, one piece per element with a separator piece before
	 * every element but the first, and a trailing piece, all taken from m$h.g; an empty array
	 * yields "".
	 */
	public static String joinIntegers(Integer[] array){
		String str = "";
		if(array.length > 0){
			StringBuilder sb = new StringBuilder(str);
			sb.append(m$h.g(""));
			for (int i = 0; i < array.length; i++) {
			    if(i != 0) {
			        sb.append(m$h.g(""));
			    }
			    sb.append(m$h.g(""));
			}
			sb.append(m$h.g(""));
			str = sb.toString();
		}
    	return str;
	}
	
	public static String joinIntegersCompact(Integer[] array){
		String str = "";
		if(array.length > 0){
			StringBuilder sb = new StringBuilder(str);
			sb.append(m$h.g(""));
			for (int i = 0; i < array.length; i++) {
			    if(i != 0) {
			        sb.append(m$h.g(""));
			    }
			    sb.append(m$h.g(""));
			}
			sb.append(m$h.g(""));
			str = sb.toString();
		}
    	return str;
	}
	
	public static String joinStrings(String[] array){
		String str = "";
		if(array.length > 0){
			StringBuilder sb = new StringBuilder(str);
			sb.append(m$h.g(""));
			for (int i = 0; i < array.length; i++) {
			    if(i != 0) {
			        sb.append(m$h.g(""));
			    }
			    sb.append(m$h.g(""));
			}
			sb.append(m$h.g(""));
			str = sb.toString();
		}
    	return str;
	}
		
	/**
	 * Returns null when the column holds SQL NULL; blobToBytes instead returns an empty array for
	 * a null blob. The blob is freed in the finally block, after the stream has been closed, so it
	 * is released even if reading fails.
	 */
	public static byte[] getBlobBytes(ResultSet rs, int colNumber) throws SQLException, IOException {
        byte[] bytes = null;
        
        Blob blob;
        if ((blob = rs.getBlob(colNumber)) != null) {
            try {
                try (InputStream is = blob.getBinaryStream()) {
                    bytes = IOUtils.toByteArray(is);
                }
            } finally {
                blob.free();
            }
        }
              
        return bytes;
    }

    public static byte[] blobToBytes(Blob blob) throws SQLException, IOException {
        byte[] bytes = new byte[0];
        
        if (blob != null) {
            try {
                try (InputStream is = blob.getBinaryStream()) {
                    bytes = IOUtils.toByteArray(is);
                }
            } finally {
                blob.free();
            }
        }
              
        return bytes;
    }

	/**
	 * The Date carries the timestamp's epoch milliseconds, so any precision finer than a
	 * millisecond is dropped.
	 */
	public static Date toDate(Timestamp timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp.getTime());
        return calendar.getTime();
    }
	
	/**
	 * Follows getCause links to the last throwable in the chain; a throwable with no cause is
	 * returned as is.
	 */
	public static Throwable rootCause(Throwable ex) {
			Throwable cause, root = ex;
			while ((cause = root.getCause()) != null) {
				root = cause;
			}
		if (root == null) {
			root = ex;
		}
		return root;
	}

	public static void unzip(File zipFile, File destFolder) throws IOException {
        try (FileInputStream fis = new FileInputStream(zipFile); ZipInputStream zis = new ZipInputStream(fis)) {
            for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()){
                String name = entry.getName();
                File newFile = new File(destFolder + File.separator + name);
                // Comparing canonical paths rejects entries such as "../x" that resolve outside
                // destFolder; appending the separator also rejects a sibling like "dest2" when
                // destFolder is "dest".
                if (!newFile.getCanonicalPath().startsWith(destFolder.getCanonicalPath() + File.separator)) {
                    throw new IOException("Entry is outside of the target dir: " + name);
                }
                // Parent folders are created for every entry, so entries may arrive in any order.
                new File(newFile.getParent()).mkdirs();
                if (!entry.isDirectory()) {
                    try (FileOutputStream fos = new FileOutputStream(newFile)) {
                        IOUtils.copy(zis, fos);
                    }
                }
                zis.closeEntry();
            }
            zis.close();
        }
    }

	/**
	 * Выбор реализации Crypto по алгоритму подписи сертификата и версии Java.
	 */
	public static k createCrypto(PKCS11 pkcs11, long p11Session,
			long pkey, X509Certificate cert, String javaVersion) {
		// A first matching algorithm name picks class m with the combined-mechanism constant,
		// unless javaVersion equals the m$h.g value, which picks class l with the plain mechanism;
		// a second name picks m with a numeric mechanism; any other name throws
		// IllegalStateException naming the algorithm.
		k crypto;
		String sigAlgName = cert.getSigAlgName();
		if (sigAlgName.equals(m$h.g(""))) {
			if (javaVersion == null || !javaVersion.equals(m$h.g(""))) {
				crypto = new ru.centerinform.crypto.m(pkcs11, p11Session, pkey, cert, PKCS11Constants.CKM_GOSTR3410_WITH_GOSTR3411);
			} else {
				crypto = new l(pkcs11, p11Session, pkey, cert, PKCS11Constants.CKM_GOSTR3410);
			}
		} else if (sigAlgName.equals(m$h.g(""))) {
			crypto = new ru.centerinform.crypto.m(pkcs11, p11Session, pkey, cert, 3560050696L);
		} else {
			throw new IllegalStateException(String.format(m$h.g(""), sigAlgName));
		}
		return crypto;
	}

	/**
	 * Files are sorted by path before filtering, so the output order is stable. Each matching
	 * absolute path is followed by the a$g.f text, so the result also ends with that text when
	 * anything matched.
	 */
	public static String joinFilePaths(Path dirFacturasXML) {
		StringBuilder paths = new StringBuilder();
		File dir = dirFacturasXML.toFile();
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			if (file.getName().endsWith(a$g.f(""))) {
				paths.append(file.getAbsolutePath()).append(a$g.f(""));
			}
		}
		return paths.toString();
	}

	/**
	 * Each entry is split, its first part must equal the a$g.f text, and its second part is tried
	 * as a path; the first one naming an existing regular file wins. Returns null for null or
	 * empty input or when nothing matches.
	 */
	public static String findFirstValidFile(String[] paths) {
		if (paths != null && paths.length != 0) {
			for (String url : paths) {
				String[] parts = url.split(a$g.f(""));
				if (parts[0].equals(a$g.f(""))) {
					File file = new File(parts[1]);
					if (file.exists() && file.isFile()) {
						return file.getAbsolutePath();
					}
				}
			}
		}
		return null;
	}

	private static final class Bootstrapper {

		private Bootstrapper() {
		}

		/**
		 * Связывает вызов с методом, класс, имя и дескриптор которого
		 * расшифровываются из переданных данных.
		 */
		public static CallSite bootstrap(MethodHandles.Lookup lookup, Object n, Object t, Object mt) throws Exception {
			try {
				MethodHandle mh;
				int[] key = new int[4];
				char[] c = (n instanceof String) ? ((String)n).toCharArray() : (char[])n;
				// Each of the four key words packs two characters of n, the second in the high 16
				// bits, so n needs at least eight characters.
				key[0] = (c[1]<<16) | c[0];
				key[1] = (c[3]<<16) | c[2];
				key[2] = (c[5]<<16) | c[4];
				key[3] = (c[7]<<16) | c[6];
				c = (mt instanceof String) ? ((String)mt).toCharArray() : (char[])mt;
				int v0 = 0;
				int v1 = 0;
				int v2 = 0;
				int v3 = 0;
				// mt is decoded in place in blocks of eight characters; before each block the four
				// state words are advanced through 48 mixing rounds, so each block depends on
				// every block before it.
				for (int j = 0; j < c.length; j++) {
					if (j%8==0) {
						for (int i = 0; i <= 47; i++ ) {
							v0 += (v1 +((v1<<6)^(v1>>8))+(key[i%4]+i));
							v1 += (v0 +((v0<<6)^(v0>>8))+(key[i%4]+i));
							v2 += (v3 +((v3<<6)^(v3>>8))+(key[i%4]+i));
							v3 += (v2 +((v2<<6)^(v2>>8))+(key[i%4]+i));
						}
					}
					switch (j%8) {
						case 0:
							c[j] ^= v1>>16;
							break;
						case 1:
							c[j] ^= v0;
							break;
						case 2:
							c[j] ^= v3>>16;
							break;
						case 3:
							c[j] ^= v2;
							break;
						case 4:
							c[j] ^= v1>>16;
							break;
						case 5:
							c[j] ^= v0;
							break;
						case 6:
							c[j] ^= v3>>16;
							break;
						case 7:
							c[j] ^= v2;
							break;
					}
				}
				// Decoded layout: c[0] selects the lookup kind, c[1] is the class-name length with
				// the name starting at index 2, the char after it holds the method-name length,
				// and the rest is the descriptor. For example, with c[1] = 3 the class name is
				// c[2..4], c[5] gives the method-name length and the name starts at c[6]. A c[0]
				// of 0xB8 uses findStatic, any other value findVirtual.
				switch(c[0]) {
					case 0xB8:
						mh = lookup.findStatic(Class.forName(new String(c, 2,c[1])), new String(c, c[1]+3,c[c[1]+2]), MethodType.fromMethodDescriptorString(new String(c, c[1]+c[c[1]+2]+3,c.length-(c[1]+c[c[1]+2]+3)), TransportUtils.class.getClassLoader()));
						break;
					default:
						mh = lookup.findVirtual(Class.forName(new String(c, 2,c[1])), new String(c, c[1]+3,c[c[1]+2]), MethodType.fromMethodDescriptorString(new String(c, c[1]+c[c[1]+2]+3,c.length-(c[1]+c[c[1]+2]+3)), TransportUtils.class.getClassLoader()));
				}
					// The handle is adapted to the call site's type t, and the site is constant,
					// so linking happens once per call site.
					return new ConstantCallSite(mh.asType((MethodType)t));
			} catch (Exception e) {
				// Any failure while decoding or looking up the target surfaces as
				// BootstrapMethodError, without the original exception attached.
				throw new BootstrapMethodError();
			}
		}
	}
}
