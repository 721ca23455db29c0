package com.tangosol.engarde;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * ApplicationReader provides all methods necessary to extract secure
 * applications and stack them on top of one another to facilitate verification.
 * Implementations of this interface should merge the previous application
 * onto themselves when the <code>extractApplication</code> method is called.
 * When there are no more secure applications, there should be no delta between
 * the new application and the current application.
 */
public interface ApplicationReader {
	/**
	 * Gets the InputStream of ApplicationEntry for access to its contents.
	 *
	 * @param entry ApplicationEntry to be extracted
	 * @return InputStream to contents of the given entry
	 * @throws IOException if there is a problem opening the stream
	 */
	public InputStream getInputStream(ApplicationEntry entry)
			throws IOException;

	/**
	 * Gets a new ApplicationReader from the InputStream provided in the parent
	 * or <code>null</code> if there are no further applications.  When a
	 * secure application reader is returned, its entries should be merged
	 * onto the new reader to allow multiple applications to be verified.
	 *
	 * @return an ApplicationReader or <code>null</code>
	 * @throws IOException if there is a problem reading in the next application
	 */
    public ApplicationReader extractApplication(String sPath) throws IOException;

	/**
	 * Gets the specified ApplicationEntry or null if it cannot be found.
	 *
	 * @return ApplicationEntry with the given name
	 */
	public ApplicationEntry getEntry(String sName);

	/**
	 * Gets an Enumeration of all the entries contained within the ApplicationReader.
	 *
	 * @return Enumeration of the contained ApplicationEntries
	 */
	public Enumeration entries();

	/**
	 * Close the reader and any underlying stream.
	 */
	public void close();
}
