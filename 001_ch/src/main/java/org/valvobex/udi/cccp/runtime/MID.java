package org.valvobex.udi.cccp.runtime;

/**
 * MID (Method IDentifier) identifies a method.
 */
public interface MID {

}
