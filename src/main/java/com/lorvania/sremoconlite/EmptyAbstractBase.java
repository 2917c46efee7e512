/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.lorvania.sremoconlite;

public abstract class EmptyAbstractBase 
{  
}
