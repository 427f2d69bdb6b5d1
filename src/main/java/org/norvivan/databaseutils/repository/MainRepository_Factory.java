/*
 * Builds MainRepository instances by taking one object from each of six DAO providers and passing
 * them to the repository constructor. create wraps the providers in a factory, and get resolves
 * them and delegates to newInstance. newInstance is the one place the constructor is called, so
 * the provider path and direct callers share it. The factory caches nothing: each get call asks
 * every provider again and returns a new repository, so any sharing of repositories or DAOs
 * depends on what the providers return.
 */
package org.norvivan.databaseutils.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.norvivan.databaseutils.dao.main.AccessibilityConfigDao;
import org.norvivan.databaseutils.dao.main.AccessibilityDao;
import org.norvivan.databaseutils.dao.main.ConsentDao;
import org.norvivan.databaseutils.dao.main.DBManagerDao;
import org.norvivan.databaseutils.dao.main.DataUploadFailureDao;
import org.norvivan.databaseutils.dao.main.VpnStateDao;

public final class MainRepository_Factory implements Factory<MainRepository> {
  /**
   * The fields hold providers rather than DAOs, so no DAO is requested while the factory is built;
   * resolution waits until get is called.
   */
  private final Provider<ConsentDao> consentDaoProvider;

  private final Provider<DataUploadFailureDao> dataUploadFailureDaoProvider;

  private final Provider<DBManagerDao> dbManagerDaoProvider;

  private final Provider<AccessibilityDao> accessibilityDaoProvider;

  private final Provider<VpnStateDao> vpnStateDaoProvider;

  private final Provider<AccessibilityConfigDao> accessibilityConfigDaoProvider;

  public MainRepository_Factory(Provider<ConsentDao> consentDaoProvider,
      Provider<DataUploadFailureDao> dataUploadFailureDaoProvider,
      Provider<DBManagerDao> dbManagerDaoProvider,
      Provider<AccessibilityDao> accessibilityDaoProvider,
      Provider<VpnStateDao> vpnStateDaoProvider,
      Provider<AccessibilityConfigDao> accessibilityConfigDaoProvider) {
    this.consentDaoProvider = consentDaoProvider;
    this.dataUploadFailureDaoProvider = dataUploadFailureDaoProvider;
    this.dbManagerDaoProvider = dbManagerDaoProvider;
    this.accessibilityDaoProvider = accessibilityDaoProvider;
    this.vpnStateDaoProvider = vpnStateDaoProvider;
    this.accessibilityConfigDaoProvider = accessibilityConfigDaoProvider;
  }

  @Override
  public MainRepository get() {
    // Java evaluates these arguments left to right, so the providers are queried in the
    // constructor's parameter order. Every DAO type differs, so putting two arguments in the wrong
    // positions fails to compile instead of silently mixing them up.
    return newInstance(consentDaoProvider.get(), dataUploadFailureDaoProvider.get(), dbManagerDaoProvider.get(), accessibilityDaoProvider.get(), vpnStateDaoProvider.get(), accessibilityConfigDaoProvider.get());
  }

  public static MainRepository_Factory create(Provider<ConsentDao> consentDaoProvider,
      Provider<DataUploadFailureDao> dataUploadFailureDaoProvider,
      Provider<DBManagerDao> dbManagerDaoProvider,
      Provider<AccessibilityDao> accessibilityDaoProvider,
      Provider<VpnStateDao> vpnStateDaoProvider,
      Provider<AccessibilityConfigDao> accessibilityConfigDaoProvider) {
    return new MainRepository_Factory(consentDaoProvider, dataUploadFailureDaoProvider, dbManagerDaoProvider, accessibilityDaoProvider, vpnStateDaoProvider, accessibilityConfigDaoProvider);
  }

  public static MainRepository newInstance(ConsentDao consentDao,
      DataUploadFailureDao dataUploadFailureDao, DBManagerDao dbManagerDao,
      AccessibilityDao accessibilityDao, VpnStateDao vpnStateDao,
      AccessibilityConfigDao accessibilityConfigDao) {
    // A change to MainRepository's constructor parameters has to be matched here, in the provider
    // fields and in create and the constructor above.
    return new MainRepository(consentDao, dataUploadFailureDao, dbManagerDao, accessibilityDao, vpnStateDao, accessibilityConfigDao);
  }
}
