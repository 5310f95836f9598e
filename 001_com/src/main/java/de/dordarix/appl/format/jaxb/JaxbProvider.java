/*
 * Wraps one JAXBContext for a schema package and unmarshals XML files into its classes, with
 * optional XSD validation. When a schema is given, the provider registers itself as the
 * SchemaFactory's resource resolver, so imports of the XML namespace are served from the bundled
 * /Schemas/xml.xsd. Validation events become an i18n-coded exception, and every parse failure
 * leaves as a RuntimeException whose message names the file.
 */
package de.dordarix.appl.format.jaxb;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.JAXBIntrospector;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.SAXException;

public class JaxbProvider implements LSResourceResolver {

    private final JAXBContext context;

    public JaxbProvider(String contextPath) {
        try {
            // The context is built once per provider and reused by every unmarshal call; a bad
            // context path fails here as a RuntimeException.
            context = JAXBContext.newInstance(contextPath);
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId, String baseURI) {
        // Returning null tells the schema factory to resolve other imports in its default way.
        if (!Objects.equals(namespaceURI, "http://www.w3.org/XML/1998/namespace")) {
            return null;
        }
        // The returned input exposes only this byte stream and the ids passed in; its setters
        // ignore their arguments.
        final var stream = getClass().getResourceAsStream("/Schemas/xml.xsd");
        return new LSInput() {
            @Override
            public Reader getCharacterStream() {
                return null;
            }

            @Override
            public void setCharacterStream(Reader characterStream) {
            }

            @Override
            public InputStream getByteStream() {
                return stream;
            }

            @Override
            public void setByteStream(InputStream byteStream) {
            }

            @Override
            public String getStringData() {
                return null;
            }

            @Override
            public void setStringData(String stringData) {
            }

            @Override
            public String getSystemId() {
                return systemId;
            }

            @Override
            public void setSystemId(String systemId) {
            }

            @Override
            public String getPublicId() {
                return publicId;
            }

            @Override
            public void setPublicId(String publicId) {
            }

            @Override
            public String getBaseURI() {
                return baseURI;
            }
            
            @Override
            public void setBaseURI(String baseURI) {
            }

            @Override
            public String getEncoding() {
                return null;
            }

            @Override
            public void setEncoding(String encoding) {
            }

            @Override
            public boolean getCertifiedText() {
                return false;
            }

            @Override
            public void setCertifiedText(boolean certifiedText) {
            }
        };
    }

    public <T> T unmarshal(Path file, Class<T> clazz) {
        return unmarshal(file, null, clazz);
    }

    public <T> T unmarshal(Path file, Path schemaFile, Class<T> clazz) {
        // Holds the formatted validation error so the catch block can report it instead of the
        // generic exception JAXB throws after the handler aborts.
        final var validationException = new AtomicReference<Throwable>();
        try (final var stream = new BufferedInputStream(Files.newInputStream(file))) {
            final var unmarshaller = context.createUnmarshaller();
            if (Objects.nonNull(schemaFile)) {
                final var factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
                factory.setResourceResolver(this);
                // URLDecoder turns percent escapes in the schema URI back into characters, so a
                // space encoded as %20 reaches the factory as a space.
                final var source = new StreamSource(URLDecoder.decode(schemaFile.toUri().toString(), StandardCharsets.UTF_8));
                final var schema = factory.newSchema(source);
                unmarshaller.setSchema(schema);

                unmarshaller.setEventHandler(event -> {
                    final var message = (event.getMessage().endsWith(".")) ? event.getMessage().substring(0, event.getMessage().length() - 1) : event.getMessage();
                    validationException.set(new Exception(String.format("i18n|format.validation|%s|%d|%d",
                        message,
                        event.getLocator().getLineNumber(),
                        event.getLocator().getColumnNumber()
                    )));
                    // Returning false stops unmarshalling at the first validation event.
                    return false;
                });
            }
            // JAXBIntrospector.getValue unwraps a JAXBElement root, so the cast works for both
            // wrapped and plain root objects.
            return clazz.cast(JAXBIntrospector.getValue(unmarshaller.unmarshal(stream)));
        } catch (IOException | SAXException | JAXBException exc) {
            // The message carries the file path; the cause is the recorded validation error if
            // there is one, else the original exception.
            throw new RuntimeException(
                String.format("i18n|format.unmarshal|%s", file),
                (Objects.nonNull(validationException.get()))
                    ? validationException.get()
                    : exc
            );
        }
    }

}
