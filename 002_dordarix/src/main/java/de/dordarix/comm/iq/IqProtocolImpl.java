/*
 * Connects to a master device through an IoProvider repository and exchanges framed, checksummed
 * commands with it. connect opens either the repository's concrete provider or the first searched
 * provider the predicate accepts, then sends the IQPDCT handshake. A non-null provider is what
 * counts as connected. sendRecvCommand frames each request, picks the sendRecv variant by
 * isProviderOperated and checks the reply checksum; an I/O failure on an operated connection
 * triggers reconnect. Methods that change the connection or send are synchronized, while
 * isConnected and getPortName read the volatile field directly.
 */
package de.dordarix.comm.iq;

import de.dordarix.comm.io.IoProvider;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

public class IqProtocolImpl implements IqProtocol {
	private final IoProvider.Repository repository;
	private volatile IoProvider provider = null;
	private volatile boolean isProviderOperated = false; // Set once a connection is fully established.
	
	public IqProtocolImpl(IoProvider.Repository repository) {
		this.repository = Objects.requireNonNull(repository);
	}
	
	@Override
	public boolean isConnected() {
		return Objects.nonNull(this.provider);
	}
	
	@Override
	public Optional<String> getPortName() {
		return Optional.ofNullable(this.provider).map(IoProvider::getName);
	}
	
	@Override
	public synchronized void connect() throws IOException {
		this.connect(ConnectionPredicate.getDefault());
	}
	
	@Override
	public synchronized void connect(ConnectionPredicate predicate) throws IOException {
		this.isProviderOperated = false;
		if(this.isConnected()) { // There is already one of this device. Therefore, skip any logic.
			this.handshake(Client.IQPDCT);
			this.isProviderOperated = true;
			return;
		}
		
		if(this.repository.getConcreteInstance().isPresent()) {
			IoProvider provider = this.repository.getConcreteInstance().get();
			try {
				provider.open();
				// The provider must be set before the check, because the predicate talks through
				// this instance and sendRecvCommand refuses to run while provider is null.
				this.provider = provider;
				if(!predicate.check(this)) { // We might want to check the target device state.
					this.provider = null;
					provider.close();
					throw new IOException("i18n|comm.iq.correspond");
				}
				this.handshake(Client.IQPDCT);
				this.isProviderOperated = true;
				return;
			}catch(IOException ioe) { // Remove and handle as unfinished connection to start over.
				this.provider = null;
				provider.close();
				throw new IOException("i18n|comm.iq.connect", ioe);
			}
		//	Check foreach IoProvider, open, set and copy; on fail, try on.
		}else for(var provider : this.repository.getInstancesForSearchThrough()) {
			try {
				provider.open();
				this.provider = provider;
				if(!predicate.check(this)) {
					this.provider = null;
					provider.close();
					continue;
				}else {
					this.handshake(Client.IQPDCT);
					this.isProviderOperated = true;
					return;
				}
			}catch(IOException ioe) { // Remove and handle as unfinished connection to start over.
				this.provider = null;
				provider.close();
			}
		}
		throw new IOException("i18n|comm.iq.notfound");
	}
	
	@Override
	public synchronized void disconnect() throws IOException {
		if(!this.isConnected()) { return; }
		this.isProviderOperated = false;
		try {
			this.provider.close();
		}catch(IOException ioe) {
			throw new IOException("i18n|comm.iq.disconnect", ioe);
		}finally {
			// The provider is dropped even if close fails, so the instance always ends up
			// disconnected.
			this.provider = null;
		}
	}
	
	@Override
	public synchronized void reconnect() throws IOException {
		if(!this.isConnected()) {
			throw new IllegalStateException("i18n|comm.iq.connection");
		}
		this.isProviderOperated = false;
		try {
			this.provider.reopen();
			// handshake swallows its own IOExceptions, so only a reopen failure reaches the catch
			// below.
			this.handshake(Client.IQPDCT);
		}catch(IOException ioe) {
			IoProvider provider = this.provider;
			this.provider = null;
			try {
				provider.close();
			}catch(IOException cioe) {
				// A close failure is attached to the original cause rather than replacing it.
				ioe.addSuppressed(cioe);
			}
			throw new IOException("i18n|comm.iq.connect",  ioe);
		}
		this.isProviderOperated = true;
	}
	
	@Override
	@SuppressWarnings("null")
	public synchronized byte[] sendRecvCommand(final Channel channel, final byte command, final byte... data) throws IOException {
		Objects.requireNonNull(channel);
		if(!this.isConnected()) {
			throw new IllegalStateException("i18n|comm.iq.connection");
		}
		assert(data.length <= 0xFE);
		// Frame layout is length, channel bits ORed with the 6-bit checksum, command, then data;
		// for one data byte the length octet is 3 and the frame 4 bytes.
		byte[] bytesSend = new byte[data.length + 3]; 
		System.arraycopy(new byte[] { // Length excludes the length octet.
			(byte) (data.length + 0x2),
			(byte) (channel.getValue() | this.get6bitChecksum(channel.getValue(), command, data)),
			command
		}, 0, bytesSend, 0, 3);
		System.arraycopy(data, 0, bytesSend, 3, data.length);
		byte[] bytesRecv;
		try {
			// The sendRecv overload with extra arguments is used while connecting or reconnecting,
			// the plain one once the connection is operated.
			if(this.isProviderOperated) {
				bytesRecv = this.provider.sendRecv(bytesSend);
			}else {
				bytesRecv = this.provider.sendRecv(bytesSend, 1000, 0);
			}
		}catch(IOException ioe) {
			// Reconnect only when operated; reconnect clears the flag before its handshake, so a
			// failure there cannot recurse.
			if(this.isProviderOperated) {
				this.reconnect();
			}
			throw new IOException("i18n|comm.iq.communication", ioe);
		}
		
		if(bytesRecv.length < 3) {
			throw new IOException("i18n|comm.iq.communication");
		}
		byte[] response = Arrays.copyOfRange(bytesRecv, 3, bytesRecv.length);
		if((bytesRecv[1]&0xC0) == Channel.ERROR.getValue() // Upper two bits carry the channel.
		&& (bytesRecv[1]&0x3F) == this.get6bitChecksum((byte) (bytesRecv[1]&0xC0), command, response)) {
			// The 16-bit error code comes from response bytes 3 and 4, e.g. 0x80, 0x11 gives
			// 0x8011.
			throw new IOException(String.format("i18n|comm.iq.internal|0x%04X", ((bytesRecv[3]<<8)&0xFF00) + Byte.toUnsignedInt(bytesRecv[4])));
		}else if((bytesRecv[1]&0x3F) != this.get6bitChecksum((byte) (bytesRecv[1]&0xC0), (byte) (command|0x80), response)) {
			throw new IOException("i18n|comm.iq.communication");
		}
		return response;
	}
	
	private byte get6bitChecksum(byte channel, byte command, byte[] data) {
		byte b = (byte) (0x52 ^ channel&0xC0 ^ command); // Sadly, only the highest two bits are used, here.
		for(byte d : data) {
			b ^= d;
		}
		// Bit 4 of c ends up as the parity of b's even bits and bit 5 as that of its odd bits;
		// each kept bit of a is the XOR of an adjacent pair, e.g. a bit 0 is b0^b1.
		byte c = (byte) (b ^ b<<4);
		c ^= (byte)(c>>>2);
		
		byte a = (byte) (b ^ b>>>1);
		
		// Bits 4..5 from c, bits 0..3 from the even bits of a.
		return (byte) (
			(c&0x30) |
			(a&0x40) >>> 3 |
			(a&0x10) >>> 2 |
			(a&0x04) >>> 1 |
			(a&0x01)
		);
	}
}
