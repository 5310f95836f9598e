/*
 * Turns a diagnosis Event into its display name: an empty event gives the fixed label, and any
 * other event's code is looked up through lookupName. The from factory supplies that lookup as a
 * function. Only conversion to text is supported. Equality depends only on the runtime class, so
 * all instances created by from compare equal whatever their label or lookup.
 */
package de.dordarix.appl.format.iodd11.std;

import de.dordarix.appl.domain.converter.ConverterException;
import de.dordarix.appl.domain.format.Formatter;
import de.dordarix.comm.zalradex.Event;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public abstract class DiagnosisEventFormatter implements Formatter<Event>
{
	/**
	 * Every instance returned here shares one anonymous class, which is what equals and hashCode
	 * compare.
	 */
	public static DiagnosisEventFormatter from(String emptyLabel, Function<Integer, Optional<String>> eventNameSupplier)
	{
		return new DiagnosisEventFormatter(emptyLabel) {
			
			@Override
			protected Optional<String> lookupName(int eventCode)
			{
				return eventNameSupplier.apply(eventCode);
			}
			
		};
	}
	
	private final String emptyLabel;
	
	/**
	 * Package-private, so outside this package instances come only from the factory.
	 */
	DiagnosisEventFormatter(String emptyLabel)
	{
		super();
		
		this.emptyLabel = Objects.requireNonNull(emptyLabel);
	}
	
	protected abstract Optional<String> lookupName(int eventCode);
	
	@Override
	public String convert(Event value) throws ConverterException
	{
		// Empty events return before any lookup, so lookupName never sees their code.
		if(value.isEmpty())
			return this.emptyLabel;
		
		var eventName = lookupName(value.getCode());
		
		// An unknown code becomes a ConverterException whose message carries that code.
		if(!eventName.isPresent())
			throw new ConverterException(String.format("i18n|iodd11.std.event|%d", value.getCode()));
		
		return eventName.get();
	}
	
	@Override
	public Event reconvert(String value)
	{
		throw new UnsupportedOperationException();
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hash(getClass());
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(Objects.isNull(obj))
			return false;
			
		return Objects.equals(getClass(), obj.getClass());
	}
	
	@Override
	public String toString()
	{
		return String.format("%s!%h@%h{}", getClass().getSimpleName()
			, System.identityHashCode(this), hashCode());
	}
}
