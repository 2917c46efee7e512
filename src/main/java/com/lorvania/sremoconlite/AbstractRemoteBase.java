/*
 * Empty abstract class with no members of its own.
 */
package com.lorvania.sremoconlite;

public abstract class AbstractRemoteBase {
}
