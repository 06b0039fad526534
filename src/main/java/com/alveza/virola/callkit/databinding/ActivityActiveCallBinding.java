/*
 * Binds the views of the active-call layout to typed fields so screen code can reach them without
 * lookups. The two inflate overloads build R.layout.activity_active_call, optionally attach it to
 * a parent, and pass the root to bind. bind looks up seven required children by id and returns an
 * instance holding them with the root ConstraintLayout. If any child is not found, bind throws a
 * NullPointerException instead of returning. The constructor is private, so instances come only
 * from bind, either directly or through inflate.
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

public final class ActivityActiveCallBinding implements ViewBinding {
  /**
   * getRoot returns this view. bind casts the given root to ConstraintLayout, so a layout whose
   * top view is another type fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView callTimeLabel;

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

  private ActivityActiveCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView callTimeLabel, @NonNull ImageButton chatButton,
      @NonNull ImageButton endCallButton, @NonNull OnOffButton microphoneButton,
      @NonNull OnOffButton speakerButton, @NonNull TextView userNameLabel,
      @NonNull ImageView userPictureView) {
    this.rootView = rootView;
    this.callTimeLabel = callTimeLabel;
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
  public static ActivityActiveCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root is detached and has no parent layout
    // params; the caller must attach it, for example with setContentView(getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityActiveCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false even when attaching, so inflate returns the layout's own top
    // view rather than the parent, which bind needs. A non-null parent still supplies layout
    // params.
    View root = inflater.inflate(R.layout.activity_active_call, parent, false);
    if (attachToParent) {
      // Asking to attach with a null parent throws NullPointerException here, so callers must pass
      // a parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityActiveCallBinding bind(@NonNull View rootView) {
    // Always holds the id of the lookup being tried, so after a break it names the view that was
    // missing.
    int id;
    // Every missing view breaks out of this block to the throw below; the block otherwise ends in
    // a return, so the throw is reached only on a failed lookup.
    missingId: {
      id = R.id.callTimeLabel;
      // findChildViewById infers its return type from the assignment, so a view with this id but
      // of another class fails with ClassCastException rather than returning null.
      TextView callTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (callTimeLabel == null) {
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

      // Reached only when all seven lookups succeeded.
      return new ActivityActiveCallBinding((ConstraintLayout) rootView, callTimeLabel, chatButton,
          endCallButton, microphoneButton, speakerButton, userNameLabel, userPictureView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Lookups run in field order and stop at the first miss, so only one id is reported, e.g.
    // "Missing required view with ID: <package>:id/chatButton" when the chat button is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
