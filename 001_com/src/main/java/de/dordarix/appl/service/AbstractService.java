package de.dordarix.appl.service;

import javafx.concurrent.Service;

/**
 * The base of the application's background services.
 *
 * @param <T> the type of the result
 */
public abstract class AbstractService<T> extends Service<T> {

    /**
     * @return the key of the alerts that show this service's progress and failure
     */
    public Object getAlertsBindingKey() {
        return this;
    }
}
