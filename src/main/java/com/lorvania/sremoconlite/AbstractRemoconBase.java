/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package com.lorvania.sremoconlite;

public abstract class AbstractRemoconBase {}
