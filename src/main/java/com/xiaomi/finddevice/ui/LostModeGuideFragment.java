/*
 * Shows the lost-mode introduction for one device. It displays the device's image and name and a
 * numbered list of guide steps, with a shorter set of steps when the device type is "mi_tag". The
 * preference calls bindGuideContent once its views exist. The bottom button records a click
 * statistic and asks the host LostModeActivity to show the "lost_mode_setting" fragment. The host
 * must be a LostModeActivity, since the button handler and onResume both cast to it. An exposure
 * event is recorded on every resume.
 */
package com.xiaomi.finddevice.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;

import app.bluetooth.DeviceImageCache;
import app.bluetooth.DeviceNameUtils;
import app.stat.StatTracker;

import java.util.HashMap;

import miuix.appcompat.app.AppCompatActivity;

import widget.ViewInsetHelper;

import ui.BasePreferenceFragment;

public class LostModeGuideFragment extends BasePreferenceFragment {
   public AppCompatActivity activity;
   public View rootView;
   public FDevice deviceInfo;

   @Override
   public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
      setPreferencesFromResource(FindDeviceResources.Xml.empty_preference, rootKey);
   }

   @Override
   public void onAttach(@NonNull Context context) {
      super.onAttach(context);
      this.activity = (AppCompatActivity)context;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (this.getArguments() != null) {
         // Without arguments the device stays null, and bindGuideContent would then fail on its
         // first device access.
         this.deviceInfo = this.getArguments().getParcelable("device_info");
      }

   }

   @NonNull
   @Override
   public View onCreateView(
           @NonNull LayoutInflater inflater,
           @Nullable ViewGroup container,
           @Nullable Bundle savedInstanceState
   ) {
      this.rootView = inflater.inflate(
              FindDeviceResources.Layout.lost_mode_preference_fragment, container, false
      );
      FrameLayout mainContainer = this.rootView.findViewById(FindDeviceResources.Id.main_container);
      mainContainer.addView(super.onCreateView(inflater, container, savedInstanceState));
      this.addGuidePreference();
      this.initButton();
      LinearLayout bottomContainer = this.rootView.findViewById(FindDeviceResources.Id.bottom_container);
      ViewInsetHelper.applyInsets(this.rootView, bottomContainer);
      return this.rootView;
   }

   private void addGuidePreference() {
      LostModeGuidePreference preference = new LostModeGuidePreference(this.activity);
      this.getPreferenceScreen().addPreference(preference);
      // The guide content is filled only when the preference calls back, presumably once its views
      // can be looked up.
      preference.setListener(() -> LostModeGuideFragment.this.bindGuideContent(preference));
   }

   public final void bindGuideContent(LostModeGuidePreference preference) {
      // A cached image URL takes priority. Otherwise a default icon is chosen by device type, and
      // "mi_tag" reuses the phone icon. Any other type with no URL loads nothing, so the icon
      // keeps whatever the layout gives it.
      String imageUrl = DeviceImageCache.getImageUrl(this.deviceInfo, "0");
      if (!TextUtils.isEmpty(imageUrl)) {
         Glide.with(this).load(imageUrl).into(preference.getDeviceIcon());
      } else if ("pad".equals(this.deviceInfo.getDeviceType())) {
         Glide.with(this)
                 .load(FindDeviceResources.Drawable2.ic_pad_default)
                 .into(preference.getDeviceIcon());
      } else if ("phone".equals(this.deviceInfo.getDeviceType())) {
         Glide.with(this)
                 .load(FindDeviceResources.Drawable2.ic_phone_default)
                 .into(preference.getDeviceIcon());
      } else if ("mi_tag".equals(this.deviceInfo.getDeviceType())) {
         Glide.with(this)
                 .load(FindDeviceResources.Drawable2.ic_phone_default)
                 .into(preference.getDeviceIcon());
      }

      preference.getDeviceName().setText(
              DeviceNameUtils.getDeviceName3(new DeviceWithComponent("0", this.deviceInfo))
      );
      // Unlike the null-safe checks above, this call needs a non-null device type.
      if (this.deviceInfo.getDeviceType().equals("mi_tag")) {
         // A tag shows no hint, and steps 1 and 3 use the tag-specific texts.
         preference.getDeviceHint().setVisibility(View.GONE);
         preference.getContent1Image().setImageResource(FindDeviceResources.Drawable2.lost_mode_guide_icon_1);
         preference.getContent1Title().setText(FindDeviceResources.StringRes.mi_tag_lost_mode_guide_context_title1);
         preference.getContent1Summary().setText(FindDeviceResources.StringRes.mi_tag_lost_mode_guide_context_summary1);
         // Step 2 and step 4 views are hidden; the else branch shows them again.
         preference.getContent2().setVisibility(View.GONE);
         preference.getSplitLine2().setVisibility(View.GONE);
         preference.getContent3Image().setImageResource(FindDeviceResources.Drawable2.lost_mode_guide_icon_3);
         preference.getContent3Title().setText(FindDeviceResources.StringRes.mi_tag_lost_mode_guide_context_title3);
         preference.getContent3Summary().setText(FindDeviceResources.StringRes.mi_tag_lost_mode_guide_context_summary3);
         preference.getContent4().setVisibility(View.GONE);
      } else {
         // This branch sets the hint and step 4 visible and refills every step's image and texts,
         // covering views that the tag branch changed on this preference.
         preference.getDeviceHint().setVisibility(View.VISIBLE);
         preference.getDeviceHint().setText(FindDeviceResources.StringRes.lost_mode_guide_context_hint);
         preference.getContent1Image().setImageResource(FindDeviceResources.Drawable2.lost_mode_guide_icon_1);
         preference.getContent1Title().setText(FindDeviceResources.StringRes.lost_mode_guide_context_title1);
         preference.getContent1Summary().setText(FindDeviceResources.StringRes.lost_mode_guide_context_summary1);
         preference.getContent2Image().setImageResource(FindDeviceResources.Drawable2.lost_mode_guide_icon_2);
         preference.getContent2Title().setText(FindDeviceResources.StringRes.lost_mode_guide_context_title2);
         preference.getContent2Summary().setText(FindDeviceResources.StringRes.lost_mode_guide_context_summary2);
         preference.getContent3Image().setImageResource(FindDeviceResources.Drawable2.lost_mode_guide_icon_3);
         preference.getContent3Title().setText(FindDeviceResources.StringRes.lost_mode_guide_context_title3);
         preference.getContent3Summary().setText(FindDeviceResources.StringRes.lost_mode_guide_context_summary3);
         preference.getContent4().setVisibility(View.VISIBLE);
         preference.getContent4Title().setText(FindDeviceResources.StringRes.lost_mode_guide_context_title4);
         preference.getContent4Summary().setText(FindDeviceResources.StringRes.lost_mode_guide_context_summary4);
         preference.getContent4Image().setImageResource(FindDeviceResources.Drawable2.lost_mode_guide_icon_4);
      }
   }

   private void initButton() {
      miuix.appcompat.app.ActionBar actionBar = this.getActionBar();
      if (actionBar != null) {
         actionBar.setTitle(FindDeviceResources.StringRes.lost_mode_guide_title);
         actionBar.setExpandState(1);
      }

      PrimaryProgressButton button = this.rootView.findViewById(FindDeviceResources.Id.btn_positive);
      button.setText(FindDeviceResources.StringRes.lost_mode_guide_btn_text);
      // The button is set to enabled and not loading explicitly, rather than relying on the
      // layout's state.
      button.setEnabled(true);
      button.setLoadingStatus(false);
      button.setOnClickListener(this::onStartLostMode);
   }

   private void onStartLostMode(View view) {
      // The host supplies the shared report parameters, and the button's own label is added as the
      // clicked element before tracking.
      HashMap<String, Object> params = ((LostModeActivity)this.activity).buildReportParams();
      params.put("click_element", this.getString(FindDeviceResources.StringRes.lost_mode_guide_btn_text));
      StatTracker.getInstance()
              .trackClick("click_lost_mode_guide_fragment_button", params);
      ((LostModeActivity)this.activity).showFragment("lost_mode_setting");
   }

   @Override
   public void onResume() {
      super.onResume();
      // This runs on every resume, so returning to this screen records another exposure with
      // freshly built parameters.
      StatTracker.getInstance()
              .trackExpose("expose_lost_mode_guide_fragment", ((LostModeActivity)this.activity).buildReportParams());
   }

   /**
    * The device is passed through the arguments under "device_info", which onCreate reads back.
    */
   public static LostModeGuideFragment newInstance(FDevice fDevice) {
      LostModeGuideFragment fragment = new LostModeGuideFragment();
      Bundle args = new Bundle();
      args.putParcelable("device_info", fDevice);
      fragment.setArguments(args);
      return fragment;
   }
}
