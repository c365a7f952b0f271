/*
 * Builds a layered dependency graph with Dagger Hilt for the app's live-room screens. An
 * application component caches nine network, database and store bindings, and an activity-retained
 * component caches one lifecycle object. Activity and fragment components hand out view-model
 * factories, and a view-model component constructs 23 view models by class-name key. Control
 * enters at builder(), whose build() returns the root; retainedComponentBuilder(),
 * activityComponentBuilder() and fragmentComponentBuilder() then lead down the layers. Each child
 * component keeps references to its parents and reads their provider fields directly, while every
 * inject method has an empty body.
 */
package com.app.hero.ui.context;

import android.view.View;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import app.ids.AudioFocusManager;
import repository.BlacklistRepository;
import blacklist.BlacklistRepositoryFactory;
import lucky.bubble.viewmodel.LuckyBubbleViewModelKeyProvider;
import compere.CompereFragment;
import compere.CompereViewModelKey;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import app.chat.data.ChatRecordStore;
import app.chat.data.KeyedEntityStore;
import app.chat.data.LoginStore;
import app.chat.data.RoomDao;
import decorate.DecorateInfo;
import decorate.DecorateInfoFactory;
import decorate.DecorateKey;
import di.AudioFocusModule_ProvideAudioFocusManagerFactory;
import app.di.CacheModule;
import di.ChatRecordStoreModule;
import di.ContentResolverModule;
import di.DatabaseModule;
import di.KeyedEntityStoreModule;
import app.di.UseCaseModule;
import di.LoginStoreModule;
import app.di.NetworkModule;
import di.ResourcesModule;
import di.RoomDaoModule;
import download.ApiServiceInjector_MembersInjector;
import download.KeyedEntityStoreInjector_MembersInjector;
import app.download2.ResourceDownloader;
import download.ResourceDownloaderFactory;
import app.live.event.LiveBottomSheetDialog;
import event.LiveEventKey;
import event.LiveRepository;
import event.LiveRepositoryProvider;
import app.gift.LiveGiftViewModelRef;
import app.gift.ProviderFactory;
import app.gift.GiftRepository;
import gift3.GiftDialogFragment;
import gift3.GiftKey;
import app.live.gift3.HuaweiVolFragment;
import gift3.LiveGiftFragment;
import guide.GuideFragment;
import app.ktv.guide.GuideSongLoader;
import app.ktv.guide.GalnoTecViewModelKey;
import guide.LeadSingViewModelModule_GetSongFactory;
import music.BaseFragment;
import music.BaseRepository;
import music.BaseRepositoryFactory;
import music.HostMusicView;
import music.MusicFragment;
import music.MusicKey;
import app.query.ApiService;
import app.pribetec.LogManager;
import app.pribetec.PribeTecPoster;
import pribetec.PribeTecPosterFactory;
import session.CarRepository;
import session.CarRepositoryFactory;
import session.CarViewModelKey;
import session.LiveCarViewModelKey;
import app.jalnorix.JalnoRixQaRepository;
import jalnorix.JalnoRixRepositoryFactory;
import jalnorix.JalnoRixViewModelKey;
import speech.SpeechKey;
import com.app.hero.model.AppDatabase;
import com.app.hero.ui.HomeActivity;
import com.app.hero.ui.live.LiveRoomPrivinixActivity;
import com.app.hero.ui.live.kt.LiveHostEditActivity;
import com.app.hero.ui.live.list.LiveListFragment;
import com.app.hero.ui.live.list.OnlineKTVRepository;
import com.app.hero.ui.live.list.OnlineKTVRepositoryProvider;
import com.app.hero.ui.live.list.OnlineKTVViewModel;
import com.app.hero.ui.live.list.OnlineKTVViewModelKey;
import com.app.hero.ui.page.live.ContainerActivity;
import com.app.hero.ui.page.live.HostMusicIntent;
import com.app.hero.ui.page.live.LegacyViewModel;
import com.app.hero.ui.page.live.LiveActivity;
import com.app.hero.ui.page.live.LiveInfoViewModel;
import com.app.hero.ui.page.live.LiveInfoViewModelKey;
import com.app.hero.ui.page.live.LiveKeyProvider;
import com.app.hero.ui.page.live.LiveRepositoryFactory;
import com.app.hero.ui.page.live.LiveRoomDataSource;
import com.app.hero.ui.page.live.LiveSettingsFactory;
import com.app.hero.ui.page.live.LiveStateFactory;
import com.app.hero.ui.page.live.LiveUseCaseFactory;
import com.app.hero.ui.page.live.LiveViewModel;
import com.app.hero.ui.page.live.LiveViewModelFactory;
import com.app.hero.ui.page.live.LiveViewModelKey;
import com.app.hero.ui.page.live.UserInfoRepository;
import com.app.hero.ui.page.live.audience.AudienceHelperFactory;
import com.app.hero.ui.page.live.audience.AudienceRepository;
import com.app.hero.ui.page.live.audience.AudienceViewModel;
import com.app.hero.ui.page.live.audience.AudienceViewModelKey;
import com.app.hero.ui.page.live.audience.LiveDrawerKey;
import com.app.hero.ui.page.live.audience.LiveDrawerViewModel;
import com.app.hero.ui.page.live.audience.LivePrivateChatActivity2;
import com.app.hero.ui.page.live.audience.LivePrivateChatViewModel;
import com.app.hero.ui.page.live.audience.LivePrivateChatViewModelKey;
import com.app.hero.ui.page.live.audience.LiveSongHomeWebFragment;
import com.app.hero.ui.page.live.audience.AudienceTabsFragment;
import com.app.hero.ui.page.live.audience.WebSongBookViewModel;
import com.app.hero.ui.page.live.audience.WebSongBookViewModelKey;
import com.app.hero.ui.page.live.backgroundSet.BackgroundSetClassName;
import com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetActivity;
import com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetViewModel;
import com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel;
import com.app.hero.ui.page.live.bubble.LuckyBubbleViewModel;
import com.app.hero.ui.page.live.car.CarViewModel;
import com.app.hero.ui.page.live.car.LiveCarViewModel;
import com.app.hero.ui.page.live.compere.CompereViewModel;
import com.app.hero.ui.page.live.compere.hostMusic.HostMusicViewModel;
import com.app.hero.ui.page.live.components.GiftPanel;
import com.app.hero.ui.page.live.components.LiveBurstViewModel;
import com.app.hero.ui.page.live.decorate.DecorateViewModel;
import com.app.hero.ui.page.live.gift.LiveGiftViewModel;
import com.app.hero.ui.page.live.input.InputViewModel;
import com.app.hero.ui.page.live.galnoTec.GalnoTecViewModel;
import com.app.hero.ui.page.live.priority.PriorityActivity;
import com.app.hero.ui.page.live.priority.PriorityClassName;
import com.app.hero.ui.page.live.priority.PriorityViewModel;
import com.app.hero.ui.page.live.singContent.LiveSingContentBaseFragment;
import com.app.hero.ui.page.live.song.LiveSongViewModel;
import com.app.hero.ui.page.live.utils.LiveController;
import com.app.hero.ui.page.live.utils.LyricParserProvider;
import com.app.hero.ui.page.live.utils.NetworkOptimizer;
import com.app.hero.ui.page.live.utils.NetworkOptimizerClassNameProvider;
import com.app.hero.ui.page.live.utils.SettingsHelperProvider;
import com.app.hero.ui.page.live.utils.SongEventListener;
import com.app.hero.ui.page.live.utils.SoundEffectPlayer2;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import java.util.Map;
import java.util.Set;
import javax.inject.Provider;

/**
 * Holds no state; the static builder() is its one public entry, and every component type it
 * defines is a private nested class reached only through the builders below.
 */
public final class DaggerLiveComponent {
  public static Builder builder() {
    // A new Builder on each call, so separate callers never share a half-filled module field.
    return new Builder();
  }

  /**
   * Collects the single module the root component needs; the private constructor forces callers
   * through DaggerLiveComponent.builder().
   */
  public static final class Builder {
    /**
     * Stays null until applicationContextModule() is called; build() will not go on while it is
     * null.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // checkNotNull throws NullPointerException at once for a null argument, so the failure
      // points at this call rather than at build(); a second call replaces the first module.
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public HiltManagerBase build() {
      // The module is handed to checkBuilderRequirement with its class before construction. Each build() creates
      // a separate ApplicationComponentImpl with its own providers.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      // The constructor only creates provider wrappers, so nothing from the network or database
      // modules runs until some provider's get() is first called.
      return new ApplicationComponentImpl(applicationContextModule);
    }
  }

  /**
   * Root scope of the graph. It caches one instance of each of its nine bindings through
   * DoubleCheck, and the view-model component reaches these fields through its
   * applicationComponentImpl reference, so every view model built under one root shares the same
   * API service, database and stores.
   */
  private static final class ApplicationComponentImpl extends HiltManagerBase {
    private final ApplicationContextModule applicationContextModule;

    /**
     * Self-reference passed to every SwitchingProvider and child builder so they can read this
     * component's private provider fields.
     */
    private final ApplicationComponentImpl applicationComponentImpl = this;

    /**
     * Provider fields are not final because initialize() assigns them after the constructor stores
     * the module; they must not be read before initialize() returns.
     */
    private Provider<ApiService> apiServiceProvider;

    /**
     * Read by cases 1, 3, 4 and 8, so the RoomDao and every store are made from the one database
     * built in case 2.
     */
    private Provider<AppDatabase> appDatabaseProvider;

    /**
     * Read by the view-model cases 0, 7, 13 and 17, which all receive the same cached RoomDao.
     */
    private Provider<RoomDao> roomDaoProvider;

    /**
     * Read by the injectors that set both members, so every helper they fill shares one keyed
     * store.
     */
    private Provider<KeyedEntityStore> keyedEntityStoreProvider;

    /**
     * Only HostMusicViewModel (view-model case 4) reads this binding.
     */
    private Provider<ChatRecordStore> chatRecordStoreProvider;

    /**
     * Only HostMusicViewModel (view-model case 4) reads this binding.
     */
    private Provider<ContentResolver> contentResolverProvider;

    /**
     * Read by getLiveSeatView for the blacklist factory and by LiveBackgroundSetViewModel in
     * view-model case 8.
     */
    private Provider<Resources> resourcesProvider;

    /**
     * Filled by case 7, which passes a PribeTecPoster to UseCaseModule.provideSearchUseCase; the
     * view-model component reads it in getLiveRoomHelper and for LiveBottomSheetViewModel,
     * LiveGiftViewModel and LiveViewModel.
     */
    private Provider<LogManager> logManagerProvider;

    /**
     * Only OnlineKTVViewModel (view-model case 20) reads this binding.
     */
    private Provider<LoginStore> loginStoreProvider;

    private ApplicationComponentImpl(ApplicationContextModule applicationContextModuleParam) {
      // The module is stored before initialize() runs; cases 0, 2, 5 and 6 read this field when
      // their providers are first asked.
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);

    }

    private PribeTecPoster injectPribeTecPoster(PribeTecPoster instance) {
      // Sets the ApiService through the members injector using the cached root instance, so the
      // poster works through the same API object as every repository helper.
      ApiServiceInjector_MembersInjector.injectApiService(instance, apiServiceProvider.get());

      return instance;
    }

    private PribeTecPoster getPribeTecPoster() {
      // Calls the factory and injector afresh on each call; case 7 is its only caller and sits
      // behind DoubleCheck, so at most one poster is kept per root component.
      return injectPribeTecPoster(PribeTecPosterFactory.newInstance());
    }

    @Override
    public void injectApplication(HeroApplication HeroApplication) {
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return ImmutableSet.of();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each call gives a fresh builder tied to this root, so every retained component shares the
      // root's cached bindings.
      return new ActivityRetainedCBuilder(applicationComponentImpl);
    }

    /**
     * Assignment order does not matter even though case 1 depends on case 2: providers only read
     * each other inside get(), by which time every field here is set.
     */
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // DoubleCheck.provider memoizes the first result with double-checked locking, turning each
      // switching provider into a per-root singleton; without the wrapper each get() would rebuild
      // the API service or open another database.
      this.apiServiceProvider = DoubleCheck.provider(new SwitchingProvider<ApiService>(applicationComponentImpl, 0));
      this.appDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<AppDatabase>(applicationComponentImpl, 2));
      this.roomDaoProvider = DoubleCheck.provider(new SwitchingProvider<RoomDao>(applicationComponentImpl, 1));
      this.keyedEntityStoreProvider = DoubleCheck.provider(new SwitchingProvider<KeyedEntityStore>(applicationComponentImpl, 3));
      this.chatRecordStoreProvider = DoubleCheck.provider(new SwitchingProvider<ChatRecordStore>(applicationComponentImpl, 4));
      this.contentResolverProvider = DoubleCheck.provider(new SwitchingProvider<ContentResolver>(applicationComponentImpl, 5));
      this.resourcesProvider = DoubleCheck.provider(new SwitchingProvider<Resources>(applicationComponentImpl, 6));
      this.logManagerProvider = DoubleCheck.provider(new SwitchingProvider<LogManager>(applicationComponentImpl, 7));
      this.loginStoreProvider = DoubleCheck.provider(new SwitchingProvider<LoginStore>(applicationComponentImpl, 8));
    }

    /**
     * One class serves every application binding by switching on id. Each instance is wrapped with
     * DoubleCheck.provider in initialize before being stored.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      /**
       * Back-reference used inside get() to reach the module and the other cached providers.
       */
      private final ApplicationComponentImpl applicationComponentImpl;

      /**
       * Selects the binding in get(); values 0 through 8 are handled.
       */
      private final int id;

      SwitchingProvider(ApplicationComponentImpl applicationComponentImpl, int id) {
        this.applicationComponentImpl = applicationComponentImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Ids map to bindings as assigned in initialize(): 0 API service, 1 RoomDao, 2 database, 3
        // keyed store, 4 chat store, 5 content resolver, 6 resources, 7 log manager, 8 login
        // store.
        switch (id) {
          case 0:
          // Builds the API service from the application Context taken out of the context module,
          // through the network module's INSTANCE.
          return (T) NetworkModule.INSTANCE.provideHttpApi(ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule));

          case 1:
          // Reads the database provider, so the first RoomDao request also builds the database:
          // roomDaoProvider.get() runs case 1, which calls appDatabaseProvider.get(), which runs
          // case 2 once and caches it; a later keyedEntityStoreProvider.get() reuses that same
          // database.
          return (T) RoomDaoModule.provideRoomDao(applicationComponentImpl.appDatabaseProvider.get());

          case 2:
          // The database is made from the application Context; being behind DoubleCheck it is
          // opened once per root component.
          return (T) DatabaseModule.provideAppDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule));

          case 3:
          // Stores in cases 3, 4 and 8 are each built over the shared database instance rather
          // than separate ones.
          return (T) KeyedEntityStoreModule.provideKeyedEntityStore(applicationComponentImpl.appDatabaseProvider.get());

          case 4:
          return (T) ChatRecordStoreModule.provideChatRecordStore(applicationComponentImpl.appDatabaseProvider.get());

          case 5: // android.content.ContentResolver
          // Like cases 0, 2 and 6, this one needs only the application Context from the module.
          return (T) ContentResolverModule.provideContentResolver(ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule));

          case 6: // android.content.res.Resources
          return (T) ResourcesModule.provideResources(ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule));

          case 7:
          // getPribeTecPoster makes a PribeTecPoster through its factory and sets its ApiService
          // each time this case runs.
          return (T) UseCaseModule.INSTANCE.provideSearchUseCase(applicationComponentImpl.getPribeTecPoster());

          case 8:
          return (T) LoginStoreModule.provideLoginStore(applicationComponentImpl.appDatabaseProvider.get());

          // Any id outside 0 to 8 throws AssertionError carrying that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Gathers the two per-view-model inputs and then builds a ViewModelComponentImpl.
   * ActivityComponentImpl.getHiltInternalFactoryFactory creates it with the root and retained
   * components, so the new component can reach their providers.
   */
  private static final class ViewModelCBuilder implements ViewModelComponentBuilder {
    private final ApplicationComponentImpl applicationComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    /**
     * Both input fields start null; build() checks each before constructing the component.
     */
    private SavedStateHandle savedStateHandle;

    private dagger.hilt.android.ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(ApplicationComponentImpl applicationComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl) {
      this.applicationComponentImpl = applicationComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle savedStateHandle) {
      // Rejects null at once; calling again before build() replaces the earlier handle.
      this.savedStateHandle = Preconditions.checkNotNull(savedStateHandle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(dagger.hilt.android.ViewModelLifecycle viewModelLifecycle) {
      // Same null rule as savedStateHandle(); the lifecycle is passed to initialize() but the
      // view-model cases do not read it.
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public AppLifecycleBase build() {
      // Both savedStateHandle() and viewModelLifecycle() must be called before build(). Each field is handed to checkBuilderRequirement with its
      // class before the component is created.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, dagger.hilt.android.ViewModelLifecycle.class);
      // A new HostMusicIntent and CacheModule are created per build(), so view models made by one
      // ViewModelComponentImpl share one HostMusicIntent while separate builds get separate ones.
      return new ViewModelComponentImpl(applicationComponentImpl, activityRetainedComponentImpl, new HostMusicIntent(), new CacheModule(), savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Per-build scope for view models. It owns one HostMusicIntent, one CacheModule and one
   * SavedStateHandle, exposes 23 providers through getHiltViewModelMap, and builds each view
   * model's helpers by pairing a factory call with an inject method that pulls the API service,
   * and for some types the keyed store, from the root.
   */
  private static final class ViewModelComponentImpl extends AppLifecycleBase {
    private final ApplicationComponentImpl applicationComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    /**
     * Self-reference handed to every view-model SwitchingProvider so its cases can call the
     * private helper getters.
     */
    private final ViewModelComponentImpl viewModelComponentImpl = this;

    /**
     * Twenty-three provider fields, each assigned in initialize() and listed under its class name
     * in getHiltViewModelMap.
     */
    private Provider<AudienceViewModel> audienceViewModelProvider;

    private Provider<CarViewModel> carViewModelProvider;

    private Provider<CompereViewModel> compereViewModelProvider;

    private Provider<DecorateViewModel> decorateViewModelProvider;

    private Provider<HostMusicViewModel> hostMusicViewModelProvider;

    private Provider<InputViewModel> inputViewModelProvider;

    private Provider<GalnoTecViewModel> galnoTecViewModelProvider;

    private Provider<LegacyViewModel> legacyViewModelProvider;

    private Provider<LiveBackgroundSetViewModel> liveBackgroundSetViewModelProvider;

    private Provider<LiveBottomSheetViewModel> liveBottomSheetViewModelProvider;

    private Provider<LiveBurstViewModel> liveBurstViewModelProvider;

    private Provider<LiveCarViewModel> liveCarViewModelProvider;

    private Provider<LiveDrawerViewModel> liveDrawerViewModelProvider;

    private Provider<LiveGiftViewModel> liveGiftViewModelProvider;

    private Provider<LiveInfoViewModel> liveInfoViewModelProvider;

    private Provider<LivePrivateChatViewModel> livePrivateChatViewModelProvider;

    private Provider<LiveSongViewModel> liveSongViewModelProvider;

    private Provider<LiveViewModel> liveViewModelProvider;

    private Provider<LuckyBubbleViewModel> luckyBubbleViewModelProvider;

    private Provider<NetworkOptimizer> networkOptimizerProvider;

    private Provider<OnlineKTVViewModel> onlineKTVViewModelProvider;

    private Provider<PriorityViewModel> priorityViewModelProvider;

    private Provider<WebSongBookViewModel> webSongBookViewModelProvider;

    /**
     * Used only by getLiveRoomRepository to obtain the AudioFocusManager.
     */
    private final CacheModule cacheModule;

    /**
     * Handed straight to the view models that take it: cases 4, 15, 16, 17, 20 and 21.
     */
    private final SavedStateHandle savedStateHandle;

    /**
     * Shared state for this component: every LiveSettingsFactory.newInstance call wraps it, and
     * getLiveRoomHelper and getLiveTimerHelper pass it on as well.
     */
    private final HostMusicIntent hostMusicIntent;

    private ViewModelComponentImpl(ApplicationComponentImpl applicationComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl, HostMusicIntent hostMusicIntentParam,
        CacheModule cacheModuleParam, SavedStateHandle savedStateHandleParam,
        dagger.hilt.android.ViewModelLifecycle viewModelLifecycleParam) {
      this.applicationComponentImpl = applicationComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      // hostMusicIntent is assigned before setSongEvents because getLiveRoomHelper reads the
      // field; the method reference does not run getLiveRoomHelper here, it lets HostMusicIntent
      // build a listener chain whenever it invokes the reference.
      this.hostMusicIntent = hostMusicIntentParam;
      hostMusicIntentParam.setSongEvents(this::getLiveRoomHelper);
      this.savedStateHandle = savedStateHandleParam;
      this.cacheModule = cacheModuleParam;
      // initialize() runs last; it only creates providers, which read hostMusicIntent, cacheModule
      // and savedStateHandle later, when asked for a view model.
      initialize(hostMusicIntentParam, cacheModuleParam, savedStateHandleParam, viewModelLifecycleParam);

    }

    private AudioFocusManager getLiveRoomRepository() {
      // Returns an AudioFocusManager made by the audio-focus module from cacheModule and the
      // application Context; getLiveRoomHelper calls it once per listener chain.
      return AudioFocusModule_ProvideAudioFocusManagerFactory.provideAudioFocusManager(cacheModule, ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule));
    }

    private AudienceRepository getAudienceHelper() {
      // The helper getters below share one pattern: get an instance from its factory, then pass it
      // through the matching inject method to set root members. Each call repeats both steps, so
      // no helper is cached in this component.
      return injectAudienceHelper(AudienceHelperFactory.newInstance());
    }

    private CarRepository getOnlineKtvFragmentInjector() {
      // Used by CarViewModel and LiveCarViewModel; each of those makes its own call.
      return injectCarRepository(CarRepositoryFactory.newInstance());
    }

    private SongEventListener getLiveRoomHelper() {
      // Assembles a SongEventListener from seven arguments evaluated left to right:
      // hostMusicIntent, the application Context, the cached log manager and database, then three
      // per-call helpers (a SoundEffectPlayer2 from getLiveNetworkView, an AudioFocusManager from
      // getLiveRoomRepository, a LiveRepository from getLiveAudioView). Each call repeats that
      // helper construction.
      return LiveUseCaseFactory.newInstance(hostMusicIntent, ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponentImpl.applicationContextModule), applicationComponentImpl.logManagerProvider.get(), applicationComponentImpl.appDatabaseProvider.get(), getLiveNetworkView(), getLiveRoomRepository(), getLiveAudioView());
    }

    private DecorateInfo getOnlineKtvDialogInjector() {
      // Used by DecorateViewModel and LiveBackgroundSetViewModel, each with its own call.
      return injectOnlineKtvDialog(DecorateInfoFactory.newInstance());
    }

    private GiftRepository getWebSongBookInjector() {
      // Used by DecorateViewModel and LiveGiftViewModel; the GiftRepository gets both the API
      // service and the keyed store.
      return injectWebSongBook(ProviderFactory.newInstance());
    }

    private com.app.hero.ui.page.live.utils.LiveRepository getLiveAudioView() {
      // This LiveRepository is com.app.hero.ui.page.live.utils.LiveRepository, a different type
      // from the event.LiveRepository returned by getLiveMicView.
      return injectLiveAudioView(SettingsHelperProvider.createSettingsHelper());
    }

    private ResourceDownloader getLiveCoreView() {
      // A ResourceDownloader for LegacyViewModel and LiveBurstViewModel, made separately for each.
      return injectLiveCoreView(ResourceDownloaderFactory.newInstance());
    }

    private SoundEffectPlayer2 getLiveNetworkView() {
      // A SoundEffectPlayer2 obtained from the lyric-parser provider and then injected; used by
      // DecorateViewModel and by getLiveRoomHelper.
      return injectLiveNetworkView(LyricParserProvider.createLyricParser());
    }

    private BaseRepository getLiveSongViewInjector() {
      // Used only by HostMusicViewModel.
      return injectLiveSongView(BaseRepositoryFactory.newInstance());
    }

    private UserInfoRepository getLiveTimerView() {
      // Returns a UserInfoRepository for LiveBottomSheetViewModel, which also receives
      // getLiveMicView and getLiveSeatView.
      return injectLiveTimer(LiveViewModelFactory.newInstance());
    }

    private LiveRepository getLiveMicView() {
      // Returns event.LiveRepository; its injector sets only the API service.
      return injectLiveMicView(LiveRepositoryProvider.newInstance());
    }

    private BlacklistRepository getLiveSeatView() {
      // The blacklist factory needs Resources, taken from the root's cached provider, before the
      // API service is injected.
      return injectLiveSeatView(BlacklistRepositoryFactory.newInstance(applicationComponentImpl.resourcesProvider.get()));
    }

    private OnlineKTVRepository getOnlineKtvRepository() {
      // Only OnlineKTVViewModel uses this repository.
      return injectOnlineKTVRepository(OnlineKTVRepositoryProvider.provide());
    }

    private LiveRoomDataSource getLiveGiftView() {
      // Called separately by LiveViewModel and NetworkOptimizer, so each gets the result of its
      // own factory call.
      return injectLiveGiftView(LiveStateFactory.newInstance());
    }

    /**
     * LiveViewModel (case 17) and LivePrivateChatViewModel (case 15) use this: the first caller's
     * SongEventListener chain makes the shared LiveController, later callers get that one.
     */
    private LiveController getLiveTimerHelper() {
      // Calls getLiveRoomHelper again on each call, so the SongEventListener handed to
      // LiveRepositoryFactory.newInstance, with its three helpers, is built anew each time;
      // LiveViewModel and LivePrivateChatViewModel each trigger their own call.
      return LiveRepositoryFactory.newInstance(hostMusicIntent, getLiveRoomHelper());
    }

    private JalnoRixQaRepository getJalnoRixQaRepository() {
      // Used by LiveSongViewModel only.
      return injectLiveJalnoRix(JalnoRixRepositoryFactory.newInstance());
    }

    private GuideSongLoader getLiveSongList() {
      // Used by GalnoTecViewModel only; its injector sets only the API service.
      return injectLiveSongList(LeadSingViewModelModule_GetSongFactory.newInstance());
    }

    @Override
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
      // Maps fully qualified class names to providers; the 23 entries match the 23 fields and the
      // expected size given to the builder. Each raw (Provider) cast is needed because
      // Provider<AudienceViewModel> is not a Provider<ViewModel> under Java generics. build()
      // throws IllegalArgumentException on a duplicate key, and a view model whose name is absent
      // cannot be produced here.
      return ImmutableMap.<String, Provider<ViewModel>>builderWithExpectedSize(23).put("com.app.hero.ui.page.live.audience.AudienceViewModel", (Provider) audienceViewModelProvider).put("com.app.hero.ui.page.live.car.CarViewModel", (Provider) carViewModelProvider).put("com.app.hero.ui.page.live.compere.CompereViewModel", (Provider) compereViewModelProvider).put("com.app.hero.ui.page.live.decorate.DecorateViewModel", (Provider) decorateViewModelProvider).put("com.app.hero.ui.page.live.compere.hostMusic.HostMusicViewModel", (Provider) hostMusicViewModelProvider).put("com.app.hero.ui.page.live.input.InputViewModel", (Provider) inputViewModelProvider).put("com.app.hero.ui.page.live.galnoTec.GalnoTecViewModel", (Provider) galnoTecViewModelProvider).put("com.app.hero.ui.page.live.LegacyViewModel", (Provider) legacyViewModelProvider).put("com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetViewModel", (Provider) liveBackgroundSetViewModelProvider).put("com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel", (Provider) liveBottomSheetViewModelProvider).put("com.app.hero.ui.page.live.components.LiveBurstViewModel", (Provider) liveBurstViewModelProvider).put("com.app.hero.ui.page.live.car.LiveCarViewModel", (Provider) liveCarViewModelProvider).put("com.app.hero.ui.page.live.audience.LiveDrawerViewModel", (Provider) liveDrawerViewModelProvider).put("com.app.hero.ui.page.live.gift.LiveGiftViewModel", (Provider) liveGiftViewModelProvider).put("com.app.hero.ui.page.live.LiveInfoViewModel", (Provider) liveInfoViewModelProvider).put("com.app.hero.ui.page.live.audience.LivePrivateChatViewModel", (Provider) livePrivateChatViewModelProvider).put("com.app.hero.ui.page.live.song.LiveSongViewModel", (Provider) liveSongViewModelProvider).put("com.app.hero.ui.page.live.LiveViewModel", (Provider) liveViewModelProvider).put("com.app.hero.ui.page.live.bubble.LuckyBubbleViewModel", (Provider) luckyBubbleViewModelProvider).put("com.app.hero.ui.page.live.utils.NetworkOptimizer", (Provider) networkOptimizerProvider).put("com.app.hero.ui.live.list.OnlineKTVViewModel", (Provider) onlineKTVViewModelProvider).put("com.app.hero.ui.page.live.priority.PriorityViewModel", (Provider) priorityViewModelProvider).put("com.app.hero.ui.page.live.audience.WebSongBookViewModel", (Provider) webSongBookViewModelProvider).build();
    }

    private CarRepository injectCarRepository(CarRepository instance) {
      // The injectors from here through injectLiveNetworkView set two members, the cached API
      // service and the cached keyed store, both from the root, so every helper they fill works
      // through the same objects.
      ApiServiceInjector_MembersInjector.injectApiService(instance, applicationComponentImpl.apiServiceProvider.get());
      KeyedEntityStoreInjector_MembersInjector.injectKeyedEntityStore(instance, applicationComponentImpl.keyedEntityStoreProvider.get());
      return instance;
    }

    private DecorateInfo injectOnlineKtvDialog(DecorateInfo instance) {
      ApiServiceInjector_MembersInjector.injectApiService(instance, applicationComponentImpl.apiServiceProvider.get());
      KeyedEntityStoreInjector_MembersInjector.injectKeyedEntityStore(instance, applicationComponentImpl.keyedEntityStoreProvider.get());
      return instance;
    }

    private GiftRepository injectWebSongBook(GiftRepository instance) {
      ApiServiceInjector_MembersInjector.injectApiService(instance, applicationComponentImpl.apiServiceProvider.get());
      KeyedEntityStoreInjector_MembersInjector.injectKeyedEntityStore(instance, applicationComponentImpl.keyedEntityStoreProvider.get());
      return instance;
    }

    private BaseRepository injectLiveSongView(BaseRepository instance) {
      ApiServiceInjector_MembersInjector.injectApiService(instance, applicationComponentImpl.apiServiceProvider.get());
      KeyedEntityStoreInjector_MembersInjector.injectKeyedEntityStore(instance, applicationComponentImpl.keyedEntityStoreProvider.get());
      return instance;
    }

    private LiveRoomDataSource injectLiveGiftView(LiveRoomDataSource instance) {
      ApiServiceInjector_MembersInjector.injectApiService(instance, applicationComponentImpl.apiServiceProvider.get());
      KeyedEntityStoreInjector_MembersInjector.injectKeyedEntityStore(instance, applicationComponentImpl.keyedEntityStoreProvider.get());
      return instance;
    }

    private JalnoRixQaRepository injectLiveJalnoRix(JalnoRixQaRepository instance) {
      ApiServiceInjector_MembersInjector.injectApiService(instance, applicationComponentImpl.apiServiceProvider.get());
      KeyedEntityStoreInjector_MembersInjector.injectKeyedEntityStore(instance, applicationComponentImpl.keyedEntityStoreProvider.get());
      return instance;
    }

    private com.app.hero.ui.page.live.utils.LiveRepository injectLiveAudioView(com.app.hero.ui.page.live.utils.LiveRepository instance) {
      // Same two members as the injectors above, for the settings-helper LiveRepository used by
      // getLiveRoomHelper.
      ApiServiceInjector_MembersInjector.injectApiService(instance, applicationComponentImpl.apiServiceProvider.get());
      KeyedEntityStoreInjector_MembersInjector.injectKeyedEntityStore(instance, applicationComponentImpl.keyedEntityStoreProvider.get());
      return instance;
    }

    private ResourceDownloader injectLiveCoreView(ResourceDownloader instance) {
      ApiServiceInjector_MembersInjector.injectApiService(instance, applicationComponentImpl.apiServiceProvider.get());
      KeyedEntityStoreInjector_MembersInjector.injectKeyedEntityStore(instance, applicationComponentImpl.keyedEntityStoreProvider.get());
      return instance;
    }

    private SoundEffectPlayer2 injectLiveNetworkView(SoundEffectPlayer2 instance) {
      ApiServiceInjector_MembersInjector.injectApiService(instance, applicationComponentImpl.apiServiceProvider.get());
      KeyedEntityStoreInjector_MembersInjector.injectKeyedEntityStore(instance, applicationComponentImpl.keyedEntityStoreProvider.get());
      return instance;
    }

    private GuideSongLoader injectLiveSongList(GuideSongLoader instance) {
      // The injectors from here to the end set only the API service; these types receive no keyed
      // store.
      ApiServiceInjector_MembersInjector.injectApiService(instance, applicationComponentImpl.apiServiceProvider.get());
      return instance;
    }

    private LiveRepository injectLiveMicView(LiveRepository instance) {
      ApiServiceInjector_MembersInjector.injectApiService(instance, applicationComponentImpl.apiServiceProvider.get());
      return instance;
    }

    private OnlineKTVRepository injectOnlineKTVRepository(OnlineKTVRepository instance) {
      ApiServiceInjector_MembersInjector.injectApiService(instance, applicationComponentImpl.apiServiceProvider.get());
      return instance;
    }

    private UserInfoRepository injectLiveTimer(UserInfoRepository instance) {
      ApiServiceInjector_MembersInjector.injectApiService(instance, applicationComponentImpl.apiServiceProvider.get());
      return instance;
    }

    private BlacklistRepository injectLiveSeatView(BlacklistRepository instance) {
      // The blacklist repository already got Resources from its factory; only the API service is
      // added here.
      ApiServiceInjector_MembersInjector.injectApiService(instance, applicationComponentImpl.apiServiceProvider.get());
      return instance;
    }

    private AudienceRepository injectAudienceHelper(AudienceRepository instance) {
      ApiServiceInjector_MembersInjector.injectApiService(instance, applicationComponentImpl.apiServiceProvider.get());
      return instance;
    }

    private void initialize(final HostMusicIntent hostMusicIntentParam,
        final CacheModule cacheModuleParam, final SavedStateHandle savedStateHandleParam,
        final dagger.hilt.android.ViewModelLifecycle viewModelLifecycleParam) {
      // Ids are matched only against the cases in SwitchingProvider.get. Each id from 0 to 22
      // needs exactly one case, or get() throws AssertionError. Unlike the application providers,
      // these are not wrapped in DoubleCheck, so every get() builds a new view model, and its
      // helpers come from fresh factory calls.
      this.audienceViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 0);
      this.carViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 1);
      this.compereViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 2);
      this.decorateViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 3);
      this.hostMusicViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 4);
      this.inputViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 5);
      this.galnoTecViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 6);
      this.legacyViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 7);
      this.liveBackgroundSetViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 8);
      this.liveBottomSheetViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 9);
      this.liveBurstViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 10);
      this.liveCarViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 11);
      this.liveDrawerViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 12);
      this.liveGiftViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 13);
      this.liveInfoViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 14);
      this.livePrivateChatViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 15);
      this.liveSongViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 16);
      this.liveViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 17);
      this.luckyBubbleViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 18);
      this.networkOptimizerProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 19);
      this.onlineKTVViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 20);
      this.priorityViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 21);
      // Id 22 is the last; a new view model needs a field, an id here, a case in get(), an entry
      // in getHiltViewModelMap and a key in getHiltViewModelKeys.
      this.webSongBookViewModelProvider = new SwitchingProvider<>(applicationComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 22);
    }

    private static final class SwitchingProvider<T> implements Provider<T> {
      /**
       * Holds all three component references so a case can reach root singletons, the view-model
       * component's helpers and its shared fields.
       */
      private final ApplicationComponentImpl applicationComponentImpl;

      private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

      private final ViewModelComponentImpl viewModelComponentImpl;

      /**
       * Chosen in initialize(); 0 to 22 are handled.
       */
      private final int id;

      SwitchingProvider(ApplicationComponentImpl applicationComponentImpl,
          ActivityRetainedComponentImpl activityRetainedComponentImpl,
          ViewModelComponentImpl viewModelComponentImpl, int id) {
        this.applicationComponentImpl = applicationComponentImpl;
        this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        this.viewModelComponentImpl = viewModelComponentImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // No caching: each call evaluates its case from scratch, creating a new view model and
        // fresh helper objects, while root bindings come back cached.
        switch (id) {
          case 0: // com.app.hero.ui.page.live.audience.AudienceViewModel
          // LiveSettingsFactory.newInstance is called anew in each case that needs it, but every
          // call wraps the same hostMusicIntent of this component.
          return (T) new AudienceViewModel(viewModelComponentImpl.getAudienceHelper(), LiveSettingsFactory.newInstance(viewModelComponentImpl.hostMusicIntent), applicationComponentImpl.roomDaoProvider.get());

          case 1: // com.app.hero.ui.page.live.car.CarViewModel
          // Gets its CarRepository from its own getOnlineKtvFragmentInjector call, with API
          // service and keyed store set.
          return (T) new CarViewModel(viewModelComponentImpl.getOnlineKtvFragmentInjector());

          case 2: // com.app.hero.ui.page.live.compere.CompereViewModel
          // Depends only on live settings built from the shared hostMusicIntent.
          return (T) new CompereViewModel(LiveSettingsFactory.newInstance(viewModelComponentImpl.hostMusicIntent));

          case 3: // com.app.hero.ui.page.live.decorate.DecorateViewModel
          return (T) new DecorateViewModel(viewModelComponentImpl.getOnlineKtvDialogInjector(), viewModelComponentImpl.getWebSongBookInjector(), viewModelComponentImpl.getLiveNetworkView());

          case 4: // com.app.hero.ui.page.live.compere.hostMusic.HostMusicViewModel
          // HostMusicViewModel takes five inputs: a BaseRepository helper, the cached chat store,
          // live settings, this component's saved state and the cached content resolver.
          return (T) new HostMusicViewModel(viewModelComponentImpl.getLiveSongViewInjector(), applicationComponentImpl.chatRecordStoreProvider.get(), LiveSettingsFactory.newInstance(viewModelComponentImpl.hostMusicIntent), viewModelComponentImpl.savedStateHandle, applicationComponentImpl.contentResolverProvider.get());

          case 5: // com.app.hero.ui.page.live.input.InputViewModel
          return (T) new InputViewModel(LiveSettingsFactory.newInstance(viewModelComponentImpl.hostMusicIntent));

          case 6: // com.app.hero.ui.page.live.galnoTec.GalnoTecViewModel
          // GuideSongLoader comes from getLiveSongList, whose injector sets only the API service.
          return (T) new GalnoTecViewModel(viewModelComponentImpl.getLiveSongList(), LiveSettingsFactory.newInstance(viewModelComponentImpl.hostMusicIntent));

          case 7: // com.app.hero.ui.page.live.LegacyViewModel
          // getLiveCoreView builds a ResourceDownloader here, and case 10 makes its own separate
          // one.
          return (T) new LegacyViewModel(LiveSettingsFactory.newInstance(viewModelComponentImpl.hostMusicIntent), applicationComponentImpl.roomDaoProvider.get(), viewModelComponentImpl.getLiveCoreView());

          case 8: // com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetViewModel
          // Reads the cached Resources, the same object the blacklist factory gets in
          // getLiveSeatView.
          return (T) new LiveBackgroundSetViewModel(viewModelComponentImpl.getOnlineKtvDialogInjector(), LiveSettingsFactory.newInstance(viewModelComponentImpl.hostMusicIntent), applicationComponentImpl.resourcesProvider.get());

          case 9: // com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel
          // Arguments are evaluated left to right, so the event LiveRepository,
          // UserInfoRepository, settings, BlacklistRepository and log manager are obtained in that
          // order; an exception from an earlier helper stops the later ones.
          return (T) new LiveBottomSheetViewModel(viewModelComponentImpl.getLiveMicView(), viewModelComponentImpl.getLiveTimerView(), LiveSettingsFactory.newInstance(viewModelComponentImpl.hostMusicIntent), viewModelComponentImpl.getLiveSeatView(), applicationComponentImpl.logManagerProvider.get());

          case 10: // com.app.hero.ui.page.live.components.LiveBurstViewModel
          // Takes only a ResourceDownloader from its own getLiveCoreView call.
          return (T) new LiveBurstViewModel(viewModelComponentImpl.getLiveCoreView());

          case 11: // com.app.hero.ui.page.live.car.LiveCarViewModel
          // Same CarRepository helper as case 1, plus live settings.
          return (T) new LiveCarViewModel(viewModelComponentImpl.getOnlineKtvFragmentInjector(), LiveSettingsFactory.newInstance(viewModelComponentImpl.hostMusicIntent));

          case 12: // com.app.hero.ui.page.live.audience.LiveDrawerViewModel
          // Takes no dependencies.
          return (T) new LiveDrawerViewModel();

          case 13: // com.app.hero.ui.page.live.gift.LiveGiftViewModel
          // The GiftRepository comes from getWebSongBookInjector, the same helper
          // DecorateViewModel uses, built anew here.
          return (T) new LiveGiftViewModel(viewModelComponentImpl.getWebSongBookInjector(), LiveSettingsFactory.newInstance(viewModelComponentImpl.hostMusicIntent), applicationComponentImpl.logManagerProvider.get(), applicationComponentImpl.roomDaoProvider.get());

          case 14: // com.app.hero.ui.page.live.LiveInfoViewModel
          return (T) new LiveInfoViewModel(LiveSettingsFactory.newInstance(viewModelComponentImpl.hostMusicIntent));

          case 15: // com.app.hero.ui.page.live.audience.LivePrivateChatViewModel
          // Opened from LiveMainActivity no LiveViewModel has made the controller yet: it is made
          // here as LiveViewModel makes it (its engine is entered only by start()).
          return (T) new LivePrivateChatViewModel(viewModelComponentImpl.savedStateHandle, viewModelComponentImpl.getLiveTimerHelper());

          case 16: // com.app.hero.ui.page.live.song.LiveSongViewModel
          // Receives a JalnoRixQaRepository with both members injected, settings and the shared
          // SavedStateHandle.
          return (T) new LiveSongViewModel(viewModelComponentImpl.getJalnoRixQaRepository(), LiveSettingsFactory.newInstance(viewModelComponentImpl.hostMusicIntent), viewModelComponentImpl.savedStateHandle);

          case 17: // com.app.hero.ui.page.live.LiveViewModel
          // getLiveTimerHelper runs here independently of case 15, so a LiveViewModel and a
          // LivePrivateChatViewModel built from one component each get the controller returned by
          // their own factory call.
          return (T) new LiveViewModel(viewModelComponentImpl.getLiveTimerHelper(), viewModelComponentImpl.getLiveGiftView(), applicationComponentImpl.logManagerProvider.get(), viewModelComponentImpl.savedStateHandle, applicationComponentImpl.roomDaoProvider.get());

          case 18: // com.app.hero.ui.page.live.bubble.LuckyBubbleViewModel
          return (T) new LuckyBubbleViewModel(LiveSettingsFactory.newInstance(viewModelComponentImpl.hostMusicIntent));

          case 19: // com.app.hero.ui.page.live.utils.NetworkOptimizer
          // Shares nothing with LiveViewModel beyond root bindings and hostMusicIntent: its
          // LiveRoomDataSource comes from a separate getLiveGiftView call.
          return (T) new NetworkOptimizer(LiveSettingsFactory.newInstance(viewModelComponentImpl.hostMusicIntent), viewModelComponentImpl.getLiveGiftView());

          case 20: // com.app.hero.ui.live.list.OnlineKTVViewModel
          // Needs the cached login store alongside the OnlineKTV repository and the saved state.
          return (T) new OnlineKTVViewModel(viewModelComponentImpl.getOnlineKtvRepository(), applicationComponentImpl.loginStoreProvider.get(), viewModelComponentImpl.savedStateHandle);

          case 21: // com.app.hero.ui.page.live.priority.PriorityViewModel
          // Settings plus the shared SavedStateHandle; no repository helper.
          return (T) new PriorityViewModel(LiveSettingsFactory.newInstance(viewModelComponentImpl.hostMusicIntent), viewModelComponentImpl.savedStateHandle);

          case 22: // com.app.hero.ui.page.live.audience.WebSongBookViewModel
          return (T) new WebSongBookViewModel(LiveSettingsFactory.newInstance(viewModelComponentImpl.hostMusicIntent));

          // An id outside 0 to 22 throws AssertionError with that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Needs no inputs, so build() has no requirement checks and cannot fail on a missing value.
   */
  private static final class ActivityRetainedCBuilder implements ActivityRetainedComponentBuilder {
    private final ApplicationComponentImpl applicationComponentImpl;

    private ActivityRetainedCBuilder(ApplicationComponentImpl applicationComponentImpl) {
      this.applicationComponentImpl = applicationComponentImpl;
    }

    @Override
    public HiltComponentBase build() {
      // Each build() makes a distinct retained component, each with its own cached lifecycle.
      return new ActivityRetainedComponentImpl(applicationComponentImpl);
    }
  }

  /**
   * Scope that outlives a single activity instance. It holds one lazily made
   * ActivityRetainedLifecycle and creates activity builders that carry both this component and the
   * root.
   */
  private static final class ActivityRetainedComponentImpl extends HiltComponentBase {
    private final ApplicationComponentImpl applicationComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl = this;

    /**
     * Assigned in initialize(); non-null once the constructor returns.
     */
    private Provider<dagger.hilt.android.ActivityRetainedLifecycle> activityRetainedLifecycleProvider;

    private ActivityRetainedComponentImpl(ApplicationComponentImpl applicationComponentImpl) {
      this.applicationComponentImpl = applicationComponentImpl;

      // initialize() only wraps the provider; the lifecycle itself is made on the first
      // getActivityRetainedLifecycle call.
      initialize();

    }

    @Override
    public dagger.hilt.android.ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // Returns what the DoubleCheck-wrapped provider gives, which comes from the lifecycle factory
      // in case 0.
      return activityRetainedLifecycleProvider.get();
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Fresh builder per call; every activity component from it shares this retained component.
      return new ActivityCBuilder(applicationComponentImpl, activityRetainedComponentImpl);
    }

    private void initialize() {
      // Wrapped in DoubleCheck so every getActivityRetainedLifecycle call on this component
      // returns the same object.
      this.activityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<dagger.hilt.android.ActivityRetainedLifecycle>(applicationComponentImpl, activityRetainedComponentImpl, 0));
    }

    private static final class SwitchingProvider<T> implements Provider<T> {
      private final ApplicationComponentImpl applicationComponentImpl;

      private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

      private final int id;

      SwitchingProvider(ApplicationComponentImpl applicationComponentImpl,
          ActivityRetainedComponentImpl activityRetainedComponentImpl, int id) {
        this.applicationComponentImpl = applicationComponentImpl;
        this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Only id 0 exists; any other throws AssertionError.
        switch (id) {
          case 0:
          // Delegates to the Hilt lifecycle module factory; the result is cached by the
          // DoubleCheck wrapper, not here.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Requires the Activity before build() and passes it, with both parents, to the new activity
   * component.
   */
  private static final class ActivityCBuilder implements ActivityComponentBuilder {
    private final ApplicationComponentImpl applicationComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    /**
     * Null until activity() is called.
     */
    private Activity activity;

    private ActivityCBuilder(ApplicationComponentImpl applicationComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl) {
      this.applicationComponentImpl = applicationComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // Null is rejected at once; the last call wins.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public AppComponent build() {
      // checkBuilderRequirement throws IllegalStateException naming Activity when activity() was
      // never called.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      // The activity must be set with activity() before build(). Each build() creates a separate activity
      // component.
      return new ActivityComponentImpl(applicationComponentImpl, activityRetainedComponentImpl, activity);
    }
  }

  /**
   * Per-activity scope. It creates fragment builders and the view-model factory factory, and lists
   * the 23 view-model keys.
   */
  private static final class ActivityComponentImpl extends AppComponent {
    private final ApplicationComponentImpl applicationComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    /**
     * Self-reference handed to FragmentCBuilder so fragment components can call back into
     * getHiltInternalFactoryFactory.
     */
    private final ActivityComponentImpl activityComponentImpl = this;

    private ActivityComponentImpl(ApplicationComponentImpl applicationComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl, Activity activityParam) {
      this.applicationComponentImpl = applicationComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;


    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Each call returns a new builder carrying all three parent references.
      return new FragmentCBuilder(applicationComponentImpl, activityRetainedComponentImpl, activityComponentImpl);
    }

    @Override
    public dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Each call builds a new key set and a new, unfilled ViewModelCBuilder; that builder still
      // needs savedStateHandle() and viewModelLifecycle() before its build() will pass the checks.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getHiltViewModelKeys(), new ViewModelCBuilder(applicationComponentImpl, activityRetainedComponentImpl));
    }

    @Override
    public void injectLiveRoomPrivinixActivity(LiveRoomPrivinixActivity LiveRoomPrivinixActivity) {
    }

    @Override
    public void inject(PriorityActivity PriorityActivity) {
    }

    @Override
    public void onBrowseRequested(WebViewOfBrowseActivity WebViewOfBrowseActivity) {
    }

    @Override
    public void inject(LiveHostEditActivity LiveHostEditActivity) {
    }

    @Override
    public void inject(LiveBackgroundSetActivity LiveBackgroundSetActivity) {
    }

    @Override
    public void injectAudience(LivePrivateChatActivity2 LivePrivateChatActivity2) {
    }

    @Override
    public void injectHomeActivity(HomeActivity HomeActivity) {
    }

    @Override
    public void injectContainerActivity(ContainerActivity ContainerActivity) {
    }

    @Override
    public void injectLiveActivity(LiveActivity LiveActivity) {
    }

    public Set<String> getHiltViewModelKeys() {
      // Builds the key set from 23 provider calls; ImmutableSet.of keeps only the first of any
      // duplicate values, so two providers returning the same string would leave fewer than 23
      // keys.
      return ImmutableSet.<String>of(AudienceViewModelKey.provide(), CarViewModelKey.key(), CompereViewModelKey.provide(), DecorateKey.provide(), MusicKey.provide(), SpeechKey.provide(), GalnoTecViewModelKey.getViewModelKey(), LiveKeyProvider.provide(), BackgroundSetClassName.provide(), LiveEventKey.provide(), GiftKey.provide(), LiveCarViewModelKey.key(), LiveDrawerKey.provide(), LiveGiftViewModelRef.getViewModelKey(), LiveInfoViewModelKey.provide(), LivePrivateChatViewModelKey.provide(), JalnoRixViewModelKey.provide(), LiveViewModelKey.provide(), LuckyBubbleViewModelKeyProvider.getViewModelKey(), NetworkOptimizerClassNameProvider.getClassName(), OnlineKTVViewModelKey.provide(), PriorityClassName.provide(), WebSongBookViewModelKey.provide());
    }
  }

  /**
   * Requires the Fragment before build() and passes it, with all three parents, to the new
   * fragment component.
   */
  private static final class FragmentCBuilder implements FragmentComponentBuilder {
    private final ApplicationComponentImpl applicationComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityComponentImpl activityComponentImpl;

    /**
     * Null until fragment() is called.
     */
    private Fragment fragment;

    private FragmentCBuilder(ApplicationComponentImpl applicationComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        ActivityComponentImpl activityComponentImpl) {
      this.applicationComponentImpl = applicationComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityComponentImpl = activityComponentImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      // Null is rejected at once; the last call wins.
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public LiveComponentBase build() {
      // checkBuilderRequirement throws IllegalStateException naming Fragment when fragment() was
      // never called.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      // The fragment must be set with fragment() before build(). Each build() creates a separate fragment
      // component.
      return new HiltFragmentComponentImpl(applicationComponentImpl, activityRetainedComponentImpl, activityComponentImpl, fragment);
    }
  }

  /**
   * Per-fragment scope; it adds no bindings of its own and forwards view-model creation to its
   * activity component.
   */
  private static final class HiltFragmentComponentImpl extends LiveComponentBase {
    private final ApplicationComponentImpl applicationComponentImpl;

    private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

    private final ActivityComponentImpl activityComponentImpl;

    private final HiltFragmentComponentImpl fragmentComponentImpl = this;

    private HiltFragmentComponentImpl(ApplicationComponentImpl applicationComponentImpl,
        ActivityRetainedComponentImpl activityRetainedComponentImpl,
        ActivityComponentImpl activityComponentImpl, Fragment fragmentParam) {
      this.applicationComponentImpl = applicationComponentImpl;
      this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      this.activityComponentImpl = activityComponentImpl;


    }

    @Override
    public dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates to the activity component, so a fragment sees the same 23 keys and view models
      // built against the same retained and root components; each call still produces a new
      // ViewModelCBuilder.
      return activityComponentImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public void inject(LiveListFragment LiveListFragment) {
    }

    @Override
    public void injectLiveBottomSheetDialog(LiveBottomSheetDialog LiveBottomSheetDialog) {
    }

    @Override
    public void injectWebSongBook(AudienceTabsFragment AudienceTabsFragment) {
    }

    @Override
    public void injectLiveSongHome(LiveSongHomeWebFragment LiveSongHomeWebFragment) {
    }

    @Override
    public void injectMusicFragment(MusicFragment MusicFragment) {
    }

    @Override
    public void injectGiftDialogFragment(GiftDialogFragment GiftDialogFragment) {
    }

    @Override
    public void injectGuideFragment(GuideFragment GuideFragment) {
    }

    @Override
    public void injectGiftPanel(GiftPanel GiftPanel) {
    }

    @Override
    public void injectDecorateFragment(CompereFragment CompereFragment) {
    }

    @Override
    public void injectLiveGiftFragment(LiveGiftFragment LiveGiftFragment) {
    }

    @Override
    public void injectBaseFragment(BaseFragment BaseFragment) {
    }

    @Override
    public void inject(HuaweiVolFragment HuaweiVolFragment) {
    }

    @Override
    public void injectHostMusicView(HostMusicView HostMusicView) {
    }

    @Override
    public void injectLiveSingContentBaseFragment(
        LiveSingContentBaseFragment LiveSingContentBaseFragment) {
    }
  }
}
