package download;

import app.query.ApiService;
import com.app.hero.repository.RemoteRepository;

/**
 * Member injector in the form Dagger generates: gives the repositories DaggerLiveComponent builds
 * the application's ApiService (NetworkModule's, with the app's headers). Types that are not
 * RemoteRepositories build their requests on a RemoteRepository of their own and keep its client.
 */
public final class ApiServiceInjector_MembersInjector {

  private ApiServiceInjector_MembersInjector() {
  }

  public static void injectApiService(Object instance, ApiService apiService) {
    if (instance instanceof RemoteRepository) {
      ((RemoteRepository) instance).setApi(apiService);
    }
  }
}
