/*
 * Abstract base type with no fields or methods of its own.
 */
package com.lorvania.sremoconlite;

public abstract class AbstractRemoconBase2 {
}
