package com.tangosol.net;

import java.net.InetSocketAddress;

/**
 * AddressProvider provides a sequence of InetSocketAddress objects to
 * attempt connections to, and is informed whether the most recently
 * provided address was accepted or rejected.
 */
public interface AddressProvider
        {
        /**
         * Fetch an address to use for a connection.
         * @return the address to which a connection attempt should be made, or null if there
         * are no more addresses to try.
         */
        public InetSocketAddress getNextAddress();

        /**
         * Inform the provider that the current address provided by getNextAddress() was
         * successfully used to make a connection.
         */
        public void accept();

        /**
         * Inform the provider that the current address provided by getNextAddress() could not
         * be used to make a connection.
         * @param e the Throwable that was generated as a result of the attempt to connect with
         * the current address
         *
         */
        public void reject(Throwable e);

        /**
         * Determine the equality of the provided Object.
         *
         * @param o  the Object against which to compare
         *
         * @return true iff the Objects are equal
         */
        public boolean equals(Object o);

        /**
         * Determine the hashcode for this object.
         *
         * @return an integer representing this object
         */
        public int hashCode();
        }
