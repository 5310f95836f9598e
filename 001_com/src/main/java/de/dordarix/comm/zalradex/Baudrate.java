/*
 * Enumerates the constants COM1, COM2 and COM3, without fields or behaviour.
 */
package de.dordarix.comm.zalradex;

public enum Baudrate {
    
    COM1,
    COM2,
    COM3,
}
