/*
 * Binds the views of the incoming-call layout to typed fields. inflate builds
 * R.layout.activity_incoming_call, attaches it to a parent only when asked, and hands the root to
 * bind. bind resolves five required children and either returns a new instance or throws
 * NullPointerException naming the first missing id. Because the constructor is private, bind is
 * the only way to create an instance.
 */
package com.alveza.virola.callkit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alveza.virola.callkit.R;

public final class ActivityIncomingCallBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind's cast means the layout's top view must be a ConstraintLayout, or
   * bind throws ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton acceptCallButton;

  @NonNull
  public final TextView callStatusLabel;

  @NonNull
  public final ImageButton endCallButton;

  @NonNull
  public final TextView userNameLabel;

  @NonNull
  public final ImageView userPictureView;

  private ActivityIncomingCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton acceptCallButton, @NonNull TextView callStatusLabel,
      @NonNull ImageButton endCallButton, @NonNull TextView userNameLabel,
      @NonNull ImageView userPictureView) {
    this.rootView = rootView;
    this.acceptCallButton = acceptCallButton;
    this.callStatusLabel = callStatusLabel;
    this.endCallButton = endCallButton;
    this.userNameLabel = userNameLabel;
    this.userPictureView = userPictureView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIncomingCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root comes back detached and the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIncomingCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root, not the parent; attaching is
    // done by hand below.
    View root = inflater.inflate(R.layout.activity_incoming_call, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIncomingCallBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that, after a break, it names the view that was not found.
    int id;
    // Any failed lookup leaves this block; success returns from inside it, so code after the block
    // runs only on failure.
    missingId: {
      id = R.id.acceptCallButton;
      // A view with the right id but the wrong class throws ClassCastException here, because the
      // result type is inferred from the variable.
      ImageButton acceptCallButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptCallButton == null) {
        break missingId;
      }

      id = R.id.callStatusLabel;
      TextView callStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (callStatusLabel == null) {
        break missingId;
      }

      id = R.id.endCallButton;
      ImageButton endCallButton = ViewBindings.findChildViewById(rootView, id);
      if (endCallButton == null) {
        break missingId;
      }

      id = R.id.userNameLabel;
      TextView userNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (userNameLabel == null) {
        break missingId;
      }

      id = R.id.userPictureView;
      ImageView userPictureView = ViewBindings.findChildViewById(rootView, id);
      if (userPictureView == null) {
        break missingId;
      }

      return new ActivityIncomingCallBinding((ConstraintLayout) rootView, acceptCallButton,
          callStatusLabel, endCallButton, userNameLabel, userPictureView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is reported, e.g. "Missing required view with ID:
    // <package>:id/callStatusLabel" when the status label is absent, since the checks stop there.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
