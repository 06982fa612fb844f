/*
 * Shows a bottom-sheet panel that renames a tag device and picks its icon. Construction inflates
 * the layout, shows only a loading view, fills in the device's current name and icon, and requests
 * tag resources; the reply is posted back to showTagList, which builds the recommended list and
 * reveals the rest. Choosing a tag or icon changes the pending newName, iconId and iconUrl, which
 * reach the device's CustomInfo only after TagRenameBusiness.save reports success through
 * onSaveResult. Success, the close button and back all end in notifyResult, which dismisses the
 * sheet and calls the listener. On attach the view finds its enclosing CustomBottomSheetView and
 * follows that sheet's total height.
 */
package com.xiaomi.finddevice.ui.devicelist;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.tagrename.TagRenameBusiness;
import com.xiaomi.finddevice.protocol.CustomInfo;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.TagResBean;
import com.xiaomi.finddevice.ui.FindMainActivity;
import com.xiaomi.finddevice.ui.PrimaryProgressButton;
import com.xiaomi.finddevice.ui.custombottomsheet.CustomBottomSheetBehavior;
import com.xiaomi.finddevice.ui.custombottomsheet.CustomBottomSheetView;

import app.bluetooth.DeviceImageCache;
import app.bluetooth.DeviceNameUtils;
import app.bluetooth.NativePolicy;

import app.proxy.Logger;

import bottomsheet.BottomSheetActionManager;
import bottomsheet.BottomSheetConfig;
import bottomsheet.BottomSheetModalUIHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import miuix.recyclerview.widget.RecyclerView;

public class TagRenameView extends FrameLayout implements TagAdapter.OnTagClickListener, CustomBottomSheetView.RegionChangeListener, BottomSheetActionManager.BackInterceptor, TextWatcher {
    public static final String TAG = "TagRenameView";
    public RecyclerView recyclerView;
    /**
     * Holds every loaded tag; the adapter shows only the built-in subset, while the icon picker
     * receives this full list.
     */
    public List<TagAdapter.TagItem> tagBeans = new ArrayList<>();
    public TagAdapter adapter;
    public View renameCard;
    public EditText nameEdit;
    public ImageView iconView;
    public TextView hintText;
    public PrimaryProgressButton saveButton;
    public View recommendedTitle;
    public View customTitle;
    public View loadingView;
    public View customRoot;
    public View cancelButton;
    public CustomBottomSheetView bottomSheet;
    public String tooLongHint;
    public FDevice device;
    public OnRenameResultListener listener;
    /**
     * Pending name, icon id and icon URL; they are written to CustomInfo only when a save
     * succeeds.
     */
    public String newName;
    public int iconId;
    public String iconUrl;

    public TagRenameView(@NonNull Context context, FDevice device, OnRenameResultListener listener) {
        super(context);
        this.device = device;
        this.listener = listener;
        initViews();
    }

    public TagRenameView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TagRenameView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public TagRenameView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public final void onTagsLoaded(List<TagResBean> tagResBeans) {
        showTagList(tagResBeans);
    }

    /**
     * Tags with an id below 1000 count as built-in, so a tag with id 999 appears in the
     * recommended list and one with id 1000 does not.
     */
    public static boolean isBuiltIn(TagAdapter.TagItem item) {
        return item.tagId < 1000;
    }

    /**
     * Passed as the save callback; post() runs onSaveResult on the UI thread because it touches
     * views.
     */
    public final void postSaveResult(int resultCode) {
        post(()->onSaveResult(resultCode));
    }

    public final void postTags(List<TagResBean> tags) {
        post(()-> onTagsLoaded(tags));
    }

    private void loadTags() {
        TagRenameBusiness.getInstance().getTagRes(this::postTags);
    }

    /**
     * Loading is cleared first so the button works again in every branch. On success the pending
     * values are copied in, with iconId stored as text (12 becomes "12"), the local device list is
     * updated, and closing is posted.
     */
    public final void onSaveResult(int resultCode) {
        saveButton.setLoadingStatus(false);
        if (resultCode == 0) {
            CustomInfo customInfo = device.getAccessoryDeviceInfo().getCustomInfo();
            if (customInfo != null) {
                customInfo.setName(newName);
                customInfo.setIconUrl(iconUrl);
                customInfo.setIconId(Integer.toString(iconId));
            }
            DeviceListBusiness.getInstance().localUpdateDevice(device);
            post(()->notifyResult());
        } else if (resultCode == 86421){
            // name rejected as too long
            hintText.setText(tooLongHint);
            hintText.setVisibility(VISIBLE);
        } else if (resultCode == 86420){
            // name rejected as illegal
            hintText.setText(FindDeviceResources.StringRes.name_illegal_please_retry);
            hintText.setVisibility(VISIBLE);
        } else {
            Toast.makeText(Application.getCurrent(), FindDeviceResources.StringRes.save_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The context must be a FindMainActivity, or this cast throws. Runs on successful save, close
     * and back, so the listener hears about the device whether or not anything was saved.
     */
    private void notifyResult() {
        BottomSheetModalUIHelper bottomSheetUIHelper = ((FindMainActivity) getContext()).getBottomSheetUIHelper();
        if (bottomSheetUIHelper != null) {
            bottomSheetUIHelper.dismissBottomSheet();
        }
        listener.onResult(new DeviceWithComponent("0", device));
    }

    /**
     * The name is read again from the field, so typed text overrides a selected tag's text. An
     * empty name or one longer than the limit shows a hint and sends no request. With a limit of
     * 20, a name of 20 chars is sent and one of 21 is refused; length counts UTF-16 chars.
     */
    public void saveName() {
        newName = nameEdit.getText().toString();
        if (newName.isEmpty()) {
            hintText.setText(FindDeviceResources.StringRes.thing_name_can_not_empty);
            hintText.setVisibility(VISIBLE);
            return;
        }

        if (newName.length() > NativePolicy.getInstance().tagNameLengthLimit) {
            hintText.setText(tooLongHint);
            hintText.setVisibility(VISIBLE);
            return;
        }

        // The loading state set here is cleared in onSaveResult.
        saveButton.setLoadingStatus(true);
        TagRenameBusiness.getInstance().save(newName, iconId, device, this::postSaveResult);
    }

    /**
     * Walks up the ancestors and stops at the first CustomBottomSheetView, or when a parent is not
     * a View; bottomSheet stays null if no sheet is found.
     */
    private void findBottomSheet() {
        View current = (View) getParent();
        while (current != null) {
            if (current instanceof CustomBottomSheetView) {
                bottomSheet = (CustomBottomSheetView) current;
                break;
            }
            if (current.getParent() instanceof View) {
                current = (View) current.getParent();
            } else {
                break;
            }
        }
    }

    /**
     * New items start unselected; selection is set only by onTagSelected.
     */
    public final void addTag(TagResBean bean) {
        TagAdapter.TagItem item = new TagAdapter.TagItem();
        item.selected = false;
        item.tagId = bean.getId();
        item.text = DeviceNameUtils.getTagName(bean);
        item.iconUrl = bean.getIconUrl();
        tagBeans.add(item);
    }

    /**
     * Makes this view as tall as the sheet's total height; does nothing before a sheet is found.
     */
    public final void updateHeight() {
        if (bottomSheet != null) {
            int newHeight = bottomSheet.getTotalHeight();
            applyHeight(this, newHeight);
        }
    }

    /**
     * Returns early when the height is unchanged, so setLayoutParams does not request a needless
     * layout pass.
     */
    public final void applyHeight(View view, int newHeight) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (newHeight == layoutParams.height) {
            return;
        }
        layoutParams.height = newHeight;
        setLayoutParams(layoutParams);
    }

    /**
     * Copies the tag's text, id and URL into the pending values. All flags are cleared before this
     * one is set, so at most one tag is selected. The adapter's filtered list holds the same item
     * objects, so it sees these flags.
     */
    @Override
    public void onTagSelected(TagAdapter.TagItem bean) {
        Glide.with(iconView.getContext())
                .load(bean.iconUrl)
                .into(iconView);
        nameEdit.setText(bean.text);
        iconId = bean.tagId;
        iconUrl = bean.iconUrl;
        newName = bean.text;
        nameEdit.clearFocus();
        tagBeans.forEach(new Consumer<TagAdapter.TagItem>() {
            @Override
            public void accept(TagAdapter.TagItem tagBean) {
                tagBean.selected = false;
            }
        });
        bean.selected = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true, so back is consumed and the panel closes without saving.
     */
    @Override
    public boolean shouldInterceptBack() {
        notifyResult();
        return true;
    }

    /**
     * Shows the content and hides the loading view. A null list keeps the previous tags, and
     * clear() stops a repeated load from duplicating them. The adapter gets a new unmodifiable
     * list of built-in items on each call.
     */
    public final void showTagList(List<TagResBean> tagResBeans) {
        loadingView.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);
        recommendedTitle.setVisibility(VISIBLE);
        customTitle.setVisibility(VISIBLE);
        renameCard.setVisibility(VISIBLE);
        saveButton.setVisibility(VISIBLE);
        hintText.setVisibility(VISIBLE);
        if (tagResBeans != null) {
            tagBeans.clear();
            tagResBeans.forEach((bean) -> addTag(bean));
        }

        adapter = new TagAdapter(tagBeans.stream().filter(TagRenameView::isBuiltIn).toList(), this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Ignores both offsets and reads the sheet's current total height again.
     */
    @Override
    public void onRegionChanged(int offsetPx, int stableHeightPx) {
        updateHeight();
    }

    /**
     * The sheet lookup is cached after the first success, but this view registers as an offset
     * listener on every attach.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (bottomSheet == null) {
            findBottomSheet();
        }
        if (bottomSheet != null) {
            bottomSheet.addOffsetListener(this);
        }
        updateHeight();
    }

    /**
     * Every view is looked up before its visibility changes. The panel starts with only the
     * loading view visible until showTagList runs.
     */
    public void initViews() {
        LayoutInflater.from(getContext()).inflate(FindDeviceResources.Layout.tag_rename, this, true);
        recyclerView = findViewById(FindDeviceResources.Id.flexbox_layout);
        loadingView = findViewById(FindDeviceResources.Id.loading_view);
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getContext());
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        recyclerView.setLayoutManager(flexboxLayoutManager);

        recommendedTitle = findViewById(FindDeviceResources.Id.tv_recommended);
        customTitle = findViewById(FindDeviceResources.Id.tv_coustom);
        renameCard = findViewById(FindDeviceResources.Id.hcv_rename);

        hintText = findViewById(FindDeviceResources.Id.tv_coustom_hint);
        iconView = findViewById(FindDeviceResources.Id.iv_select_thing);
        nameEdit = findViewById(FindDeviceResources.Id.custom_tag_name);
        cancelButton = findViewById(FindDeviceResources.Id.iv_cancel);

        saveButton = findViewById(FindDeviceResources.Id.btn_negative);
        customRoot = findViewById(FindDeviceResources.Id.ll_coustom_root);
        loadingView.setVisibility(VISIBLE);
        recyclerView.setVisibility(GONE);
        recommendedTitle.setVisibility(GONE);
        customTitle.setVisibility(GONE);
        saveButton.setVisibility(GONE);
        renameCard.setVisibility(GONE);
        hintText.setVisibility(GONE);
        // Built once with the limit as both the plural count and the format argument.
        tooLongHint = Application.getCurrent().getResources().getQuantityString(FindDeviceResources.Plurals.name_too_long_please_retry_2, NativePolicy.getInstance().tagNameLengthLimit, NativePolicy.getInstance().tagNameLengthLimit);
        // Registered before the name is pre-filled below, so that setText already runs
        // onTextChanged and sets the hint and save button.
        nameEdit.addTextChangedListener(this);

        iconView.setOnClickListener(this::onIconClick);
        findViewById(FindDeviceResources.Id.close_button).setOnClickListener(this::onCloseClick);
        saveButton.setOnClickListener(this::onSaveClick);
        saveButton.setText(FindDeviceResources.StringRes.erase_data_result_btn_save);

        cancelButton.setOnClickListener(this::onClearClick);
        nameEdit.setOnFocusChangeListener(this::onNameFocusChanged);

        Glide.with(iconView.getContext()).load(DeviceImageCache.getImageUrl(device, "0")).into(iconView);
        nameEdit.setText(DeviceNameUtils.getDeviceNameForDevice(device));
        newName = DeviceNameUtils.getDeviceNameForDevice(device);
        // A missing CustomInfo or a non-numeric id such as "abc" throws here, and the icon falls
        // back to id 0 with an empty URL.
        try {
            iconId = Integer.parseInt(device.getAccessoryDeviceInfo().getCustomInfo().getIconId());
            iconUrl = device.getAccessoryDeviceInfo().getCustomInfo().getIconUrl();
        } catch (Exception e) {
            Logger.logException(e);
            iconId = 0;
            iconUrl = "";
        }
        nameEdit.clearFocus();
        // Called last because its callback touches views that must exist by then.
        loadTags();
    }

    /**
     * Opens TagIconView as an expanded sheet that cannot be dragged, passing all tags, including
     * those that are not built-in; the chosen icon comes back through onIconPicked.
     */
    public final void onIconClick(View view) {
        BottomSheetModalUIHelper bottomSheetUIHelper = ((FindMainActivity) getContext()).getBottomSheetUIHelper();
        if (bottomSheetUIHelper != null) {
            bottomSheetUIHelper.orderStartBottomSheet(
                    new BottomSheetConfig.Builder(new TagIconView(getContext(),
                            tagBeans, this::onIconPicked), "TagIconView")
                            .setInitialState(CustomBottomSheetBehavior.STATE_EXPANDED)
                            .setDragHandleViewEnabled(false)
                            .setDraggable(false)
                            .build());
        }
    }

    /**
     * A null pick keeps the current icon. Unlike onTagSelected, this changes only the icon and
     * leaves the name and selection flags as they are.
     */
    public final void onIconPicked(TagAdapter.TagItem bean) {
        if (bean != null) {
            Glide.with(iconView.getContext())
                    .load(bean.iconUrl)
                    .into(iconView);
            iconUrl = bean.iconUrl;
            iconId = bean.tagId;
        }
    }

    public final void onCloseClick(View view) {
        notifyResult();
    }

    public final void onSaveClick(View view) {
        saveName();
    }

    public final void onClearClick(View view) {
        clearName();
    }

    @Override
    public void afterTextChanged(Editable edit) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    /**
     * Checks length as the user types: past the limit, save is disabled and the too-long hint
     * shows. Otherwise any hint is hidden, including the empty-name hint.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (charSequence.toString().length() > NativePolicy.getInstance().tagNameLengthLimit) {
            hintText.setText(tooLongHint);
            hintText.setVisibility(VISIBLE);
            saveButton.setEnabled(false);
        } else {
            saveButton.setEnabled(true);
            hintText.setVisibility(GONE);
        }
    }

    /**
     * Shows a blue stroke around the custom area only while the name field has focus.
     */
    public final void onNameFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            customRoot.setBackgroundResource(FindDeviceResources.Drawable2.cuostom_bg_blue_stroke);
        } else {
            customRoot.setBackground(null);
        }
    }

    /**
     * Clearing runs onTextChanged, which enables save; saveName then refuses the empty name.
     */
    public void clearName() {
        nameEdit.setText("");
    }

    /**
     * Receives the device when the panel closes, whether a save succeeded or the user left without
     * saving.
     */
    public interface OnRenameResultListener {
        void onResult(DeviceWithComponent device);
    }
}
