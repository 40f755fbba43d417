/*
 * Binds R.layout.fragment_bankid_signing, a FrameLayout root with one TextView. inflate builds the
 * tree and passes its root to bind, which looks up the text view by id and either builds the
 * binding or throws a NullPointerException naming that id.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.caldevio.android.R;

/**
 * Holds typed references to the views of R.layout.fragment_bankid_signing. Every field is set once
 * and is never null.
 */
public final class FragmentBankidSigningBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView bankIdText;

  private FragmentBankidSigningBinding(@NonNull FrameLayout rootView, @NonNull TextView bankIdText) {
    this.rootView = rootView;
    this.bankIdText = bankIdText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBankidSigningBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBankidSigningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView below does so when asked, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_bankid_signing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBankidSigningBinding bind(@NonNull View rootView) {
    int id;
    // The only lookup, so a break always reports bankIdText's id.
    missingId: {
      id = R.id.bankIdText;
      TextView bankIdText = ViewBindings.findChildViewById(rootView, id);
      if (bankIdText == null) {
        break missingId;
      }

      // The cast assumes a FrameLayout root; otherwise ClassCastException.
      return new FragmentBankidSigningBinding((FrameLayout) rootView, bankIdText);
    }
    // getResourceName gives a name ending in id/bankIdText for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
