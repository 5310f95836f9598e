/*
 * Contract for a byte-level request/response link that can be opened, closed, reopened and queried
 * by name. The nested Repository yields either one explicitly configured instance or the
 * candidates to search through.
 */
package de.dordarix.comm.io;

import java.io.IOException;
import java.util.Optional;

public interface IoProvider
    extends AutoCloseable
{
    public boolean isOpen();
    public String getName();

    public void open() throws IOException;
    public void close() throws IOException;
    public void reopen() throws IOException;
    public byte[] sendRecv(final byte[] bytes) throws IOException;
    public byte[] sendRecv(
            final byte[] bytes, final int timeout, final int retries)
            throws IOException;

    public static interface Repository {
        public Optional<? extends IoProvider> getConcreteInstance();
        public Iterable<? extends IoProvider> getInstancesForSearchThrough();
    }
}
