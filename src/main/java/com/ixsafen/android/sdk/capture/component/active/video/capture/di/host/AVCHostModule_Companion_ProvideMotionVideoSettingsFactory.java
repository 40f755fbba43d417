/*
 * Each get() reads the current remote config from its provider and returns the motion video
 * settings that the companion module extracts from it. Because no value is held, a later get()
 * reflects whatever config the provider returns at that time.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.di.host;

import com.ixsafen.android.sdk.capture.internal.config.IxsafenRemoteConfig;
import com.ixsafen.api.client.data.SdkConfiguration;
import com.ixsafen.dagger.internal.Factory;
import com.ixsafen.dagger.internal.Preconditions;
import com.ixsafen.javax.inject.Provider;

/**
 * Gives consumers only the motion video settings, taken by the companion module from
 * IxsafenRemoteConfig, rather than the whole config object.
 */
public final class AVCHostModule_Companion_ProvideMotionVideoSettingsFactory implements Factory<SdkConfiguration.MotionCapture.MotionVideoSettings> {
  /**
   * Source of the config on every get(); the factory keeps no other state.
   */
  private final Provider<IxsafenRemoteConfig> ixsafenRemoteConfigProvider;

  public AVCHostModule_Companion_ProvideMotionVideoSettingsFactory(
      Provider<IxsafenRemoteConfig> ixsafenRemoteConfigProvider) {
    this.ixsafenRemoteConfigProvider = ixsafenRemoteConfigProvider;
  }

  @Override
  public SdkConfiguration.MotionCapture.MotionVideoSettings get() {
    return provideMotionVideoSettings(ixsafenRemoteConfigProvider.get());
  }

  public static AVCHostModule_Companion_ProvideMotionVideoSettingsFactory create(
      Provider<IxsafenRemoteConfig> ixsafenRemoteConfigProvider) {
    return new AVCHostModule_Companion_ProvideMotionVideoSettingsFactory(ixsafenRemoteConfigProvider);
  }

  public static SdkConfiguration.MotionCapture.MotionVideoSettings provideMotionVideoSettings(
      IxsafenRemoteConfig ixsafenRemoteConfig) {
    // A null settings object from the module is not passed on: the provides check fails the call,
    // so consumers can rely on a non-null result.
    return Preconditions.checkNotNullFromProvides(AVCHostModule.Companion.provideMotionVideoSettings(ixsafenRemoteConfig));
  }
}
