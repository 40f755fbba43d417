/*
 * Binds the views of R.layout.activity_stripe_payment, including a CardInputWidget from the Stripe
 * Android SDK. inflate creates the tree and hands its root to bind, which finds five children by
 * id and builds the binding only when all are present. A missing child ends bind with a
 * NullPointerException that names its id.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.stripe.android.view.CardInputWidget;

import se.caldevio.android.R;

/**
 * Holds typed references to the views of R.layout.activity_stripe_payment. Every field is set once
 * and is never null.
 */
public final class ActivityStripePaymentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardInputWidget cardInputWidget;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final Button payButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbarStripe;

  /**
   * Private; bind calls it only after every lookup returned a view.
   */
  private ActivityStripePaymentBinding(@NonNull LinearLayout rootView, @NonNull CardInputWidget cardInputWidget, @NonNull CheckBox checkBox, @NonNull Button payButton, @NonNull ProgressBar progressBar, @NonNull Toolbar toolbarStripe) {
    this.rootView = rootView;
    this.cardInputWidget = cardInputWidget;
    this.checkBox = checkBox;
    this.payButton = payButton;
    this.progressBar = progressBar;
    this.toolbarStripe = toolbarStripe;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStripePaymentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStripePaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false for the inflater; addView below does the attaching and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_stripe_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStripePaymentBinding bind(@NonNull View rootView) {
    int id;
    // The label lets any failed lookup jump past the return to the throw, with id naming the view
    // not found; a missing payButton, for example, stops the search before progressBar and
    // toolbarStripe are looked up.
    missingId: {
      id = R.id.cardInputWidget;
      CardInputWidget cardInputWidget = ViewBindings.findChildViewById(rootView, id);
      if (cardInputWidget == null) {
        break missingId;
      }

      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.payButton;
      Button payButton = ViewBindings.findChildViewById(rootView, id);
      if (payButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbarStripe;
      Toolbar toolbarStripe = ViewBindings.findChildViewById(rootView, id);
      if (toolbarStripe == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; another root type throws ClassCastException.
      return new ActivityStripePaymentBinding((LinearLayout) rootView, cardInputWidget, checkBox, payButton, progressBar, toolbarStripe);
    }
    // Turns the failed int id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
