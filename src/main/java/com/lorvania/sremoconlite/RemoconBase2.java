/*
 * Empty abstract type with no members to inherit.
 */
package com.lorvania.sremoconlite;

public abstract class RemoconBase2 {
}
