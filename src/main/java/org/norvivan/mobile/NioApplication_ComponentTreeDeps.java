/*
 * Empty final class with no fields or methods; only its name exists.
 */
package org.norvivan.mobile;

public final class NioApplication_ComponentTreeDeps {
}
