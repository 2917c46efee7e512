/*
 * Declares an empty abstract type with no members.
 */
package com.lorvania.sremoconlite;

public abstract class RemoconBase {
}
