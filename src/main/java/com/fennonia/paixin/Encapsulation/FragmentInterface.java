/*
 * Declares an empty interface with no methods, so implementing it adds no behaviour.
 */
package com.fennonia.paixin.Encapsulation;

public interface FragmentInterface {
}
