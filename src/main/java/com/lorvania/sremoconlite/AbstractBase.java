/*
 * Empty abstract class with no fields or methods for subclasses.
 */
package com.lorvania.sremoconlite;

public abstract class AbstractBase {
}
