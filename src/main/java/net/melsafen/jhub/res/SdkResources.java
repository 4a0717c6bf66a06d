package net.melsafen.jhub.res;

import net.melsafen.jhub.R;

/**
 * The SDK's resource ids by kind, as the SDK's classes name them.
 */
public class SdkResources {

    public static class StringRes {
        public static final int CH_SDK_Subscription_Day = R.string.CH_SDK_Subscription_Day;
        public static final int CH_SDK_Subscription_Month = R.string.CH_SDK_Subscription_Month;
        public static final int CH_SDK_Subscription_Month_DayPay = R.string.CH_SDK_Subscription_Month_DayPay;
        public static final int CH_SDK_Subscription_Week = R.string.CH_SDK_Subscription_Week;
        public static final int CH_SDK_Subscription_Year = R.string.CH_SDK_Subscription_Year;
        public static final int CH_SDK_billing_unavailable = R.string.CH_SDK_billing_unavailable;
        public static final int CH_SDK_buy_done = R.string.CH_SDK_buy_done;
        public static final int CH_SDK_developer_error = R.string.CH_SDK_developer_error;
        public static final int CH_SDK_error = R.string.CH_SDK_error;
        public static final int CH_SDK_error_number = R.string.CH_SDK_error_number;
        public static final int CH_SDK_failed_connect = R.string.CH_SDK_failed_connect;
        public static final int CH_SDK_failed_download_401 = R.string.CH_SDK_failed_download_401;
        public static final int CH_SDK_failed_empty_result = R.string.CH_SDK_failed_empty_result;
        public static final int CH_SDK_failed_service = R.string.CH_SDK_failed_service;
        public static final int CH_SDK_failed_temp_down = R.string.CH_SDK_failed_temp_down;
        public static final int CH_SDK_invalid_buy_id = R.string.CH_SDK_invalid_buy_id;
        public static final int CH_SDK_invalid_mobile_no = R.string.CH_SDK_invalid_mobile_no;
        public static final int CH_SDK_invalid_uuid = R.string.CH_SDK_invalid_uuid;
        public static final int CH_SDK_is_mandatory = R.string.CH_SDK_is_mandatory;
        public static final int CH_SDK_marketId = R.string.CH_SDK_marketId;
        public static final int CH_SDK_mobile_no = R.string.CH_SDK_mobile_no;
        public static final int CH_SDK_mtn_verify_code = R.string.CH_SDK_mtn_verify_code;
        public static final int CH_SDK_must_be_4_letters_at_least = R.string.CH_SDK_must_be_4_letters_at_least;
        public static final int CH_SDK_permission = R.string.CH_SDK_permission;
        public static final int CH_SDK_permission_detail = R.string.CH_SDK_permission_detail;
        public static final int CH_SDK_price = R.string.CH_SDK_price;
        public static final int CH_SDK_renewable = R.string.CH_SDK_renewable;
        public static final int CH_SDK_setting = R.string.CH_SDK_setting;
        public static final int CH_SDK_subscription = R.string.CH_SDK_subscription;
        public static final int CH_SDK_success = R.string.CH_SDK_success;
        public static final int CH_SDK_will_be_pay_by_mtn = R.string.CH_SDK_will_be_pay_by_mtn;
        public static final int CH_SDK_with = R.string.CH_SDK_with;
    }

    public static class IdRes {
        public static final int buttonOk = R.id.buttonOk;
        public static final int ch_sdk_third_ic = R.id.ch_sdk_third_ic;
        public static final int contentAmount = R.id.contentAmount;
        public static final int contentDesc = R.id.contentDesc;
        public static final int contentProducer = R.id.contentProducer;
        public static final int contentTitle = R.id.contentTitle;
        public static final int contentType = R.id.contentType;
        public static final int dialogpal_message = R.id.dialogpal_message;
        public static final int dialogpal_title = R.id.dialogpal_title;
        public static final int dialogpal_title_section = R.id.dialogpal_title_section;
        public static final int in_code = R.id.in_code;
        public static final int in_enter_code = R.id.in_enter_code;
        public static final int in_tell = R.id.in_tell;
        public static final int in_user = R.id.in_user;
        public static final int line = R.id.line;
        public static final int linearBuyVerify = R.id.linearBuyVerify;
        public static final int linearContent = R.id.linearContent;
        public static final int linearRoot = R.id.linearRoot;
        public static final int linearTell = R.id.linearTell;
        public static final int linearUser = R.id.linearUser;
        public static final int linearVerify = R.id.linearVerify;
        public static final int login_scroller = R.id.login_scroller;
        public static final int notice_2 = R.id.notice_2;
        public static final int progressOnscreen = R.id.progressOnscreen;
        public static final int root = R.id.root;
        public static final int tellEditText = R.id.tellEditText;
        public static final int textError = R.id.textError;
        public static final int userNameTextView = R.id.userNameTextView;
        public static final int verifyBuyTextView = R.id.verifyBuyTextView;
        public static final int verifyEditText = R.id.verifyEditText;
        public static final int verifyTextView = R.id.verifyTextView;
    }

    public static class LayoutRes {
        public static final int ch_sdk_dialog_alert = R.layout.ch_sdk_dialog_alert;
        public static final int ch_sdk_inapp_activity = R.layout.ch_sdk_inapp_activity;
    }

    public static class StyleRes {
        public static final int CH_SDK_dialog_theme = R.style.CH_SDK_dialog_theme;
    }

    public static class DimenRes {
        public static final int CH_SDK_activity_dialog_width = R.dimen.CH_SDK_activity_dialog_width;
    }
}
