/*
 * Enumerates six states, declared in this order, without fields or behaviour.
 */
package de.dordarix.comm.zalradex;

public enum State {

    INACTIVE,
    DO,
    DI,

    CHECK_FAULT,

    PREOPERATE,
    OPERATE
}
