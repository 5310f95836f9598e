/*
 * Enumerates six operating modes, declared in this order, without fields or behaviour.
 */
package de.dordarix.comm.zalradex;

public enum Mode {

    INACTIVATE,
    DO,
    DI,
    AUTO,

    PREOPERATE,
    OPERATE
}
