package de.dordarix.comm.io;

import java.io.IOException;
import java.util.Optional;

/**
 * A IO provider is a generic interface for communication channels.
 * It provides low level send/receive operations.
 */
public interface IoProvider extends AutoCloseable {

    /**
     * Name identifying this channel to callers.
     */
    String getName();

    boolean isOpen();

    void open() throws IOException;

    /**
     * Narrows AutoCloseable.close() to throw only IOException.
     */
    void close() throws IOException;

    /**
     * Sends one request and blocks until the matching response has been read.
     */
    byte[] sendRecv(byte[] request) throws IOException;

    /**
     * Repository for find {@link IoProvider}'s.
     */
    interface Repository {

        /**
         * Get the one and only instance of {@link IoProvider}'s for could's unambiguously instantiate it.
         *
         * @return - {@link IoProvider}, or empty {@link Optional} when can't define it.
         * @see Optional#empty()
         */
        Optional<? extends IoProvider> getConcreteInstance();

        /**
         * Returns a list of providers of input/output in the form of an iterable, acceptable data to search satisfied instance.
         *
         * @return - {@link Iterable} that iterate the providers
         */
        Iterable<? extends IoProvider> getInstancesForSearchThrough();
    }
}
