/*
 * Maps event-name strings to dotted code strings, grouped into four lookups: click, expose,
 * statistic, and a small general event set. EventNames supplies the keys and EventCodes keeps each
 * code as a named constant. ReportParams and StatusValues hold parameter keys and fixed values
 * that sit beside the lookups but are not read by them. The static initializer fills four HashMaps
 * with literal codes, then publishes them through the final fields clickTips, eventTips,
 * exposeTips and statisticTips. Each getter reads one of those maps and either returns the stored
 * code or throws IllegalStateException, so a caller must pick the getter whose map holds its name;
 * class initialization fills the maps first, so no setup call is needed.
 */
package app.stat;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static and the class is reached by its name. Beyond constants, its only state is
 * the four map fields, which are set once while the class initializes and read afterwards by the
 * getters.
 */
public class EventTips {
    /**
     * Category labels. None of the getters below reads these four strings, so the category is
     * chosen by which getter is called, not by passing one of these values.
     */
    public static final String clickKind = "click";
    public static final String viewKind = "view";
    public static final String exposeKind = "expose";
    public static final String statisticKind = "statistic";  // 用于统计埋点
    /**
     * Read only by getClickTip. Keys are click names from EventNames and values are code texts.
     * This field is assigned as soon as its map is filled, before the other three maps are
     * created.
     */
    public static final Map<String, String> clickTips;
    /**
     * Read only by getExposeTip. Its keys are the expose names, including exposeDetailPage and
     * exposeRouteDialogOnDetail, which are declared among the click names.
     */
    public static final Map<String, String> exposeTips;
    /**
     * Read only by getStatisticTip. It holds every name declared in the statistics section up to
     * statisticLocationResult, and none of the five names declared after it.
     */
    public static final Map<String, String> statisticTips;
    /**
     * Read only by getEventTip. It holds the five names declared last in EventNames plus
     * openOfflineFindResult, which statisticTips maps to the same code, so both getEventTip and
     * getStatisticTip resolve that name.
     */
    public static final Map<String, String> eventTips;

    /**
     * Key strings for the four maps. Lookups compare with String.equals, so matching is exact and
     * case-sensitive: clickDeviceRemove holds upper-case text, and
     * getClickTip("click_device_remove") throws. These fields are constant expressions, which Java
     * copies into the classes that use them when those classes are compiled, so changing a value
     * means rebuilding those users as well.
     */
    public static class EventNames {
        /**
         * A name declared here reaches a getter only if the static initializer also puts it into
         * that getter's map. Declaring the constant alone adds no lookup entry.
         */
        public static final String exposeWaitLostModeCancelSuccessToast = "expose_wait_lost_mode_cancel_success_toast";
        public static final String exposeLostModeExecuteUnlockToast = "expose_lost_mode_execute_unlock_toast";
        public static final String exposeEraseDataExecuteSuccessToast = "expose_erase_data_execute_success_toast";
        public static final String exposeDeviceList = "expose_device_list";
        public static final String exposeGroupList = "expose_group_list";
        public static final String exposeLayersDialog = "expose_layers_dialog";
        public static final String exposeLostModeGuideFragment = "expose_lost_mode_guide_fragment";
        public static final String exposeLostModeSettingFragment = "expose_lost_mode_setting_fragment";
        public static final String exposeLostModeResultFragment = "expose_lost_mode_result_fragment";
        public static final String clickAgreeCta = "click_agree_cta";
        public static final String clickFindWelcomeButton = "click_find_welcome_button";
        public static final String exposeFindWelcomeFragment = "expose_find_welcome_fragment";
        public static final String exposeOpenFindLoginDialog = "expose_open_find_guide_dialog";
        public static final String exposeTabMineView = "expose_tab_mine_view";
        public static final String exposeTabMineShareLocationDialog = "expose_tab_mine_share_location_dialog";
        public static final String exposeTabMineShareLocationCloseSuccess = "expose_tab_mine_share_location_close_success";
        public static final String exposeTabMineFromSpinner = "expose_tab_mine_from_spinner";
        public static final String exposeOpenOfflineFindDialog = "expose_open_offline_find_dialog";
        public static final String exposeFindSettingOfflineFindDialog = "expose_find_setting_offline_find_dialog";
        public static final String exposeDeviceDetailFamily = "expose_device_detail_family";
        public static final String exposeDeviceDetail = "expose_device_detail";
        public static final String exposeDeviceDetailMapError = "expose_device_detail_map_error";
        public static final String exposeFindSetting = "expose_find_setting";
        public static final String exposeLostModeView = "expose_lost_mode_view";
        public static final String exposeRemoveSuccessToast = "expose_remove_success_toast";
        public static final String exposeDeviceDetailMapDialog = "expose_device_detail_map_dialog";
        public static final String exposeDeviceDetailMapDialogFamily = "expose_device_detail_map_dialog_family";
        public static final String exposeDeviceDetailMapErrorFamily = "expose_family_device_detail_map_error";
        public static final String exposeOtaUpgrade = "expose_ota_upgrade";
        public static final String exposeMemberList = "expose_member_list";
        public static final String exposeDeviceNumberExceedsLimit = "expose_device_number_exceeds_limit";

        // 点击
        public static final String clickLostModeGuideFragmentButton = "click_lost_mode_guide_fragment_button";
        public static final String clickLostModeSettingFragmentOnlineNotification = "click_lost_mode_setting_fragment_online_notification";
        public static final String clickLostModeSettingFragmentButton = "click_lost_mode_setting_fragment_button";
        public static final String clickLocationBtn = "click_location_btn";
        public static final String clickLayers = "click_layers";
        public static final String clickLayersDialog = "click_layers_dialog";
        public static final String clickMarker = "click_marker";
        /**
         * Upper-case text, like clickDeviceNovMap and the three family sound and navigation names
         * further down. Callers must pass this exact text.
         */
        public static final String clickDeviceRemove = "CLICK_DEVICE_REMOVE";
        public static final String clickTabMineFrom = "click_tab_mine_from";
        public static final String clickLostModeButton = "click_lost_mode_button";
        public static final String clickLostModeResultFragmentButton = "click_lost_mode_result_fragment_button";
        public static final String clickTabMineFromSpinner = "click_tab_mine_from_spinner";
        public static final String clickTabMineShareLocationDialogClose = "click_tab_mine_share_location_dialog_close";
        public static final String clickTabMineShareLocationClick = "click_tab_mine_share_location_click";
        public static final String clickDeviceItem = "click_device_item";
        public static final String clickOpenFindLogin = "click_open_find_login";
        public static final String clickOpenFindGuideDialog = "click_open_find_guide_dialog";
        public static final String clickOpenOfflineFindDialog = "click_open_offline_find_dialog";
        public static final String clickFindSettingOfflineFindDialog = "click_find_setting_offline_find_dialog";
        public static final String clickFindSettingFind = "click_find_setting_find";
        public static final String clickTabMineStartSettingActivity = "click_tab_mine_start_setting_activity";
        public static final String clickTabMineStartWebActivity = "click_tab_mine_start_web_activity";
        public static final String clickLostModeButtonFamily = "click_lost_mode_button_family";
        public static final String clickDeviceLogin = "click_device_login";
        public static final String clickDeviceSound = "click_device_sound";
        public static final String clickEraseDataButton = "click_erase_data_button";
        public static final String clickDeviceNovMap = "CLICK_DEVICE_NOV_MAP";
        public static final String clickMap = "click_map";
        public static final String clickDeviceNov = "click_device_nov";
        public static final String clickOwnDeviceLocationHistory = "click_own_device_location_history";
        public static final String clickFamilyDeviceLocationHistory = "click_family_device_location_history";
        public static final String clickDeviceSoundFamily = "CLICK_DEVICE_SOUND_FAMILY";
        public static final String clickDeviceNovFamily = "CLICK_DEVICE_NOV_FAMILY";
        public static final String clickDeviceNovMapFamily = "CLICK_DEVICE_NOV_MAP_FAMILY";
        public static final String clickFindSettingSendLastLocation = "click_find_setting_send_last_location";
        public static final String clickAddMember = "click_add_member";
        /**
         * Declared among the clicks but put into the expose map, so getExposeTip returns its code
         * and getClickTip throws for it. The same holds for exposeRouteDialogOnDetail below.
         */
        public static final String exposeDetailPage = "expose_detail_page";
        public static final String clickRemoveMember = "click_remove_member";
        public static final String clickRouteOnDetail = "click_route_on_detail";
        public static final String clickShareMyLocationSwitch = "click_share_my_location_switch";
        public static final String exposeRouteDialogOnDetail = "expose_route_dialog_on_detail";
        public static final String clickSendMessageText = "click_send_message_text";
        public static final String clickSendMessageDialog = "click_send_message_dialog";
        public static final String clickRouteDialogOnDetail = "click_route_dialog_on_detail";
        public static final String clickFindSettingOfflineFind = "click_find_setting_offline_find";
        public static final String clickWaitForLostModePage = "click_wait_for_lost_mode_page";
        public static final String clickWaitForLostDialog = "click_wait_for_lost_dialog";
        public static final String clickCancelLostModeDialog = "click_cancel_lost_mode_dialog";
        public static final String clickOtaUpgrade = "click_ota_upgrade";

        // 统计事件
        public static final String openOfflineFindResult = "open_offline_find_result";
        /**
         * Holds the same text as ReportParams.playSoundResultParam. Only this field is used as a
         * statistic-map key.
         */
        public static final String playSoundResult = "play_sound_result";
        public static final String playSoundResultFamily = "play_sound_result_family";
        public static final String helperReceiveBroadcast = "helper_receive_broadcast";
        public static final String reportOffBroadcastLocation = "report_off_broadcast_location";
        public static final String seekerOfflineLocation = "seeker_offline_location";
        public static final String nearDeviceOperateCommandStart = "near_device_operate_command_start";
        public static final String nearDeviceOperateCommandEnd = "near_device_operate_command_end";
        public static final String startBindDevice = "start_bind_device";
        public static final String endBindDevice = "end_bind_device";
        public static final String openOrCloseStartFind = "open_or_close_start_find";
        public static final String openOrCloseEndFind = "open_or_close_end_find";
        public static final String otaPkgDownloadStart = "ota_pkg_download_start";
        public static final String otaPkgDownloadEnd = "ota_pkg_download_end";
        public static final String otaPkgInstallFinish = "ota_pkg_install_finish";
        public static final String statisticConnectStart = "statistic_connect_start";
        public static final String statisticConnectEnd = "statistic_connect_end";
        public static final String findDeviceAutoEnableResult = "find_device_auto_enable_result";
        public static final String statisticLocationResult = "statistic_location_result";

        /**
         * These five resolve only through getEventTip. Passing them to getStatisticTip throws,
         * because the statistic map has no entry for them.
         */
        public static final String losterBuildEid = "loster_build_eid";
        public static final String helperReportLocation = "helper_report_location";
        public static final String ownerDecodeLocation = "owner_decode_location";
        public static final String helperLocation = "helper_location";
        public static final String commandExecEvent = "command_exec_event";

    }

    /**
     * Fixed value strings. No map or getter in this class reads them, so they take effect only
     * where callers reference them directly.
     */
    public static class StatusValues {
        public final static String stateOn = "on";
        public final static String stateOff = "off";
        public final static String actionClose = "close";
        public final static String actionOpen = "open";
        public final static String resultSuccess = "success";
        public final static String resultFailed = "failed";
        public final static String roleFamily = "family";
        public final static String roleOwner = "owner";
        public final static String otaOpenMiBeaconFailed = "ota_open_mi_beacon_failed";
        public final static String otaSuccess = "ota_success";
        public final static String otaFailed = "ota_failed";
        public final static String connectStart = "connect_start";
        public final static String connectEnd = "connect_end";
    }

    /**
     * Parameter key strings. clickElementKey and clickElement hold the same text, so either one
     * yields click_element. eventType holds the text type.
     */
    public static class ReportParams {
        public final static String clickElementKey = "click_element";
        public final static String clickElement = "click_element";
        public final static String exposeElement = "expose_element";
        public final static String afterClickSwitchStatus = "after_click_switch_status";
        public final static String result = "result";
        public final static String failedReason = "failed_reason";
        public final static String familyNumber = "family_number";
        public static final String pageStatus = "page_status";
        public static final String openWay = "open_way";
        public static final String myDeviceNumber = "my_device_number";
        public static final String familyDeviceNumber = "family_device_number";
        public static final String devModel = "dev_model";
        public static final String devType = "dev_type";
        public static final String devName = "dev_name";
        public static final String playSoundResultParam = "play_sound_result";
        public static final String startTime = "start_time";
        public static final String endTime = "end_time";
        public static final String losterMaskFid = "loster_mask_fid";
        public static final String duration = "duration";
        public static final String actionType = "action_type";
        public static final String bindMode = "bind_mode";
        public static final String pkgVersion = "pkg_version";
        public static final String btnChoice = "btn_choice";
        public static final String locationResultType = "location_result_type";
        public static final String locationScene = "location_scene";
        public static final String address = "address";
        public static final String tip = "tip";
        public static final String source = "source";
        public static final String maskEidList = "mask_eid_list";
        public static final String broadcastInterval = "broadcast_interval";
        public static final String eventType = "type";
        public static final String buildEidTime = "build_eid_time";
        public static final String fid = "fid";
        public static final String taskId = "task_id";
        public static final String osVersion = "os_version";
        public static final String targetFid = "target_fid";
        public static final String commandType = "command_type";
        public static final String maskUserid = "mask_userid";
        public static final String locationTime = "location_time";
        public static final String recvBroadcastTime = "recv_broadcast_time";
        public static final String isCache = "is_cache";
        public static final String maskFid = "mask_fid";
        public static final String maskEid = "mask_eid";
        public static final String recvBroadcastSource = "recv_broadcast_source";
        public static final String bluetooth = "bluetooth";
        public static final String findapp = "findapp";
        public static final String extInfo = "ext_info";
        public static final String memberDevType = "member_dev_type";

    }

    /**
     * Codes kept as opaque dotted texts. The getters never read these fields. Each map value in
     * the static block is a separate literal with the same text, so editing a code here leaves the
     * map and the getter's result unchanged. The two copies must be edited together.
     */
    public static class EventCodes {
        public static final String exposeWaitLostModeCancelToastCode = "1797.23.1.1.44510";
        public static final String clickLostModeSettingNotificationCode = "1797.11.0.1.42918";
        public static final String clickLostModeResultButtonCode = "1797.13.0.1.42923";
        public static final String exposeFamilyDeviceMapErrorCode = "1797.14.0.1.44957";
        public static final String exposeDeviceNumberExceedsLimitCode = "1797.6.9.1.44511";
        public static final String exposeOtaUpgradeCode = "1797.29.0.1.49217";
        public static final String clickDeviceLoginCode = "1797.6.1.1.42897";
        public static final String clickDeviceItemCode = "1797.6.7.1.42906";
        public static final String clickFindSettingSendLastLocationCode = "1797.18.5.1.42972";
        public static final String clickOpenFindLoginCode = "1797.6.2.1.42898";
        public static final String openOfflineFindResultCode = "1797.6.6.1.42905";
        public static final String clickOpenFindGuideDialogCode = "1797.6.3.1.42900";
        public static final String fullExposeGroupListCode = "1797.4.0.1.42870";
        public static final String fullExposeLayersCode = "1797.5.0.1.42872";
        public static final String exposeDeviceListCode = "1797.6.0.1.42896";
        public static final String exposeLostModeGuideFragmentCode = "1797.8.0.1.42914";
        public static final String exposeLostModeSettingFragmentCode = "1797.9.0.1.42916";
        public static final String exposeLostModeResultFragmentCode = "1797.13.0.1.42922";
        public static final String exposeLostModeExecuteUnlockToastCode = "1797.13.1.1.42924";
        public static final String exposeEraseDataExecuteSuccessToastCode = "1797.7.6.1.42926";
        public static final String exposeMemberListCode = "1797.15.0.1.42948";
        public static final String clickLostModeGuideFragmentButtonCode = "1797.8.0.1.42915";
        public static final String clickLostModeSettingFragmentButtonCode = "1797.10.0.1.42917";
        public static final String clickOwnDeviceLocationHistoryCode = "1797.7.12.1.44500";
        /**
         * The matching clickTips entry holds the same text as this literal.
         * Both must stay identical if either is edited.
         */
        public static final String clickFamilyDeviceLocationHistoryCode = "1797.14.4.1.44508";
        public static final String clickOpenOfflineFindDialogCode = "1797.6.4.1.42902";
        public static final String clickFindSettingOfflineFindDialogCode = "1797.6.4.1.42904";
        public static final String clickAgreeCtaCode = "1797.2.1.1.42848";
        public static final String clickFindWelcomeButtonCode = "1797.3.0.1.42867";
        public static final String exposeFindWelcomeFragmentCode = "1797.3.0.1.42866";
        public static final String lostModeCode42919 = "1797.12.1.1.42919";
        public static final String lostModeCode42920 = "1797.12.2.1.42920";
        public static final String lostModeCode42921 = "1797.12.3.1.42921";
        public static final String exposeTabMineViewCode = "1797.17.0.1.42957";
        public static final String clickTabMineFromCode = "1797.17.1.1.42958";
        public static final String clickTabMineFromSpinnerCode = "1797.17.2.1.42960";
        public static final String exposeTabMineFromSpinnerCode = "1797.17.2.1.42959";
        public static final String clickTabMineShareLocationDialogCloseCode = "1797.17.3.1.42962";
        public static final String exposeTabMineShareLocationDialogCode = "1797.17.3.1.42961";
        public static final String clickTabMineShareLocationClickCode = "1797.17.5.1.42964";
        public static final String exposeTabMineShareLocationCloseSuccessCode = "1797.17.4.1.42963";
        public static final String clickTabMineStartSettingActivityCode = "1797.17.6.1.42965";
        public static final String clickTabMineStartWebActivityCode = "1797.17.7.1.42973";
        public static final String clickFindSettingFindCode = "1797.18.1.1.42967";
        public static final String clickFindSettingOfflineFindCode = "1797.18.2.1.42968";
        public static final String clickLostModeButtonCode = "1797.6.8.1.42913";
        public static final String exposeLostModeViewCode = "1797.21.0.1.44503";
        public static final String exposeFindSettingCode = "1797.18.0.1.42966";
        public static final String exposeDeviceDetailCode = "1797.7.0.1.42907";
        public static final String exposeDeviceDetailMapErrorCode = "1797.7.3.1.42910";
        public static final String exposeOpenFindGuideDialogCode = "1797.6.3.1.42899";
        public static final String exposeOpenOfflineFindDialogCode = "1797.6.4.1.42901";
        public static final String exposeFindSettingOfflineFindDialogCode = "1797.6.5.1.42903";
        public static final String exposeDeviceDetailMapDialogCode = "1797.7.4.1.42911";
        /**
         * Holds the same text as clickLostModeButtonCode. The click map likewise gives
         * clickLostModeButton and clickLostModeButtonFamily one value, so both lookups return
         * equal strings.
         */
        public static final String clickLostModeButtonFamilyCode = "1797.6.8.1.42913";
        public static final String clickMapCode = "1797.4.0.1.42868";
        public static final String clickLocationBtnCode = "1797.4.0.1.42874";
        public static final String clickLayersCode = "1797.4.0.1.42871";
        public static final String clickLayersDialogCode = "1797.5.0.1.42873";
        public static final String clickMarkerCode = "1797.4.0.1.42869";
        /**
         * clickDeviceSoundFamilyCode, clickDeviceNovFamilyCode and clickDeviceNovMapFamilyCode
         * hold this same text, and the click map gives all four matching names this value.
         */
        public static final String clickDeviceRemoveCode = "1797.7.9.1.42929";
        public static final String clickAddMemberCode = "1797.15.1.1.42949";
        public static final String clickRouteOnDetailCode = "1797.16.1.1.42951";
        public static final String exposeDetailPageCode = "1797.16.0.1.42950";
        public static final String clickSendMessageDialogCode = "1797.7.14.1.44509";
        public static final String clickSendMessageTextCode = "1797.7.13.1.44501";
        public static final String exposeRouteDialogOnDetailCode = "1797.16.2.1.42952";
        public static final String clickRouteDialogOnDetailCode = "1797.16.2.1.42953";
        public static final String clickShareMyLocationSwitchCode = "1797.16.3.1.42954";
        public static final String clickRemoveMemberCode = "1797.16.4.1.42955";
        public static final String exposeRemoveSuccessToastCode = "1797.16.5.1.42956";
        public static final String exposeDeviceDetailFamilyCode = "1797.14.0.1.42932";
        public static final String exposeDeviceDetailMapDialogFamilyCode = "1797.14.2.1.42935";
        public static final String helperReportLocationCode = "1424.0.0.0.38037";
        public static final String ownerDecodeLocationCode = "1424.0.0.0.38051";
        public static final String helperLocationCode = "1797.0.0.0.46501";
        public static final String nearDeviceOperateCommandEndCode = "1797.29.0.1.49203";
        public static final String nearDeviceOperateCommandStartCode = "1797.29.0.1.49204";
        public static final String startBindDeviceCode = "1797.29.0.1.49205";
        public static final String endBindDeviceCode = "1797.29.0.1.49206";
        public static final String openOrCloseStartFindCode = "1797.29.0.1.49207";
        public static final String openOrCloseEndFindCode = "1797.29.0.1.49208";
        public static final String losterBuildEidCode = "1424.0.0.0.37758";
        /**
         * Matches the value the event map stores for commandExecEvent, so that name is read
         * through getEventTip, not getStatisticTip.
         */
        public static final String commandExecEventCode = "1797.0.0.0.47329";
        public static final String playSoundResultCode = "1797.7.0.1.43835";
        public static final String clickDeviceSoundFamilyCode = "1797.7.9.1.42929";
        public static final String playSoundResultFamilyCode = "1797.14.0.1.43836";
        public static final String otaPkgDownloadEndCode = "1797.29.0.1.49214";
        public static final String otaPkgInstallFinishCode = "1797.29.0.1.49215";
        public static final String clickOtaUpgradeCode = "1797.29.0.1.49216";
        public static final String otaPkgDownloadStartCode = "1797.29.0.1.49213";
        public static final String clickWaitForLostModePageCode = "1797.21.0.1.44505";
        public static final String clickWaitForLostDialogCode = "1797.22.1.1.44506";
        public static final String clickEraseDataButtonCode = "1797.7.5.1.42925";
        public static final String clickCancelLostModeDialogCode = "1797.13.2.1.44535";
        public static final String clickDeviceSoundCode = "1797.7.1.1.42908";
        public static final String clickDeviceNovCode = "1797.7.2.1.42909";
        public static final String clickDeviceNovMapCode = "1797.7.4.1.42912";
        public static final String clickDeviceNovFamilyCode = "1797.7.9.1.42929";
        public static final String clickDeviceNovMapFamilyCode = "1797.7.9.1.42929";
        public static final String statisticConnectStartCode = "1797.29.0.1.49209";
        public static final String statisticConnectEndCode = "1797.29.0.1.49210";
        public static final String findDeviceAutoEnableResultCode = "1797.30.0.1.49230";
        public static final String statisticLocationResultCode = "1797.0.0.0.46571";

        /**
         * This field and the next two match statistic-map values. For example,
         * getStatisticTip("seeker_offline_location") returns the next field's text.
         */
        public static final String reportOffBroadcastLocationCode = "1797.0.0.0.42978";
        public static final String seekerOfflineLocationCode = "1797.0.0.0.42979";
        public static final String helperReceiveBroadcastCode = "1797.31.0.1.50189";
    }


    static {
        // Each map is filled in a local variable and only then assigned to its final field, so a
        // public field never refers to a partly filled map. Class initialization runs this whole
        // block before any outside call to a getter proceeds, so getters see every entry put here.
        Map<String, String> myClickMap = new HashMap<>();
        {
            // The bare braces around these puts only group them. The map variable is declared
            // outside them, so it stays in scope for the assignment after the block. HashMap.put
            // replaces an earlier value for an equal key, so each new entry needs a name not
            // already used above. Example: getClickTip("click_map") returns "1797.4.0.1.42868".
            myClickMap.put(EventNames.clickMap, "1797.4.0.1.42868");
            myClickMap.put(EventNames.clickLocationBtn, "1797.4.0.1.42874");
            myClickMap.put(EventNames.clickLayers, "1797.4.0.1.42871");
            myClickMap.put(EventNames.clickLayersDialog, "1797.5.0.1.42873");
            myClickMap.put(EventNames.clickMarker, "1797.4.0.1.42869");
            myClickMap.put(EventNames.clickTabMineFrom, "1797.17.1.1.42958");
            myClickMap.put(EventNames.clickTabMineFromSpinner, "1797.17.2.1.42960");
            myClickMap.put(EventNames.clickTabMineShareLocationDialogClose, "1797.17.3.1.42962");
            myClickMap.put(EventNames.clickTabMineShareLocationClick, "1797.17.5.1.42964");
            myClickMap.put(EventNames.clickTabMineStartSettingActivity, "1797.17.6.1.42965");
            myClickMap.put(EventNames.clickTabMineStartWebActivity, "1797.17.7.1.42973");

            // The three find-setting clicks. For example, clickFindSettingSendLastLocation maps to
            // 1797.18.5.1.42972, the text of clickFindSettingSendLastLocationCode.
            myClickMap.put(EventNames.clickFindSettingFind, "1797.18.1.1.42967");
            myClickMap.put(EventNames.clickFindSettingOfflineFind, "1797.18.2.1.42968");
            myClickMap.put(EventNames.clickFindSettingSendLastLocation, "1797.18.5.1.42972");

            myClickMap.put(EventNames.clickAgreeCta, "1797.2.1.1.42848");
            myClickMap.put(EventNames.clickFindWelcomeButton, "1797.3.0.1.42867");
            myClickMap.put(EventNames.clickOpenFindGuideDialog, "1797.6.3.1.42900");
            myClickMap.put(EventNames.clickOpenOfflineFindDialog, "1797.6.4.1.42902");
            myClickMap.put(EventNames.clickFindSettingOfflineFindDialog, "1797.6.4.1.42904");
            myClickMap.put(EventNames.clickLostModeButton, "1797.6.8.1.42913");
            // A different key from the line above with the same value, so getClickTip returns
            // equal strings for the two names.
            myClickMap.put(EventNames.clickLostModeButtonFamily, "1797.6.8.1.42913");
            myClickMap.put(EventNames.clickLostModeGuideFragmentButton, "1797.8.0.1.42915");
            myClickMap.put(EventNames.clickLostModeSettingFragmentButton, "1797.10.0.1.42917");
            myClickMap.put(EventNames.clickLostModeSettingFragmentOnlineNotification, "1797.11.0.1.42918");
            myClickMap.put(EventNames.clickLostModeResultFragmentButton, "1797.13.0.1.42923");
            myClickMap.put(EventNames.clickEraseDataButton, "1797.7.5.1.42925");
            myClickMap.put(EventNames.clickRouteDialogOnDetail, "1797.16.2.1.42953");

            myClickMap.put(EventNames.clickShareMyLocationSwitch, "1797.16.3.1.42954");
            myClickMap.put(EventNames.clickRemoveMember, "1797.16.4.1.42955");
            myClickMap.put(EventNames.clickAddMember, "1797.15.1.1.42949");
            myClickMap.put(EventNames.clickRouteOnDetail, "1797.16.1.1.42951");
            myClickMap.put(EventNames.clickDeviceLogin, "1797.6.1.1.42897");
            myClickMap.put(EventNames.clickOpenFindLogin, "1797.6.2.1.42898");
            myClickMap.put(EventNames.clickDeviceItem, "1797.6.7.1.42906");
            myClickMap.put(EventNames.clickDeviceSound, "1797.7.1.1.42908");
            myClickMap.put(EventNames.clickDeviceNov, "1797.7.2.1.42909");
            myClickMap.put(EventNames.clickDeviceNovMap, "1797.7.4.1.42912");

            // This put and the next three store one value under four distinct names. Each lookup
            // succeeds and returns that same string.
            myClickMap.put(EventNames.clickDeviceRemove, "1797.7.9.1.42929");
            myClickMap.put(EventNames.clickDeviceSoundFamily, "1797.7.9.1.42929");
            myClickMap.put(EventNames.clickDeviceNovFamily, "1797.7.9.1.42929");
            myClickMap.put(EventNames.clickDeviceNovMapFamily, "1797.7.9.1.42929");
            // Own-device location history gets its own value. The family counterpart is put
            // further down, after the existing comment, with a different value.
            myClickMap.put(EventNames.clickOwnDeviceLocationHistory, "1797.7.12.1.44500");
            myClickMap.put(EventNames.clickSendMessageText, "1797.7.13.1.44501");
            myClickMap.put(EventNames.clickSendMessageDialog, "1797.7.14.1.44509");
            myClickMap.put(EventNames.clickCancelLostModeDialog, "1797.13.2.1.44535");

            myClickMap.put(EventNames.clickWaitForLostModePage, "1797.21.0.1.44505");
            myClickMap.put(EventNames.clickWaitForLostDialog, "1797.22.1.1.44506");
            // The value is exactly as in the EventCodes field. The getter
            // returns the text unchanged.
            myClickMap.put(EventNames.clickFamilyDeviceLocationHistory, "1797.14.4.1.44508");
            // Last click entry before the field assignment. The getters see exactly the entries
            // put in this block.
            myClickMap.put(EventNames.clickOtaUpgrade, "1797.29.0.1.49216");
        }
        // Java requires a static final field to be assigned exactly once by the end of class
        // initialization, and this is that one assignment. The other three fields are assigned
        // together after all maps exist.
        clickTips = myClickMap;
        // Feeds eventTips. It is filled now but assigned to its field only at the end of the
        // block.
        Map<String, String> myEventMap = new HashMap<>();
        {
            // Names in this map resolve only through getEventTip. For example,
            // getEventTip("helper_report_location") returns "1424.0.0.0.38037".
            myEventMap.put(EventNames.helperReportLocation, "1424.0.0.0.38037");
            myEventMap.put(EventNames.losterBuildEid, "1424.0.0.0.37758");
            myEventMap.put(EventNames.ownerDecodeLocation, "1424.0.0.0.38051");
            // Also put into the statistic map with the same value, so two getters return
            // 1797.6.6.1.42905 for this name.
            myEventMap.put(EventNames.openOfflineFindResult, "1797.6.6.1.42905");
            myEventMap.put(EventNames.commandExecEvent, "1797.0.0.0.47329");
            myEventMap.put(EventNames.helperLocation, "1797.0.0.0.46501");
        }
        // Feeds exposeTips. Like the other maps, it is reached only through its own getter, so an
        // expose name passed to getClickTip throws.
        Map<String, String> myExposeMap = new HashMap<>();
        {
            // This value is the text of fullExposeLayersCode, and the next one is the text of
            // fullExposeGroupListCode. For these two, the EventCodes field names do not follow the
            // event names.
            myExposeMap.put(EventNames.exposeLayersDialog, "1797.5.0.1.42872");
            myExposeMap.put(EventNames.exposeGroupList, "1797.4.0.1.42870");
            myExposeMap.put(EventNames.exposeDeviceList, "1797.6.0.1.42896");
            myExposeMap.put(EventNames.exposeDeviceDetail, "1797.7.0.1.42907");
            myExposeMap.put(EventNames.exposeDeviceDetailMapError, "1797.7.3.1.42910");
            myExposeMap.put(EventNames.exposeDeviceDetailMapDialog, "1797.7.4.1.42911");

            // These family exposes get codes distinct from their non-family counterparts above, so
            // the two detail views resolve to different strings.
            myExposeMap.put(EventNames.exposeDeviceDetailFamily, "1797.14.0.1.42932");
            myExposeMap.put(EventNames.exposeDeviceDetailMapDialogFamily, "1797.14.2.1.42935");
            myExposeMap.put(EventNames.exposeTabMineView, "1797.17.0.1.42957");
            myExposeMap.put(EventNames.exposeTabMineFromSpinner, "1797.17.2.1.42959");
            myExposeMap.put(EventNames.exposeTabMineShareLocationDialog, "1797.17.3.1.42961");
            myExposeMap.put(EventNames.exposeTabMineShareLocationCloseSuccess, "1797.17.4.1.42963");
            myExposeMap.put(EventNames.exposeFindSetting, "1797.18.0.1.42966");
            myExposeMap.put(EventNames.exposeFindWelcomeFragment, "1797.3.0.1.42866");
            // The key text is expose_open_find_guide_dialog. getExposeTip must receive that exact
            // text to return this code.
            myExposeMap.put(EventNames.exposeOpenFindLoginDialog, "1797.6.3.1.42899");
            myExposeMap.put(EventNames.exposeOpenOfflineFindDialog, "1797.6.4.1.42901");
            myExposeMap.put(EventNames.exposeFindSettingOfflineFindDialog, "1797.6.5.1.42903");
            myExposeMap.put(EventNames.exposeLostModeGuideFragment, "1797.8.0.1.42914");
            myExposeMap.put(EventNames.exposeLostModeSettingFragment, "1797.9.0.1.42916");
            myExposeMap.put(EventNames.exposeLostModeResultFragment, "1797.13.0.1.42922");
            myExposeMap.put(EventNames.exposeLostModeExecuteUnlockToast, "1797.13.1.1.42924");

            myExposeMap.put(EventNames.exposeEraseDataExecuteSuccessToast, "1797.7.6.1.42926");
            myExposeMap.put(EventNames.exposeMemberList, "1797.15.0.1.42948");
            // exposeDetailPage and exposeRouteDialogOnDetail are declared among the click names
            // but are looked up here.
            myExposeMap.put(EventNames.exposeDetailPage, "1797.16.0.1.42950");
            myExposeMap.put(EventNames.exposeRouteDialogOnDetail, "1797.16.2.1.42952");
            myExposeMap.put(EventNames.exposeRemoveSuccessToast, "1797.16.5.1.42956");
            myExposeMap.put(EventNames.exposeDeviceNumberExceedsLimit, "1797.6.9.1.44511");

            myExposeMap.put(EventNames.exposeLostModeView, "1797.21.0.1.44503");
            myExposeMap.put(EventNames.exposeWaitLostModeCancelSuccessToast, "1797.23.1.1.44510");

            // Put last among the family entries with 1797.14.0.1.44957. The order of puts has no
            // effect on lookups, since HashMap keys are unordered.
            myExposeMap.put(EventNames.exposeDeviceDetailMapErrorFamily, "1797.14.0.1.44957");
            myExposeMap.put(EventNames.exposeOtaUpgrade, "1797.29.0.1.49217");
        }
        // Feeds statisticTips. It holds every name from openOfflineFindResult through
        // statisticLocationResult in EventNames.
        Map<String, String> myStatisticMap = new HashMap<>();
        {
            // The event map stores the same text under this name. Changing the code means editing
            // both puts.
            myStatisticMap.put(EventNames.openOfflineFindResult, "1797.6.6.1.42905");
            myStatisticMap.put(EventNames.playSoundResult, "1797.7.0.1.43835");
            myStatisticMap.put(EventNames.playSoundResultFamily, "1797.14.0.1.43836");
            myStatisticMap.put(EventNames.helperReceiveBroadcast, "1797.31.0.1.50189");
            myStatisticMap.put(EventNames.reportOffBroadcastLocation, "1797.0.0.0.42978");
            myStatisticMap.put(EventNames.seekerOfflineLocation, "1797.0.0.0.42979");
            myStatisticMap.put(EventNames.nearDeviceOperateCommandStart, "1797.29.0.1.49204");
            myStatisticMap.put(EventNames.nearDeviceOperateCommandEnd, "1797.29.0.1.49203");
            myStatisticMap.put(EventNames.startBindDevice, "1797.29.0.1.49205");
            myStatisticMap.put(EventNames.endBindDevice, "1797.29.0.1.49206");
            myStatisticMap.put(EventNames.openOrCloseStartFind, "1797.29.0.1.49207");
            myStatisticMap.put(EventNames.openOrCloseEndFind, "1797.29.0.1.49208");
            myStatisticMap.put(EventNames.otaPkgDownloadStart, "1797.29.0.1.49213");
            myStatisticMap.put(EventNames.otaPkgDownloadEnd, "1797.29.0.1.49214");
            myStatisticMap.put(EventNames.otaPkgInstallFinish, "1797.29.0.1.49215");
            myStatisticMap.put(EventNames.statisticConnectStart, "1797.29.0.1.49209");
            myStatisticMap.put(EventNames.statisticConnectEnd, "1797.29.0.1.49210");
            myStatisticMap.put(EventNames.findDeviceAutoEnableResult, "1797.30.0.1.49230");
            // Last statistic entry. statisticTips is assigned from this map just after the block
            // closes.
            myStatisticMap.put(EventNames.statisticLocationResult, "1797.0.0.0.46571");
        }
        // Assigned only after all four maps are complete. The order among these three lines does
        // not matter, because no getter is called from inside this block.
        eventTips = myEventMap;
        exposeTips = myExposeMap;
        statisticTips = myStatisticMap;

    }

    /**
     * Returns the code for a click name. containsKey comes first because HashMap.get gives null
     * for a missing key; with the check, a miss throws instead. Since no null value is ever put, a
     * returned code is never null. A null argument also throws, as no null key is put. Example:
     * getClickTip("click_device_item") returns "1797.6.7.1.42906".
     */
    public static String getClickTip(String clickKey) {
        if (clickTips.containsKey(clickKey)) {
            return clickTips.get(clickKey);
        }
        // The message repeats the key, so an expose name passed here shows as "no click tip for:
        // expose_device_list", because each getter knows only its own map. IllegalStateException
        // is unchecked, so callers need not declare or catch it.
        throw new IllegalStateException("no click tip for: " + clickKey);
    }

    /**
     * Same check-then-get over eventTips. getEventTip("owner_decode_location") returns
     * "1424.0.0.0.38051", while a statistic-only name such as play_sound_result throws.
     */
    public static String getEventTip(String eventName) {
        if (eventTips.containsKey(eventName)) {
            return eventTips.get(eventName);
        }
        throw new IllegalStateException("no event tip for: " + eventName);
    }

    /**
     * Same pattern over exposeTips. getExposeTip("expose_device_list") returns "1797.6.0.1.42896",
     * and a click name throws.
     */
    public static String getExposeTip(String exposeKey) {
        if (exposeTips.containsKey(exposeKey)) {
            return exposeTips.get(exposeKey);
        }
        throw new IllegalStateException("no expose tip for: " + exposeKey);
    }

    /**
     * Same pattern over statisticTips. getStatisticTip("start_bind_device") returns
     * "1797.29.0.1.49205", and "open_offline_find_result" returns "1797.6.6.1.42905" here, just as
     * it does from getEventTip.
     */
    public static String getStatisticTip(String statisticKey) {
        if (statisticTips.containsKey(statisticKey)) {
            return statisticTips.get(statisticKey);
        }
        // Every miss ends here. Names from the last five EventNames constants, such as
        // helper_location, throw from this getter even though getEventTip accepts them.
        throw new IllegalStateException("no statistic tip for: " + statisticKey);
    }
}
