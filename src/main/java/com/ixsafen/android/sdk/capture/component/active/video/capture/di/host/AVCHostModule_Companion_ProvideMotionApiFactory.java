/*
 * Supplies a MotionApi by reading the fetcher from its provider on every get() and passing it to
 * AVCHostModule.Companion.provideMotionApi. No instance is cached here, so any scoping comes from
 * whatever wraps this factory.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.di.host;

import com.ixsafen.android.sdk.capture.component.active.video.capture.data.remote.MotionApi;
import com.ixsafen.api.client.IxsafenFetcher;
import com.ixsafen.dagger.internal.Factory;
import com.ixsafen.dagger.internal.Preconditions;
import com.ixsafen.javax.inject.Provider;

public final class AVCHostModule_Companion_ProvideMotionApiFactory implements Factory<MotionApi> {
  private final Provider<IxsafenFetcher> ixsafenFetcherProvider;

  public AVCHostModule_Companion_ProvideMotionApiFactory(
      Provider<IxsafenFetcher> ixsafenFetcherProvider) {
    this.ixsafenFetcherProvider = ixsafenFetcherProvider;
  }

  @Override
  public MotionApi get() {
    // A fresh fetcher lookup happens on each call, and a null result from the module method makes
    // the Preconditions check fail instead of being returned.
    return provideMotionApi(ixsafenFetcherProvider.get());
  }

  public static AVCHostModule_Companion_ProvideMotionApiFactory create(
      Provider<IxsafenFetcher> ixsafenFetcherProvider) {
    return new AVCHostModule_Companion_ProvideMotionApiFactory(ixsafenFetcherProvider);
  }

  public static MotionApi provideMotionApi(IxsafenFetcher ixsafenFetcher) {
    return Preconditions.checkNotNullFromProvides(AVCHostModule.Companion.provideMotionApi(ixsafenFetcher));
  }
}
