/*
 * Empty interface that declares no methods.
 */
package com.lorvania.sremoconlite;

public interface AdapterCallback {
}
