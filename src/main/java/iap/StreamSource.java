/*
 * Describes a named, typed data source of known size that can open an InputStream.
 */
package iap;

import java.io.InputStream;

public interface StreamSource {

	String getName();
	
	long getSize();
	
	InputStream openStream();
	
	String getType();
}
