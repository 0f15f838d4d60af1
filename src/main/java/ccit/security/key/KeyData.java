/*
 * Marker interface with no members, so any implementing class counts as key data.
 */
package ccit.security.key;

public interface KeyData {}
