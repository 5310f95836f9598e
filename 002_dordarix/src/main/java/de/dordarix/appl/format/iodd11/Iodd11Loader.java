/*
 * Reads IO device description files (version 1.1 of the XML format) into DeviceEntity objects via
 * JAXB. getEntitySupplier parses the device file right away, with or without checking it against
 * the bundled schema. It then picks the texts for the requested language and merges them with the
 * device's primary texts and the standard text definitions into one id-to-text map. The returned
 * supplier builds the entity with DeviceEntityMapper, which resolves texts through that map and
 * reports every gap as an "i18n|key|argument" string to the caller's warnings consumer. The
 * standard definition documents sit in static Lazy holders shared by every loader instance.
 */
package de.dordarix.appl.format.iodd11;

import com.zalradex.schema.iodd11.ExternalTextDocumentT;
import com.zalradex.schema.iodd11.IODDStandardDefinitionsT;
import com.zalradex.schema.iodd11.IODDStandardUnitDefinitionsT;
import com.zalradex.schema.iodd11.IODevice;
import com.zalradex.schema.iodd11.LanguageT;
import com.zalradex.schema.iodd11.TextDefinitionT;
import com.zalradex.schema.iodd11.TextRefT;

import de.dordarix.appl.domain.DeviceEntity;
import de.dordarix.appl.format.EntityLoader;
import de.dordarix.appl.format.jaxb.JaxbProvider;
import de.dordarix.appl.format.mixin.ResourcesMixin;
import de.dordarix.appl.format.util.IoddChecker;
import de.dordarix.appl.format.util.Lazy;
import de.dordarix.comm.zalradex.Version;

import jakarta.xml.bind.JAXBElement;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Iodd11Loader implements EntityLoader<DeviceEntity>
{
	private static final Path SCHEMA_PATH = new ResourcesMixin() { }
		.getPath("Schemas/IODD1.1.xsd");
	private static final Path STD_DEFINITIONS_PATH = new ResourcesMixin() { }
		.getPath("StandardDefinitions/IODD-StandardDefinitions1.1.xml");
	private static final Path STD_DEFINITIONS_DE_PATH = new ResourcesMixin() { }
		.getPath("StandardDefinitions/IODD-StandardDefinitions1.1-de.xml");
	private static final Path STD_UNITS_DEFINITIONS_PATH = new ResourcesMixin() { }
		.getPath("StandardDefinitions/IODD-StandardUnitDefinitions1.1.xml");
	
	private static final JaxbProvider JAXB_PROVIDER = new JaxbProvider("com.zalradex.schema.iodd11");
	
	private static final Lazy<IODDStandardDefinitionsT> STD_DEFINITIONS = Lazy.create(() -> (IODDStandardDefinitionsT) JAXB_PROVIDER.unmarshal(STD_DEFINITIONS_PATH, IODDStandardDefinitionsT.class));
	/**
	 * Has entries only for EN and DE, which are added in the static initializer; each holds the
	 * text list of the standard definitions for that language.
	 */
	private static final Map<IoddChecker.Language, Lazy<List<JAXBElement<TextDefinitionT>>>> STD_DEFINITIONS_EXT = new HashMap<>();
	/**
	 * Assigned in the static initializer at the end of the class, which runs after the fields
	 * above because static initializers run in source order, so JAXB_PROVIDER and STD_DEFINITIONS
	 * are already set when it does.
	 */
	private static final Lazy<IODDStandardUnitDefinitionsT> STD_UNITS_DEFINITIONS;
	private static final Lazy<List<JAXBElement<TextDefinitionT>>> STD_UNITS_DEFINITIONS_EXT;
	
	private final IoddChecker.Language language;
	private final ResourceBundle resources;
	
	public Iodd11Loader(Locale locale, ResourceBundle resources)
	{
		super();
		
		// Maps the locale onto one of the checker's supported languages; the default language
		// needs no extra text source.
		this.language = IoddChecker.Language.byLocale(locale);
		this.resources = Objects.requireNonNull(resources);
	}
	
	@Override
	public boolean isSuitable(Path iodd)
	{
		return IoddChecker.isSuitable(iodd, Version.V11);
	}
	
	@Override
	public Supplier<DeviceEntity> getEntitySupplier(Path iodd, boolean withSchemaValidation, Consumer<String> warnings)
	{
		// The device file is parsed eagerly here, so a broken file fails this call rather than the
		// later supplier call.
		var device = !withSchemaValidation ? JAXB_PROVIDER.unmarshal(iodd, IODevice.class)
			: JAXB_PROVIDER.unmarshal(iodd, SCHEMA_PATH, IODevice.class);
		
		var extLanguagePath = IoddChecker.getExtLanguagePath(iodd, this.language);
		
		var extLanguage = Optional.<LanguageT>empty();
		
		// A separate language file next to the device file wins over texts embedded in the device
		// file; the embedded collection is searched by matching its lang attribute against the
		// requested language.
		if((!this.language.isDefault()) && (Files.exists(extLanguagePath)))
			extLanguage = Optional.of(!withSchemaValidation ? JAXB_PROVIDER.unmarshal(extLanguagePath, ExternalTextDocumentT.class).getLanguage()
				: JAXB_PROVIDER.unmarshal(extLanguagePath, SCHEMA_PATH, ExternalTextDocumentT.class).getLanguage());
		else if(!this.language.isDefault())
			extLanguage = device.getExternalTextCollection().getLanguage().stream().filter(text -> Objects.equals(text.getLang(), this.language.getLanguage())).findFirst();
		
		// No texts for a non-default language is only a warning: the primary-language texts below
		// are still used.
		if((!this.language.isDefault()) && (extLanguage.isEmpty()))
			warnings.accept(String.format("i18n|iodd11.lang|%s", this.language.getLanguage()));
		
		// Copied into a new list so that inserting at index 0 does not change the parsed device
		// object.
		var definitions = new ArrayList<>(device.getExternalTextCollection().getPrimaryLanguage().getTextOrTextRedefine());
		
		// texts of the requested language take precedence over the primary language
		extLanguage.ifPresent(language -> definitions.addAll(0, language.getTextOrTextRedefine()));
		
		// The merge function keeps the first value seen for an id, so stream order sets
		// precedence: requested language, then device primary language, then standard definitions,
		// then unit definitions. For example, an id present in both the language file and the
		// primary language resolves to the language file's text.
		var definitionsMap = Stream.of(definitions, STD_DEFINITIONS_EXT.get(this.language).get(), STD_UNITS_DEFINITIONS_EXT.get()).flatMap(List::stream)
			.map(JAXBElement::getValue).collect(Collectors.toMap(TextDefinitionT::getId, TextDefinitionT::getValue, (value1, value2) -> value1));
		
		// Each get() call maps the already parsed device again with a fresh mapper; ids missing
		// from the map come back as null from Map.get.
		return () -> new DeviceEntityMapper(definitionsMap::get, warnings).apply(device);
	}
	
	/**
	 * Inner (non-static) so that it can read the outer loader's resource bundle.
	 */
	private class DeviceEntityMapper extends Iodd11Mapper
	{
		private final Function<String, Optional<String>> definitions;
		private final Consumer<String> warnings;
		
		DeviceEntityMapper(Function<String, String> definitions, Consumer<String> warnings)
		{
			super();
			
			// Turns the null that the map returns for an unknown id into an empty Optional.
			this.definitions = definitions.andThen(Optional::ofNullable);
			this.warnings = Objects.requireNonNull(warnings);
		}

		@Override
		public IODDStandardDefinitionsT getStandardDefinitions()
		{
			return STD_DEFINITIONS.get();
		}
		
		@Override
		public IODDStandardUnitDefinitionsT getStandardUnitDefinitions()
		{
			return STD_UNITS_DEFINITIONS.get();
		}
		
		@Override
		public String getTextDefinition(TextRefT textDefinitionRef)
		{
			// A missing id gives a warning and a placeholder instead of an exception. For example,
			// id "T_1" with no "iodd11.undefined" resource yields "undefined ('T_1')".
			var textDefinition = this.definitions.apply(textDefinitionRef.getTextId());
			
			if(textDefinition.isEmpty())
				addWarning(String.format("i18n|iodd11.text|%s", textDefinitionRef.getTextId()));
			
			return textDefinition.orElse(String.format("%s ('%s')", getResourcesString("iodd11.undefined").orElse("undefined"), textDefinitionRef.getTextId()));
		}
		
		@Override
		public String getResourcesDefinition(String key)
		{
			// Missing keys are reported under the same warning key as missing text ids and get the
			// same kind of placeholder.
			var resourceDefinition = getResourcesString(key);
			
			if(resourceDefinition.isEmpty())
				addWarning(String.format("i18n|iodd11.text|%s", key));
			
			return resourceDefinition.orElse(String.format("%s ('%s')", getResourcesString("iodd11.undefined").orElse("undefined"), key));
		}
		
		@Override
		public Optional<String> getResourcesString(String key)
		{
			// Checking containsKey first avoids the MissingResourceException that
			// ResourceBundle.getString throws for an absent key.
			if(!Iodd11Loader.this.resources.containsKey(key))
				return Optional.empty();
			
			return Optional.of(Iodd11Loader.this.resources.getString(key));
		}
		
		@Override
		public void addWarning(String key)
		{
			this.warnings.accept(key);
		}
	}
	
	static
	{
		// English reuses the primary-language texts of the standard definitions document, while
		// German is read from its own external text file.
		STD_DEFINITIONS_EXT.put(IoddChecker.Language.EN, Lazy.create(() -> STD_DEFINITIONS.get().getExternalTextCollection().getPrimaryLanguage().getTextOrTextRedefine()));
		STD_DEFINITIONS_EXT.put(IoddChecker.Language.DE, Lazy.create(() -> JAXB_PROVIDER.unmarshal(STD_DEFINITIONS_DE_PATH, ExternalTextDocumentT.class).getLanguage().getTextOrTextRedefine()));
		
		STD_UNITS_DEFINITIONS = Lazy.create(() -> (IODDStandardUnitDefinitionsT) JAXB_PROVIDER.unmarshal(STD_UNITS_DEFINITIONS_PATH, IODDStandardUnitDefinitionsT.class));
		// Unit texts only come from their primary language, whatever language was requested.
		STD_UNITS_DEFINITIONS_EXT = Lazy.create(() -> STD_UNITS_DEFINITIONS.get().getExternalTextCollection().getPrimaryLanguage().getTextOrTextRedefine());
	}
}
