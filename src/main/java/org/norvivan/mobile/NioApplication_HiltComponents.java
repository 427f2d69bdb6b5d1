/*
 * Declares the app's component hierarchy: a singleton root, SingletonC, and subcomponents for
 * services, retained activity state, activities, view models, fragments and views. Each parent
 * reaches a child through a small builder module that lists the child as a subcomponent and binds
 * the child's Builder to the matching Hilt builder interface. A request for, say, an
 * ActivityComponentBuilder therefore receives ActivityC.Builder. The chain runs SingletonC to
 * ActivityRetainedC to ActivityC to FragmentC to ViewWithFragmentC. ServiceC hangs off SingletonC,
 * ViewModelC off ActivityRetainedC, and ViewC off ActivityC. Each component implements the
 * injector interfaces of the classes it fills, which decides the scope whose bindings an activity,
 * service or receiver receives.
 */
package org.norvivan.mobile;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import edu.nyu.mobile.accesibility.MobileMeasurementsAccessibilityService_GeneratedInjector;
import edu.nyu.mobile.accesibility.di.AccessibilityModule;
import edu.uci.calit2.antmonitor.lib.vpn.VpnClient_GeneratedInjector;

import javax.inject.Singleton;

import org.norvivan.databaseutils.di.MainDatabaseModule;
import org.norvivan.mobile.activities.ConsentActivity_GeneratedInjector;
import org.norvivan.mobile.activities.ConsentDoneActivity_GeneratedInjector;
import org.norvivan.mobile.activities.MainActivity_GeneratedInjector;
import org.norvivan.mobile.activities.SurveyListActivity_GeneratedInjector;
import org.norvivan.mobile.activities.VpnStartActivity_GeneratedInjector;
import org.norvivan.mobile.activities.WebviewActivity_GeneratedInjector;
import org.norvivan.mobile.activities.WithdrawParticipationConfirmationActivity_GeneratedInjector;
import org.norvivan.mobile.activities.explanation.ExplanationUsageActivity_GeneratedInjector;
import org.norvivan.mobile.di.AppModule;
import org.norvivan.mobile.utils.StartAtBootReceiver_GeneratedInjector;
import org.norvivan.mobile.viewmodels.MainViewModel_HiltModules;
import org.norvivan.mobile.workers.AccessibilityConfigWorker_HiltModule;
import org.norvivan.mobile.workers.InactivityCheckerWorker_HiltModule;
import org.norvivan.mobile.workers.SurveyWorker_HiltModule;
import org.norvivan.mobile.workers.UsageWorker_HiltModule;

/**
 * A collection of Components that are used internally by Hilt. These should not be referenced
 * directly except by the Hilt artifact.
 */
public final class NioApplication_HiltComponents {
  /**
   * With a private constructor, no code outside this class can instantiate it; it serves only as a
   * namespace for the nested module and component types.
   */
  private NioApplication_HiltComponents() {
  }

  /**
   * This module is installed in SingletonC, so each ServiceC is a child of the application
   * component. The services whose injectors ServiceC implements,
   * MobileMeasurementsAccessibilityService and VpnClient, therefore see singleton bindings as well
   * as AccessibilityModule.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  abstract interface ServiceCBuilderModule {
    /**
     * Binds lets requests for ServiceComponentBuilder receive ServiceC.Builder without a provider
     * method. SingletonC exposes the binding through
     * ServiceComponentManager.ServiceComponentBuilderEntryPoint, which is how a service obtains
     * the builder for its own component.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * This module is installed in SingletonC, which places the retained scope between the
   * application and every activity. Bindings in ActivityRetainedC, such as SavedStateHandle
   * support and the MainViewModel key module, are shared by the activity components created
   * beneath it.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  abstract interface ActivityRetainedCBuilderModule {
    /**
     * SingletonC exposes this builder through the
     * HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint
     * interface it implements. Dropping this binding would leave that entry point with nothing to
     * return.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * This module is installed in ActivityRetainedC rather than SingletonC. Each ActivityC is
   * therefore created under a retained component and can use its lifecycle and saved-state
   * bindings alongside the singleton ones.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  abstract interface ActivityCBuilderModule {
    /**
     * ActivityRetainedC exposes this builder through
     * ActivityComponentManager.ActivityComponentBuilderEntryPoint. The activities listed on
     * ActivityC get their components through it.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * This module is installed in ActivityRetainedC, not ActivityC, so view model components are
   * children of the retained scope rather than of an individual activity. MainViewModel's
   * BindsModule lives in ViewModelC, and its KeyModule lives one level up in ActivityRetainedC.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  abstract interface ViewModelCBuilderModule {
    /**
     * The ViewModelComponentBuilder binding is the builder that
     * HiltViewModelFactory.ViewModelFactoriesEntryPoint users reach when a view model component is
     * created.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * This module is installed in ActivityC, so views attached directly to an activity get a ViewC
   * beneath that activity's component. ViewC lists no modules of its own, so it sees only the
   * bindings inherited along the activity chain.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  abstract interface ViewCBuilderModule {
    /**
     * ActivityC exposes this builder through ViewComponentManager.ViewComponentBuilderEntryPoint.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * This module is installed in ActivityC, so each FragmentC is a child of its host activity's
   * component and inherits activity-scoped bindings.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  abstract interface FragmentCBuilderModule {
    /**
     * ActivityC exposes this builder through
     * FragmentComponentManager.FragmentComponentBuilderEntryPoint.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * This module is installed only in FragmentC. Views inside a fragment therefore get a
   * ViewWithFragmentC under FragmentC, distinct from ViewC under ActivityC, and can reach
   * fragment-scoped bindings even though both view components carry the same ViewScoped
   * annotation.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  abstract interface ViewWithFragmentCBuilderModule {
    /**
     * FragmentC exposes this builder through
     * ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * A Hilt implementation of an application component.
   */
  @Component(
      modules = {
          AccessibilityConfigWorker_HiltModule.class,
          AppModule.class,
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          InactivityCheckerWorker_HiltModule.class,
          MainDatabaseModule.class,
          NioApplication_HiltComponents.ActivityRetainedCBuilderModule.class,
          NioApplication_HiltComponents.ServiceCBuilderModule.class,
          SurveyWorker_HiltModule.class,
          UsageWorker_HiltModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements NioApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      StartAtBootReceiver_GeneratedInjector {
  }

  /**
   * A Hilt implementation of a subcomponent.
   */
  @Subcomponent(
      modules = AccessibilityModule.class
  )
  @ServiceScoped
  public abstract static class ServiceC implements MobileMeasurementsAccessibilityService_GeneratedInjector,
      VpnClient_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    /**
     * A Hilt implementation of the builder for this subcomponent.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * A Hilt implementation of a subcomponent.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          MainViewModel_HiltModules.KeyModule.class,
          NioApplication_HiltComponents.ActivityCBuilderModule.class,
          NioApplication_HiltComponents.ViewModelCBuilderModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent,
      ActivityRetainedComponent {
    /**
     * A Hilt implementation of the builder for this subcomponent.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * A Hilt implementation of a subcomponent.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          NioApplication_HiltComponents.FragmentCBuilderModule.class,
          NioApplication_HiltComponents.ViewCBuilderModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements ConsentActivity_GeneratedInjector,
      ConsentDoneActivity_GeneratedInjector,
      MainActivity_GeneratedInjector,
      SurveyListActivity_GeneratedInjector,
      VpnStartActivity_GeneratedInjector,
      WebviewActivity_GeneratedInjector,
      WithdrawParticipationConfirmationActivity_GeneratedInjector,
      ExplanationUsageActivity_GeneratedInjector,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      GeneratedComponent,
      ActivityComponent {
    /**
     * A Hilt implementation of the builder for this subcomponent.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * A Hilt implementation of a subcomponent.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          MainViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    /**
     * A Hilt implementation of the builder for this subcomponent.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * A Hilt implementation of a subcomponent.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent,
      GeneratedComponent {
    /**
     * A Hilt implementation of the builder for this subcomponent.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * A Hilt implementation of a subcomponent.
   */
  @Subcomponent(
      modules = NioApplication_HiltComponents.ViewWithFragmentCBuilderModule.class
  )
  @FragmentScoped
  public abstract static class FragmentC implements ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      DefaultViewModelFactories.FragmentEntryPoint,
      GeneratedComponent,
      FragmentComponent {
    /**
     * A Hilt implementation of the builder for this subcomponent.
     */
    @Subcomponent.Builder
    abstract interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * A Hilt implementation of a subcomponent.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements GeneratedComponent,
      ViewWithFragmentComponent {
    /**
     * A Hilt implementation of the builder for this subcomponent.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }
}
