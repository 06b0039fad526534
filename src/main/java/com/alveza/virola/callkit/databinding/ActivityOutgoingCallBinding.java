/*
 * Binds the views of the outgoing-call layout to typed fields. inflate creates
 * R.layout.activity_outgoing_call, adds it to the parent only when attachToParent is true, and
 * calls bind. bind looks up seven required children in a fixed order and returns them in a new
 * instance with the root ConstraintLayout, or throws NullPointerException naming the first id it
 * could not find. Instances are created only through bind, since the constructor is private.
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

import com.alveza.virola.callkit.OnOffButton;
import com.alveza.virola.callkit.R;

public final class ActivityOutgoingCallBinding implements ViewBinding {
  /**
   * Returned by getRoot. It comes from casting bind's argument, so the layout must have a
   * ConstraintLayout at its top or bind throws ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView callStatusLabel;

  @NonNull
  public final ImageButton chatButton;

  @NonNull
  public final ImageButton endCallButton;

  @NonNull
  public final OnOffButton microphoneButton;

  @NonNull
  public final OnOffButton speakerButton;

  @NonNull
  public final TextView userNameLabel;

  @NonNull
  public final ImageView userPictureView;

  private ActivityOutgoingCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView callStatusLabel, @NonNull ImageButton chatButton,
      @NonNull ImageButton endCallButton, @NonNull OnOffButton microphoneButton,
      @NonNull OnOffButton speakerButton, @NonNull TextView userNameLabel,
      @NonNull ImageView userPictureView) {
    this.rootView = rootView;
    this.callStatusLabel = callStatusLabel;
    this.chatButton = chatButton;
    this.endCallButton = endCallButton;
    this.microphoneButton = microphoneButton;
    this.speakerButton = speakerButton;
    this.userNameLabel = userNameLabel;
    this.userPictureView = userPictureView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOutgoingCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root has no layout params from a container and is not attached; the
    // caller must place it, e.g. with setContentView(getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOutgoingCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout root instead of the parent; the parent,
    // when given, only supplies layout params here.
    View root = inflater.inflate(R.layout.activity_outgoing_call, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOutgoingCallBinding bind(@NonNull View rootView) {
    // Set just before each lookup, so after a break it still holds the id that failed.
    int id;
    // Each check breaks out on null and the block ends in a return, so the throw after it runs
    // only when a required view is missing.
    missingId: {
      id = R.id.callStatusLabel;
      // The generic return type is taken from the variable, so a view found by id but of a
      // different class causes ClassCastException here, not a null.
      TextView callStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (callStatusLabel == null) {
        break missingId;
      }

      id = R.id.chatButton;
      ImageButton chatButton = ViewBindings.findChildViewById(rootView, id);
      if (chatButton == null) {
        break missingId;
      }

      id = R.id.endCallButton;
      ImageButton endCallButton = ViewBindings.findChildViewById(rootView, id);
      if (endCallButton == null) {
        break missingId;
      }

      id = R.id.microphoneButton;
      OnOffButton microphoneButton = ViewBindings.findChildViewById(rootView, id);
      if (microphoneButton == null) {
        break missingId;
      }

      id = R.id.speakerButton;
      OnOffButton speakerButton = ViewBindings.findChildViewById(rootView, id);
      if (speakerButton == null) {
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

      // Reached only after all seven lookups returned a view.
      return new ActivityOutgoingCallBinding((ConstraintLayout) rootView, callStatusLabel,
          chatButton, endCallButton, microphoneButton, speakerButton, userNameLabel,
          userPictureView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The report covers just the first absent view in lookup order; a layout missing both
    // speakerButton and userNameLabel yields "Missing required view with ID:
    // <package>:id/speakerButton".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
