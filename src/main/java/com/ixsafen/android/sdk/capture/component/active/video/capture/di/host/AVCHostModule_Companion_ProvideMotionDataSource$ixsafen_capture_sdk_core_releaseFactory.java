/*
 * Builds the MotionDataSource handed to motion capture code. get() pulls a token provider, a demo
 * data source and a remote data source from their providers and gives all three to the companion
 * module's provider method, whose result must be non-null. Nothing is cached, so each get()
 * repeats those three lookups.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.di.host;

import com.ixsafen.android.sdk.capture.component.active.video.capture.data.demo.MotionDemoDataSource;
import com.ixsafen.android.sdk.capture.component.active.video.capture.data.remote.MotionRemoteDataSource;
import com.ixsafen.android.sdk.capture.component.active.video.capture.data.repository.MotionDataSource;
import com.ixsafen.android.sdk.capture.internal.token.IxsafenTokenProvider;
import com.ixsafen.dagger.internal.Factory;
import com.ixsafen.dagger.internal.Preconditions;
import com.ixsafen.javax.inject.Provider;

public final class AVCHostModule_Companion_ProvideMotionDataSource$ixsafen_capture_sdk_core_releaseFactory implements Factory<MotionDataSource> {
  /**
   * Yields the token provider itself; unlike the other two fields, its name drops the Provider
   * suffix.
   */
  private final Provider<IxsafenTokenProvider> ixsafenTokenProvider;

  private final Provider<MotionDemoDataSource> motionDemoDataSourceProvider;

  private final Provider<MotionRemoteDataSource> motionRemoteDataSourceProvider;

  public AVCHostModule_Companion_ProvideMotionDataSource$ixsafen_capture_sdk_core_releaseFactory(
      Provider<IxsafenTokenProvider> ixsafenTokenProvider,
      Provider<MotionDemoDataSource> motionDemoDataSourceProvider,
      Provider<MotionRemoteDataSource> motionRemoteDataSourceProvider) {
    this.ixsafenTokenProvider = ixsafenTokenProvider;
    this.motionDemoDataSourceProvider = motionDemoDataSourceProvider;
    this.motionRemoteDataSourceProvider = motionRemoteDataSourceProvider;
  }

  @Override
  public MotionDataSource get() {
    // All three providers are queried on every call, left to right, before the module method runs,
    // so a failure building any of the three stops the call before the module method is reached.
    return provideMotionDataSource$ixsafen_capture_sdk_core_release(ixsafenTokenProvider.get(), motionDemoDataSourceProvider.get(), motionRemoteDataSourceProvider.get());
  }

  public static AVCHostModule_Companion_ProvideMotionDataSource$ixsafen_capture_sdk_core_releaseFactory create(
      Provider<IxsafenTokenProvider> ixsafenTokenProvider,
      Provider<MotionDemoDataSource> motionDemoDataSourceProvider,
      Provider<MotionRemoteDataSource> motionRemoteDataSourceProvider) {
    return new AVCHostModule_Companion_ProvideMotionDataSource$ixsafen_capture_sdk_core_releaseFactory(ixsafenTokenProvider, motionDemoDataSourceProvider, motionRemoteDataSourceProvider);
  }

  public static MotionDataSource provideMotionDataSource$ixsafen_capture_sdk_core_release(
      IxsafenTokenProvider ixsafenTokenProvider, MotionDemoDataSource motionDemoDataSource,
      MotionRemoteDataSource motionRemoteDataSource) {
    // This static form lets callers that already hold the three objects skip the providers. A null
    // from the module method is rejected here rather than handed on.
    return Preconditions.checkNotNullFromProvides(AVCHostModule.Companion.provideMotionDataSource$ixsafen_capture_sdk_core_release(ixsafenTokenProvider, motionDemoDataSource, motionRemoteDataSource));
  }
}
