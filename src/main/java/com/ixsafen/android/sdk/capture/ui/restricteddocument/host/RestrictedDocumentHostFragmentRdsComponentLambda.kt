/*
 * Provides the restricted-document selection host component as a no-argument function that calls
 * create on the SDK component's factory, which it gets from the SdkController singleton, on every
 * invoke.
 */
package com.ixsafen.android.sdk.capture.ui.restricteddocument.host

import com.ixsafen.android.sdk.capture.common.SdkController
import com.ixsafen.android.sdk.capture.ui.restricteddocument.di.RestrictedDocumentSelectionHostComponent

private object RestrictedDocumentHostFragmentRdsComponentLambda :
    () -> RestrictedDocumentSelectionHostComponent {
    override fun invoke(): RestrictedDocumentSelectionHostComponent {
        return SdkController.getInstance().getSdkComponent().rdsHostComponentFactory().create()
    }
}
