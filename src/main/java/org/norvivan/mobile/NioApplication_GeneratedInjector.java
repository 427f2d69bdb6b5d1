/*
 * SingletonC implements this, so that component can inject NioApplication's members.
 */
package org.norvivan.mobile;

public interface NioApplication_GeneratedInjector {
  void injectNioApplication(NioApplication nioApplication);
}
