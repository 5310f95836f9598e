/*
 * Registry of no-argument factory methods that JAXB can find for each bound class in this package,
 * from the ZalraDexFWData root down to the collection wrappers. Each method returns a new
 * instance, so callers build a document by creating parts here, filling them through setters and
 * list getters, and attaching them to the root.
 */
package com.zalradex.schema.iolfw10;

import jakarta.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ZalraDexFWData createZalraDexFWData() {
        return new ZalraDexFWData();
    }

    public DocumentInfoT createDocumentInfoT() {
        return new DocumentInfoT();
    }

    public MetaInfoT createMetaInfoT() {
        return new MetaInfoT();
    }

    public BlobT createBlobT() {
        return new BlobT();
    }

    public DescriptionT createDescriptionT() {
        return new DescriptionT();
    }

    public HardwareIdKeyT createHardwareIdKeyT() {
        return new HardwareIdKeyT();
    }

    public ResourceT createResourceT() {
        return new ResourceT();
    }

    public FWDescriptionCollectionT createFWDescriptionCollectionT() {
        return new FWDescriptionCollectionT();
    }

    public HardwareIdKeyCollectionT createHardwareIdKeyCollectionT() {
        return new HardwareIdKeyCollectionT();
    }

    public AdditionalResourceCollectionT createAdditionalResourceCollectionT() {
        return new AdditionalResourceCollectionT();
    }

    public InfoMessageCollectionT createInfoMessageCollectionT() {
        return new InfoMessageCollectionT();
    }
}
