package com.soldatia.hkholidays;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.view.PagerAdapter;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.soldatia.hkholidays.ui.LunarView;
import com.soldatia.hkholidays.ui.Month;
import com.soldatia.hkholidays.ui.MonthDay;
import com.soldatia.hkholidays.ui.MonthPagerAdapter;
import com.soldatia.hkholidays.util.Constants;
import com.pelvarix.ads.PelvarixAd;
import com.pelvarix.ads.PelvarixAdListener;
import com.pelvarix.ads.PelvarixAdRequest;
import com.pelvarix.ads.PelvarixAdSize;
import com.pelvarix.ads.PelvarixBanner;
import com.pelvarix.ads.PelvarixInterstitialAd;

import e.b.b.a.i.g_2;
import e.b.b.a.i.j;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements LunarView.OnDatePickListener, LunarView.OnDateLongPickListener, LunarView.OnMonthChangeListener, NavigationView.OnNavigationItemSelectedListener {
    public final String BUNDLE_KEY_CUR_YEAR = "BUNDLE_KEY_CUR_YEAR";
    public final String BUNDLE_KEY_CUR_MONTH = "BUNDLE_KEY_CUR_MONTH";
    public Dialog dlgDayDescription;
    public LunarView mLunarView;
    public ActionBar ab;
    public TextView abTitleTextView;
    public FirebaseAnalytics mFirebaseAnalytics;
    public e.b.c.h.a mFirebaseRemoteConfig;
    public String highContrastTooltips;
    public boolean snack = false;
    /**
     * Picker pages and page indexes count from REF_BASE_YEAR, and the main calendar starts one
     * year later.
     */
    public final int REF_BASE_YEAR = 1900;
    public final int REF_MAX_YEAR = 2099;
    public int countNotes;
    /**
     * A snapshot of today, taken in onCreate. The month picker reads it to highlight the current
     * month.
     */
    public static int currentYear;
    public static int currentMonth;
    public static int currentDate;
    public int min_app_version;
    public int versionCode;
    /**
     * 1 makes Saturdays that are not work days count as holidays in the day dialog's colouring.
     */
    public int holidayMode = Constants.DEFAULT_HOLIDAY_MODE;
    /**
     * Parsed as an integer in onMonthChange. Years above it trigger the missing-holiday-data
     * snackbar.
     */
    public String maxHolidayYear = "2100";
    public Boolean highContrastText = false;
    
    public g_2 mDriveResourceClient;
    public GoogleDriveManager mManager;
    
    /**
     * Replaces the plain title with a tappable custom view that opens the month picker. mLunarView
     * must be set before this is called.
     */
    private void decoActionBar() {
        ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = getLayoutInflater();
        View MPCview = inflater.inflate(R.layout.actionbar_title, null);
        TextView customtitle = MPCview.findViewById(R.id.actionbarTitle);
        customtitle.setText(makeTitleStr(mLunarView.getMonth()));
        abTitleTextView = customtitle;
        abTitleTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSelectMonthDialog();
            }
        });
        ab.setCustomView(MPCview);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
    }
    
    /**
     * Opens the full-screen note dialog for one day. dateStr is yyyyMMdd and msg is the holiday
     * description as HTML, which may be empty. Only one day dialog exists at a time, and any
     * earlier one is dismissed first.
     */
    private void dlgDayDescription(String msg, final String dateStr) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "notes_dialog");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "open");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, dateStr);
        this.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        if (dlgDayDescription != null) {
            dlgDayDescription.dismiss();
        }

        View view = LayoutInflater.from(this).inflate(R.layout.dlg_day_description, null);
        // Reuses the banner view loaded earlier. A View can have only one parent, so it is
        // detached from the previous dialog's container before being added here.
        mAdContainerView = view.findViewById(R.id.adViewContainer);
        Log.d(Constants.TAG, "vendor: " + bannerVendor);
        if (bannerVendor != null) {
            switch (bannerVendor) {
                case "vpon":
                    if (vBannerAd != null) {
                        if (vBannerAd.getParent() != null) {
                            ((ViewGroup) vBannerAd.getParent()).removeAllViews();
                        }
                        mAdContainerView.addView(vBannerAd);
                    }
                    break;
                case "facebook":
                    if (fBannerAd != null) {
                        if (fBannerAd.getParent() != null) {
                            ((ViewGroup) fBannerAd.getParent()).removeAllViews();
                        }
                        mAdContainerView.addView(fBannerAd);
                    }
                    break;
                case "admob":
                    if (mBannerAd != null) {
                        if (mBannerAd.getParent() != null) {
                            ((ViewGroup) mBannerAd.getParent()).removeAllViews();
                        }
                        mAdContainerView.addView(mBannerAd);
                    }
                    break;
            }

        }
        // Starts a fresh banner load for the next opening. The new view replaces the field at
        // once, while the view attached above stays in this dialog.
        try {
            loadBanner(bannerConfig, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final TextView tvMessage = view.findViewById(R.id.tvMsg);
        final RelativeLayout tvContainer = view.findViewById(R.id.tvContainer);
        final EditText txtInput = view.findViewById(R.id.txtInput);
        final RelativeLayout txtArea = view.findViewById(R.id.notearea);
        final TextView tvEvent = view.findViewById(R.id.tvEvent);
        final ImageView btnClose = view.findViewById(R.id.btnClose);
        final ImageView edit_icon = view.findViewById(R.id.edit_icon);
        final ImageView btn_clear = view.findViewById(R.id.btn_clear);
        TextView tvDateNumber = view.findViewById(R.id.tvDateNumber);
        TextView tvMonth = view.findViewById(R.id.tvMonth);
        TextView tvYear = view.findViewById(R.id.tvYear);
        RelativeLayout clickable = view.findViewById(R.id.clickable);

        // A tap outside the note area closes the dialog only when the text matches the stored
        // note, with empty input treated as "". Otherwise it asks first. The empty listener means
        // confirming discards the edit without saving.
        clickable.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextView txt = dlgDayDescription.findViewById(R.id.txtInput);
                String newText = "";
                if (!TextUtils.isEmpty(txt.getText().toString())) {
                    newText = txt.getText().toString();
                }
                String oldText = Preferences.getNote(getApplicationContext(), dateStr);
                if (newText.equals(oldText)) {
                    dlgDayDescription.dismiss();
                } else {
                    showConfirmUnsaveDialog(new View.OnClickListener() {
                        public void onClick(View v) {
                        }
                    });
                }
            }
        });
        // LayoutTransition.CHANGING needs API 16. It animates the dialog's resize when parts are
        // hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            LinearLayout root = view.findViewById(R.id.root);
            LayoutTransition layoutTransition = root.getLayoutTransition();
            layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
            long duration = 150;
            layoutTransition.setDuration(duration);
        }
        // Lets the note wrap over any number of lines instead of scrolling sideways.
        txtInput.setHorizontallyScrolling(false);
        txtInput.setMaxLines(Integer.MAX_VALUE);

        // A setting of 0 hides the holiday description, and the padding is dropped so no empty gap
        // remains.
        int show_desc = Preferences.getConfigInt(getApplicationContext(), Constants.SP_KEY_SHOW_HOLIDAY_DESC);
        if (show_desc == 0) {
            tvMessage.setVisibility(View.GONE);
            tvContainer.setPadding(0,0,0,0);
        } else {
            tvMessage.setVisibility(View.VISIBLE);
            if (highContrastText) {
                tvMessage.setTextColor(getResources().getColor(android.R.color.black));
            }
        }
        int dayColor;
        // Red styling marks public holidays and Sundays. With holidayMode 1 it also marks
        // Saturdays that are not work days.
        if (HolidayManager.getInstance().isPublicHoliday(dateStr) || HolidayManager.getInstance().isSunday(dateStr) ||
                ((holidayMode == 1) &&
                        (HolidayManager.getInstance().isSaturday(dateStr) && !HolidayManager.getInstance().isWorkDay(dateStr)))) {
            if (highContrastText) {
                tvDateNumber.setBackgroundResource(R.drawable.circle_red);
                dayColor = getResources().getColor(android.R.color.black);
                tvDateNumber.setTextColor(getResources().getColor(android.R.color.white));
            } else {
                tvDateNumber.setBackgroundResource(R.drawable.circle_red_no_fill);
                dayColor = getResources().getColor(R.color.primary_color);
                tvDateNumber.setTextColor(dayColor);
            }
        } else {
            tvDateNumber.setBackgroundResource(R.drawable.circle);
            dayColor = getResources().getColor(R.color.normal_text_color);
            tvDateNumber.setTextColor(dayColor);
        }
        tvMonth.setTextColor(dayColor);
        tvYear.setTextColor(dayColor);
        tvEvent.setTextColor(dayColor);
        tvEvent.setText(HolidayManager.getInstance().getHolidayTitle(dateStr));
        // dateStr must be yyyyMMdd. The day comes from the last two characters, the year from the
        // first four, and the month label from a string resource named "m" + MM, e.g. "m03".
        // Resources m01..m12 must exist, because getString(0) throws.
        tvDateNumber.setText(dateStr.substring(dateStr.length() - 2));
        tvYear.setText(dateStr.substring(0, 4));
        String monthStr = "m" + dateStr.substring(4, 6);
        int id = getResources().getIdentifier(monthStr, "string", getPackageName());
        tvMonth.setText(getString(id));
        txtInput.setText(Preferences.getNote(getApplicationContext(), dateStr));
        txtInput.setTextColor(getResources().getColor(R.color.note_view_txt));
        if (txtInput.getText().toString().length() == 0) {
            edit_icon.setVisibility(View.VISIBLE);
            if (highContrastText) {
                txtInput.setHintTextColor(getResources().getColor(android.R.color.black));
            }
        } else {
            edit_icon.setVisibility(View.GONE);
        }
        final EditText text = txtInput;
        // Entering the field switches to edit mode. The close button becomes a tick with tag 1, so
        // its next tap saves instead of just closing.
        txtInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                text.requestFocus();
                txtArea.setBackground(getResources().getDrawable(R.drawable.notearea_edit));
                EditText editText = (EditText) v;
                editText.setTextColor(getResources().getColor(R.color.note_edit_txt));
                editText.setCursorVisible(true);
                setCloseButtonAsTick(btnClose, true);
                edit_icon.setVisibility(View.GONE);
                btn_clear.setVisibility(View.GONE);
                tvMessage.setVisibility(View.GONE);
                tvContainer.setPadding(0,0,0,0);
            }
        });

        // The description is rendered as HTML. A null or empty msg hides it and removes the
        // padding.
        boolean valid = (tvMessage != null) && (msg != null) && (msg.length() > 0);
        if (valid) {
            tvMessage.setText(Html.fromHtml(msg));
        } else {
            tvMessage.setVisibility(View.GONE);
            tvContainer.setPadding(0,0,0,0);
        }
        if (text.getText().toString().length() == 0) {
            btn_clear.setVisibility(View.GONE);
            txtArea.setBackground(getResources().getDrawable(R.drawable.notearea_view_blank));
        } else {
            btn_clear.setVisibility(View.VISIBLE);
            txtArea.setBackground(getResources().getDrawable(R.drawable.notearea_view_note));
        }
        // The keyboard's Done key acts like the close button, so it saves while in edit mode.
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnClose.performClick();
                    handled = true;
                }
                return handled;
            }
        });
        text.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                int length = s.length();
                btn_clear.setVisibility(View.GONE);
            }
        });
        // The day dialog closes first. Confirming then saves an empty string, which removes the
        // note.
        btn_clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlgDayDescription.dismiss();
                MainActivity.this.showConfirmDialog(new View.OnClickListener() {
                    public void onClick(View v) {
                        MainActivity.this.saveTextAndRefreshCalendar(dateStr, "");
                    }
                });
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tag 1 means edit mode and is set only by setCloseButtonAsTick. Any other tag, or
                // none, just closes the dialog.
                if ((btnClose.getTag() != null) && (btnClose.getTag().equals(1))) {
                    MainActivity.this.setCloseButtonAsTick(btnClose, false);
                    String txtStr = text.getText().toString();
                    MainActivity.this.saveTextAndRefreshCalendar(dateStr, txtStr);
                    MainActivity.this.hideKeyboard(v);
                    MainActivity.this.dlgDayDescription.dismiss();
                } else {
                    MainActivity.this.dlgDayDescription.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "notes_dialog");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "close");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "close_button");
                    MainActivity.this.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                }
            }
        });
        // A tap on the dimmed area closes the dialog only while a view inside it holds focus.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MainActivity.this.dlgDayDescription.getCurrentFocus() != null) {
                    MainActivity.this.dlgDayDescription.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "notes_dialog");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "close");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "dim_area");
                    MainActivity.this.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                }
            }
        });
        // Back asks before discarding only when the note field has focus and its text differs from
        // the stored note. Otherwise it dismisses normally.
        dlgDayDescription = new Dialog(this, R.style.FullScreenTransparentDialog) {
            public void onBackPressed() {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "notes_dialog");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "close");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "back_key");
                MainActivity.this.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                View currentFocus = MainActivity.this.dlgDayDescription.getCurrentFocus();
                TextView txt = MainActivity.this.dlgDayDescription.findViewById(R.id.txtInput);
                String newText = "";
                if (!TextUtils.isEmpty(txt.getText().toString())) {
                    newText = txt.getText().toString();
                }
                String oldText = Preferences.getNote(getApplicationContext(), dateStr);
                if ((currentFocus == MainActivity.this.dlgDayDescription.findViewById(R.id.txtInput)) && (!newText.equals(oldText))) {
                    MainActivity.this.showConfirmUnsaveDialog(new View.OnClickListener() {
                        public void onClick(View v) {
                        }
                    });
                } else {
                    super.onBackPressed();
                }
            }
        };
        dlgDayDescription.setContentView(view);
        dlgDayDescription.show();
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up_stay);
        LinearLayout root = view.findViewById(R.id.root);
        root.startAnimation(animation);
    }

    
    /**
     * Every startActivityForResult here uses request code 1. The extras choose the action: "goto"
     * (a yyyyMMdd date) jumps there and opens that day, "refresh" (a list of yyyyMMdd) redraws
     * only those cells, and "refreshLayout" reloads the whole view. The locale is reapplied before
     * any text is rebuilt.
     */
    @Override
    @TargetApi(16)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        initLocale();
        if ((requestCode == 1) && (resultCode == RESULT_OK)) {
            Bundle bundle = data.getExtras();
            String dateStr;
            if (bundle.containsKey("goto")) {
                dateStr = bundle.getString("goto");
                int year = Integer.parseInt(dateStr.substring(0, 4));
                // The month digits are 1-based and Calendar months are 0-based, e.g. "07" becomes
                // 6.
                int month = Integer.parseInt(dateStr.substring(4, 6)) - 1;
                mLunarView.goToMonth(year, month);
                dlgDayDescription("", dateStr);
            } else if (bundle.containsKey("refresh")) {
                MonthPagerAdapter adapter = mLunarView.getAdapter();
                ArrayList<String> refresh = bundle.getStringArrayList("refresh");
                for (int i = 0; i < refresh.size(); i++) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                    Date d = null;
                    try {
                        d = formatter.parse(refresh.get(i));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    adapter.updateCellOfDay(d);
                }
            } else if (bundle.containsKey("refreshLayout")) {
                mLunarView.reload();
            }
        }
    }

    public boolean isShowingExitToast = false;

    /**
     * Back needs two presses within 2000 ms to leave. The first press only shows a toast and arms
     * the window. The second press shows the exit ad if one has finished loading, then finishes as
     * usual.
     */
    @Override
    public void onBackPressed() {
        if (isShowingExitToast) {
            // exitVendor is non-null only after an exit ad's load callback succeeded, and the
            // matching ready check below guards against showing it twice.
            if (exitVendor != null) {
                switch (exitVendor) {
                    case "vpon":
                        if (vExitAd != null && vExitAd.isReady()) {
                            muteSound();
                            vExitAd.show();
                        }
                        break;
                    case "facebook":
                        if (fExitAd != null && fExitAd.isAdLoaded()) {
                            muteSound();
                            fExitAd.show();
                        }
                        break;
                    case "admob":
                        if (mExitAd != null && mExitAd.isLoaded()) {
                            muteSound();
                            mExitAd.show();
                        }
                        break;
                    default:
                        // do nothing
                }
            }
            super.onBackPressed();
        } else {
            Toast.makeText(this, R.string.exit_alert, Toast.LENGTH_SHORT).show();
            isShowingExitToast = true;
            // Disarms the window, so a later single press shows the toast again instead of
            // exiting.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isShowingExitToast = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mLunarView.reload();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLocale();

        // Each remote value is read in its own try. A missing or unparsable field then falls back
        // alone without resetting the others. A minimum version of 0 never triggers the update
        // dialog.
        try {
            ad_splash = AppConfigManager.getInstance().getAppConfig().ad_splash;
        } catch (Exception e) {
            ad_splash = "0";
        }
        try {
            ad_dialog = AppConfigManager.getInstance().getAppConfig().ad_dialog;
        } catch (Exception e) {
            ad_dialog = "0";
        }
        try {
            ad_quit = AppConfigManager.getInstance().getAppConfig().ad_quit;
        } catch (Exception e) {
            ad_quit = "0";
        }

        try {
            freq_cap = Integer.parseInt(AppConfigManager.getInstance().getAppConfig().freq_cap);
        } catch (Exception e) {
            freq_cap = 240;
        }

        try {
            min_app_version = Integer.parseInt(AppConfigManager.getInstance().getAppConfig().min_app_version);
        } catch (Exception e) {
            min_app_version = 0;
        }

        try {
            holidayMode = Integer.parseInt(AppConfigManager.getInstance().getAppConfig().holiday_mode);
        } catch (Exception e) {
            holidayMode = Constants.DEFAULT_HOLIDAY_MODE;
        }

        // When the remote minimum is greater than this build number, a dialog that cannot be
        // cancelled offers only update or quit, and both choices finish the activity.
        versionCode = 79;
        if (versionCode < min_app_version) {
            showUpdateDialog();
        }

        // A negative stored value is treated as "never configured". The daily reminder is then
        // turned on at 8:00, stored as minutes after midnight: 8 * 60 + 0 = 480.
        if (Preferences.getConfigInt(getApplicationContext(), "REMINDER") < 0) {
            int hr = 8;
            int mn = 0;
            Preferences.setConfigInt(getApplicationContext(), "REMINDER", 1);
            Preferences.setConfigInt(getApplicationContext(), "REMINDER_TIME", hr * 60 + mn);
            NotificationHelper.scheduleRepeatingRTCNotification(getApplicationContext(), hr, mn);
            NotificationHelper.enableBootReceiver(getApplicationContext());
        }
        
        checkSignIn();

        // Assigned once and kept afterwards, so the id stays stable across launches.
        if (Preferences.getConfigString(getApplicationContext(), Constants.SP_KEY_UID) == null) {
            // assign uuid
            String uuid = UUID.randomUUID().toString();
            Preferences.setConfigString(getApplicationContext(), Constants.SP_KEY_UID,  uuid);
        }
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The accessibility state is stored as "true" or "false". onResume and onRestart compare
        // against it and relaunch when it changes.
        String prevState = Preferences.getConfigString(getApplicationContext(), "HIGH_CONTRAST");
        highContrastText = Accessibility.highContrastText(getApplicationContext());
        if (!highContrastText.toString().equals(prevState)) {
            Preferences.setConfigString(getApplicationContext(), "HIGH_CONTRAST", highContrastText.toString());
        }

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        // yyyyMMdd read as an integer, so numeric order matches calendar order. The "today >
        // lastTrackDate" test below therefore fires once per calendar day.
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(mCalendar.getTime()));

        MainActivity.currentYear = mCalendar.get(Calendar.YEAR);
        MainActivity.currentMonth = mCalendar.get(Calendar.MONTH);
        MainActivity.currentDate = mCalendar.get(Calendar.DATE);

        int lastTrackDate = Preferences.getConfigInt(getApplicationContext(), Constants.SP_STATS_TRACKING_DATE);

        if (today > lastTrackDate) { // daily tracking
            // Update last track date
            Preferences.setConfigInt(getApplicationContext(), Constants.SP_STATS_TRACKING_DATE, today);

            countNotes = Preferences.getNoteCount(getApplicationContext());
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "notes_count");
            bundle.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(countNotes));
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "high_contrast_text");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
                    highContrastText ? "high_contrast_text_enabled" : "high_contrast_text_disabled");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }

        // Seeds a welcome note on today's date. onResume sets the flag to 1 afterwards, so this
        // happens only on the very first creation.
        int first_run = Preferences.getConfigInt(getApplicationContext(), Constants.SP_KEY_FIRST_RUN);
        if (first_run == -1) {
            Preferences.setNotes(getApplicationContext(), String.valueOf(today), getString(R.string.firstRunMsg));
        }

        mFirebaseRemoteConfig = e.b.c.h.a.d();
        mFirebaseRemoteConfig.a(R.xml.remote_config);
        mFirebaseRemoteConfig.b().addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                // After config data is successfully fetched, it must be activated before newly fetched
                // values are returned.
                mFirebaseRemoteConfig.a();
            }
        });
        // The completion listener above runs on the main thread after onCreate returns, so this
        // read cannot see values that the listener activates.
        String adConfig = mFirebaseRemoteConfig.a("ad_config");
        try {
            // JSON parsing
            JSONObject json = new JSONObject(adConfig);
            if (json.has("ads")) {
                JSONObject obj = json.getJSONObject("ads");
                // AdMob is initialised before any loader runs, because the "admob" branches skip
                // themselves while admobAppId is null.
                if (json.has("admob_app_id")) {
                    admobAppId = json.getString("admob_app_id");
                    if (admobAppId != null) {
                        MobileAds.initialize(this, admobAppId);
                        MobileAds.setAppMuted(true);
                        MobileAds.setAppVolume(0.0f);
                    }
                }
                if (ad_dialog.equals("1") && obj.has("banner")) {
                    bannerConfig = obj.getJSONObject("banner");
                    // An empty vendor object means no network is configured for this placement, so
                    // no chain is started.
                    if (bannerConfig.length() > 0) {
                        loadBanner(bannerConfig, 0);
                    } else {
                        Log.d(Constants.TAG, "No network for banners.");
                    }
                }
                if (ad_splash.equals("1") && obj.has("splash")) {
                    splashConfig = obj.getJSONObject("splash");
                    if (splashConfig.length() > 0) {
                        loadSplash(splashConfig, 0);
                    } else {
                        Log.d(Constants.TAG, "No network for splash.");
                    }
                }
                if (ad_quit.equals("1") && obj.has("exit")) {
                    exitConfig = obj.getJSONObject("exit");
                    if (exitConfig.length() > 0) {
                        loadExit(exitConfig, 0);
                    } else {
                        Log.d(Constants.TAG, "No network for exit splash.");
                    }
                }
            } else {
                Log.d(Constants.TAG, "JSON error.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(Constants.TAG, "JSON error: " + e);
        }

        HolidayManager.getInstance().init(this);
        setContentView(R.layout.act_main_wrapper);

        mLunarView = (LunarView) findViewById(R.id.main_lunar_view);
        // The calendar is limited to 1901..2099, one year inside the picker's 1900 lower bound.
        mLunarView.setDateRange(REF_BASE_YEAR + 1, REF_MAX_YEAR);
        mLunarView.setOnDatePickListener(this);
        mLunarView.setOnDateLongPickListener(this);
        mLunarView.setOnMonthChangeListener(this);

        View highContrastIcon = findViewById(R.id.highcontrasticon);
        if (highContrastText) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                highContrastTooltips = getString(R.string.highContrastTextMode);
                highContrastIcon.setTooltipText(highContrastTooltips);
            }

            highContrastIcon.setVisibility(View.VISIBLE);

            highContrastIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String locale = getResources().getConfiguration().locale.getLanguage();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.API_URL + "help.php?lang=" + locale + "&q=hc")));
                }
            });
        }

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_color));
        }
        // Must run after mLunarView is assigned, because the title text comes from its current
        // month.
        decoActionBar();
        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

        };
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView)findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The month is saved 1-based, so 0 (the value getInt returns for an absent key) falls back
        // to today. It is converted back to the 0-based Calendar month here.
        if (savedInstanceState != null) {
            int month = savedInstanceState.getInt(BUNDLE_KEY_CUR_MONTH);
            int year = savedInstanceState.getInt(BUNDLE_KEY_CUR_YEAR);
            if ((month > 0) && (year > 0)) {
                mLunarView.goToMonthDay(year, month - 1, 1);
            } else {
                mLunarView.backToToday();
            }
        } else {
            mLunarView.backToToday();
        }

    }

    public JSONObject bannerConfig;
    public JSONObject splashConfig;
    public JSONObject exitConfig;

    public String bannerVendor;
    public FrameLayout mAdContainerView;
    public String exitVendor;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDateLongPick(LunarView parent, MonthDay monthDay) {
        dlgDayDescription(HolidayManager.getInstance().getDayDescription(monthDay.getCalendar()),
                new SimpleDateFormat("yyyyMMdd").format(monthDay.getCalendar().getTime()));
    }

    @Override
    public void onDatePick(LunarView parent, MonthDay monthDay) {
        dlgDayDescription(HolidayManager.getInstance().getDayDescription(monthDay.getCalendar()),
                new SimpleDateFormat("yyyyMMdd").format(monthDay.getCalendar().getTime()));
    }

    /**
     * Runs on every page change and on each resume. It retitles the action bar and warns once per
     * activity instance when the viewed year is past max_holiday_year.
     */
    @Override
    public void onMonthChange(Month month, Boolean isCurrentMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(month.getYear(), month.getMonth(), 1);
        String ymStr = new SimpleDateFormat("yyyyMM").format(calendar.getTime());
        String yearStr = new SimpleDateFormat("yyyy").format(calendar.getTime());
        abTitleTextView.setText(makeTitleStr(month));

        if (!snack) {
            int year = Integer.parseInt(yearStr);
            String message = getString(R.string.maxHolidayYearMsg);
            final Snackbar snackbar = Snackbar.make(mLunarView, message, Snackbar.LENGTH_INDEFINITE);
            // The 10-second duration overrides LENGTH_INDEFINITE, so the snackbar hides itself.
            snackbar.setDuration((int) TimeUnit.SECONDS.toMillis(10));
            snackbar.setActionTextColor(getResources().getColor(R.color.snack_text_action_color));
            View sv = snackbar.getView();
            TextView textView = sv.findViewById(R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.snack_text_color));
            textView.setTextSize(14);
            sv.setBackgroundColor(getResources().getColor(R.color.snack_text_bg));
            snackbar.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            });
            maxHolidayYear = AppConfigManager.getInstance().getAppConfig().max_holiday_year;
            if (year > Integer.parseInt(maxHolidayYear)) {
                snackbar.show();
                // Set only once the snackbar has actually been shown, so each month change checks
                // again until it appears.
                snack = true;
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
       if (id == R.id.nav_invitefriends) {
           Bundle bundle = new Bundle();
           bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
           bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "drawer");
           bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "invite");
           mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
           String packageName = getPackageName();
           try {
               Intent sendIntent = new Intent();
               sendIntent.setAction(Intent.ACTION_SEND);
               // If no app handles ACTION_SEND, startActivity throws and the store page is opened
               // instead.
               sendIntent.putExtra(Intent.EXTRA_TEXT, getText(R.string.sharemsg) + "\n" + "https://play.google.com/store/apps/details?id=" + packageName);
               sendIntent.setType("text/plain");
               startActivity(sendIntent);
           } catch (Exception e) {
               Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
               startActivity(shareIntent);
           }
       } else if (id == R.id.nav_notes) {
           Bundle bundle = new Bundle();
           bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
           bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "drawer");
           bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "notes");
           mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
           Intent intent = new Intent(getApplicationContext(), NotesActivity.class);
           // Request code 1 routes the result to onActivityResult. The zero transitions switch
           // screens without animation.
           startActivityForResult(intent, 1);
           overridePendingTransition(0, 0);
       } else if (id == R.id.nav_backup) {
           Bundle bundle = new Bundle();
           bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
           bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "drawer");
           bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "backup");
           mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
           Intent intent = new Intent(getApplicationContext(), BackupActivity.class);
           startActivityForResult(intent, 1);
           overridePendingTransition(0, 0);
       } else if (id == R.id.nav_setting) {
           Bundle bundle = new Bundle();
           bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
           bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "drawer");
           bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "setting");
           mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
           Intent intent = new Intent(getApplicationContext(), Setting.class);
           startActivityForResult(intent, 1);
           overridePendingTransition(0, 0);
        }
        ((DrawerLayout)findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items are identified by their condensed titles from the menu XML, not by ids, so
        // those strings must stay "opt_today" and "opt_notes".
        CharSequence cs = item.getTitleCondensed();
        if (cs.equals("opt_today")) {
            vibrate();
            mLunarView.backToToday();
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "today_button");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "click");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
        if (cs.equals("opt_notes")) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "notes_button");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "click");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            Intent intent = new Intent(getApplicationContext(), NotesActivity.class);
            startActivityForResult(intent, 1);
            overridePendingTransition(0, 0);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The day dialog is not kept across a pause, and unsaved text in it is dropped.
        if (dlgDayDescription != null) {
            dlgDayDescription.dismiss();
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reapplies the locale and relaunches if the high-contrast setting changed while the app was
     * away. It then rereads remote values with the same fallbacks as onCreate, plus "2100" for
     * maxHolidayYear.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        initLocale();
        String prevState = Preferences.getConfigString(getApplicationContext(), "HIGH_CONTRAST");
        highContrastText = Accessibility.highContrastText(getApplicationContext());
        if (!highContrastText.toString().equals(prevState)) {
            Preferences.setConfigString(getApplicationContext(), "HIGH_CONTRAST", highContrastText.toString());
            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        // update config setting
        AppConfigManager.apiAppConfig();
        try {
            ad_splash = AppConfigManager.getInstance().getAppConfig().ad_splash;
        } catch (Exception e) {
            ad_splash = "0";
        }
        try {
            ad_dialog = AppConfigManager.getInstance().getAppConfig().ad_dialog;
        } catch (Exception e) {
            ad_dialog = "0";
        }
        try {
            ad_quit = AppConfigManager.getInstance().getAppConfig().ad_quit;
        } catch (Exception e) {
            ad_quit = "0";
        }

        try {
            freq_cap = Integer.parseInt(AppConfigManager.getInstance().getAppConfig().freq_cap);
        } catch (Exception e) {
            freq_cap = 240;
        }

        try {
            min_app_version = Integer.parseInt(AppConfigManager.getInstance().getAppConfig().min_app_version);
        } catch (Exception e) {
            min_app_version = 0;
        }
        try {
            maxHolidayYear = AppConfigManager.getInstance().getAppConfig().max_holiday_year;
        } catch (Exception e) {
            maxHolidayYear = "2100";
        }

        try {
            holidayMode = Integer.parseInt(AppConfigManager.getInstance().getAppConfig().holiday_mode);
        } catch (Exception e) {
            holidayMode = Constants.DEFAULT_HOLIDAY_MODE;
        }

        if (versionCode < min_app_version) {
            showUpdateDialog();
        }
        HolidayManager.getInstance().init(getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        initLocale();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String fromNotification = bundle.getString("tapOnNotification");
            if ("tapOnNotification".equals(fromNotification)) {
                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "notification");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "click");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        }
        String prevState = Preferences.getConfigString(getApplicationContext(), "HIGH_CONTRAST");
        highContrastText = Accessibility.highContrastText(getApplicationContext());
        if (!highContrastText.toString().equals(prevState)) {
            Preferences.setConfigString(getApplicationContext(), "HIGH_CONTRAST", highContrastText.toString());
            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        // Refreshes the title and the year warning in case the locale or max_holiday_year changed.
        onMonthChange(mLunarView.getMonth(), false);
        // WEEK_START 1 starts the week on Monday. Only the header labels shift. The view ids keep
        // their Sunday-first names.
        int weekStart = Preferences.getConfigInt(getApplicationContext(), "WEEK_START");
        if (weekStart == 1) {
            ((TextView)findViewById(R.id.titleSun)).setText(R.string.Mon);
            ((TextView)findViewById(R.id.titleMon)).setText(R.string.Tue);
            ((TextView)findViewById(R.id.titleTue)).setText(R.string.Wed);
            ((TextView)findViewById(R.id.titleWed)).setText(R.string.Thu);
            ((TextView)findViewById(R.id.titleThu)).setText(R.string.Fri);
            ((TextView)findViewById(R.id.titleFri)).setText(R.string.Sat);
            ((TextView)findViewById(R.id.titleSat)).setText(R.string.Sun);
        } else {
            ((TextView)findViewById(R.id.titleSun)).setText(R.string.Sun);
            ((TextView)findViewById(R.id.titleMon)).setText(R.string.Mon);
            ((TextView)findViewById(R.id.titleTue)).setText(R.string.Tue);
            ((TextView)findViewById(R.id.titleWed)).setText(R.string.Wed);
            ((TextView)findViewById(R.id.titleThu)).setText(R.string.Thu);
            ((TextView)findViewById(R.id.titleFri)).setText(R.string.Fri);
            ((TextView)findViewById(R.id.titleSat)).setText(R.string.Sat);
        }
        // Re-inflated so the drawer labels follow the locale just applied.
        NavigationView navigationView = (NavigationView)findViewById(R.id.nav_view);
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.activity_main_drawer);
        highContrastTooltips = getString(R.string.highContrastTextMode);
        // Marked here, after onCreate has already seeded the first-run note.
        int first_run = Preferences.getConfigInt(getApplicationContext(), Constants.SP_KEY_FIRST_RUN);
        if (first_run == -1) {
            Preferences.setConfigInt(getApplicationContext(), Constants.SP_KEY_FIRST_RUN, 1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Month month = mLunarView.getMonth();
        int year = month.getYear();
        // Stored 1-based so that a restored 0 can mean "nothing saved".
        outState.putInt(BUNDLE_KEY_CUR_MONTH, month.getMonth() + 1);
        outState.putInt(BUNDLE_KEY_CUR_YEAR, year);
    }

    /**
     * Persists the language and applies it to the default locale and to this activity's resources.
     * Views already created keep their text until they are rebuilt.
     */
    public void setLocale(String lang, String country) {
        Preferences.setConfigString(getApplicationContext(), Constants.SP_KEY_LANG, lang);
        Locale locale = new Locale(lang, country);
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            createConfigurationContext(config);
        }
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Besides hiding the keyboard, this restores the view-mode look. The edit icon is shown only
     * when the note is empty.
     */
    private void hideKeyboard(View paramView) {
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(paramView.getWindowToken(), 0);
        ImageView iconView = dlgDayDescription.findViewById(R.id.edit_icon);
        EditText text = dlgDayDescription.findViewById(R.id.txtInput);
        text.setTextColor(getResources().getColor(R.color.secondary_color));
        if (text.getText().toString().length() == 0) {
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        dlgDayDescription.findViewById(R.id.btn_clear).setVisibility(View.VISIBLE);
    }

    /**
     * Any stored language other than "en" selects Chinese with Constants.COUNTRY_CODE.
     */
    private void initLocale() {
        String lang = Preferences.getConfigString(getApplicationContext(), Constants.SP_KEY_LANG);
        if (lang.equals("en")) {
            setLocale("en", "US");
        } else {
            setLocale("zh", Constants.COUNTRY_CODE);
        }
    }

    /**
     * The daily backup check runs as soon as a client exists, so it starts from every onCreate
     * that finds a signed-in account.
     */
    private void initializeDriveClient(GoogleSignInAccount signInAccount) {
        mDriveResourceClient = e.b.b.a.i.a.a(getApplicationContext(), signInAccount);
        mManager = GoogleDriveManager.getInstance(this, mDriveResourceClient);
        processDailyBackup();
    }

    /**
     * English titles read like "March yyyy"; other languages use "yyyy年MM月". The trailing "▾"
     * marks the title as the tap target for the month picker.
     */
    private String makeTitleStr(Month month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(month.getYear(), month.getMonth(), 1);
        if (month == null) {
            return "";
        }
        String lang = Preferences.getConfigString(getApplicationContext(), "LANG");
        SimpleDateFormat formatter = "en".equals(lang) ? new SimpleDateFormat("MMMM yyyy", new Locale("en", "US")) : new SimpleDateFormat("yyyy年MM月", new Locale("zh", Constants.COUNTRY_CODE));
        String title = formatter.format(calendar.getTime()) + "  ▾";
        return title;
    }

    /**
     * Mutes the music stream for the whole device, not just this app, until unmuteSound runs.
     */
    private void muteSound() {
        AudioManager amanager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    /**
     * Looks up the existing backups for Constants.FILENAME. The date of the first result, in the
     * query's sort order, is treated as the last backup. With no backups a fixed early date is
     * used, so a backup always starts.
     */
    private void processDailyBackup() {
    
        final Query query = new Query.a()
        .a(e.b.b.a.i.m.a.a(e.b.b.a.i.m.b_2.a, Constants.FILENAME))
        .a(new SortOrder.a().a(e.b.b.a.i.m.c_2.a).a()).a();
    
        final Task<j> queryTask = mDriveResourceClient.a(query);
    
        queryTask.addOnSuccessListener(this, new OnSuccessListener<j>() {
            public void onSuccess(j metadataBufferResult) {
                Calendar calendar = Calendar.getInstance();
                Date curDate = calendar.getTime();
                Date lastDate;
                int size = metadataBufferResult.getCount();
                if (size > 0) {
                    Date d = metadataBufferResult.get(0).b();
                    lastDate = d;
                } else {
                    String DATE_FORMAT_1 = "yyyy-MM-dd'T'HH:mm:ss'Z'";
                    Date d = null;
                    SimpleDateFormat formatter1 = new SimpleDateFormat(DATE_FORMAT_1);
                    try {
                        d = formatter1.parse("1980-01-01T00:00:00Z");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    lastDate = d;
                }
                // Released before anything else runs, because only the extracted date is used
                // afterwards.
                metadataBufferResult.release();
                // Compares calendar days in local time, not 24-hour spans. A backup after 23:00
                // still lets another run just after midnight.
                if ((curDate.getYear() != lastDate.getYear()) || (curDate.getMonth() != lastDate.getMonth()) || (curDate.getDate() != lastDate.getDate())) {
                    saveToGoogleDrive();
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "stats");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "auto_backup");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "start");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                }
            }
        });
        queryTask.addOnFailureListener(this, new OnFailureListener() {
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * An empty content string removes the note. Analytics logs "remove" only if a note existed,
     * and "add" or "edit" depending on whether one existed before. Only the cell for that day is
     * redrawn.
     */
    private void saveTextAndRefreshCalendar(String dateStr, String content) {
        String cnt = Preferences.getNote(getApplicationContext(), dateStr).toString();
        boolean countNotePrv = cnt.isEmpty();
        if (content.equals("")) {
            Preferences.removeNote(getApplicationContext(), dateStr);            
            if (!countNotePrv) {
               Bundle bundle = new Bundle();
               bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
               bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "notes_dialog");
               bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "remove");
               bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "delete_text");
               mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        } else {
            Preferences.setNotes(getApplicationContext(), dateStr, content);
            Bundle bundle;
            if (countNotePrv) {
                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "notes_dialog");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "add");
            } else {
                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "notes_dialog");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "edit");
            }
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date d = null;
        try {
            d = formatter.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mLunarView.getAdapter().updateCellOfDay(d);
    }

    /**
     * Uploads every note as one file. Below Constants.BACKUP_MAX files it creates a new file
     * suffixed with the current millis; at or above the limit it rewrites entry BACKUP_MAX - 1 in
     * the query's sort order.
     */
    private void saveToGoogleDrive() {
        final String content = Preferences.getAllNotes(getApplicationContext());

        final Query query = new Query.a()
                .a(e.b.b.a.i.m.a.a(e.b.b.a.i.m.b_2.a, Constants.FILENAME))
                .a(new SortOrder.a().a(e.b.b.a.i.m.c_2.a).a()).a();

        Task<j> queryTask = mDriveResourceClient.a(query);

        queryTask
                .addOnSuccessListener(this, new OnSuccessListener<j>() {
                    public void onSuccess(j metadataBufferResult) {
                        int size = metadataBufferResult.getCount();
                        // overwrite the oldest kept backup once the limit is reached
                        if (size >= Constants.BACKUP_MAX) {
                            e.b.b.a.i.d_2 driveContents  = metadataBufferResult.get(Constants.BACKUP_MAX - 1).a().r();
                            mManager.rewriteContents(driveContents, content);
                        } else {
                            mManager.createFileInAppFolder(content, Constants.FILENAME + "-" + System.currentTimeMillis());
                        }
                        metadataBufferResult.release();
                    }
                });
    }

    /**
     * The tag is stored as an Integer and the close handler compares it with equals(1), so it must
     * stay an Integer: a Long 1 would not match.
     */
    private void setCloseButtonAsTick(ImageView btnClose, boolean tick) {
        int tag = 0;
        if (tick) {
            btnClose.setImageResource(R.drawable.tick_green);
            tag = 1;
        } else {
            btnClose.setImageResource(R.drawable.cross);
        }
        btnClose.setTag(tag);
    }

    /**
     * Delete confirmation. Its first child swallows clicks, so only taps on the dimmed area
     * outside the card close it. Both the dimmed area and Cancel close the day dialog as well.
     */
    private void showConfirmDialog(final View.OnClickListener imp) {
        final Dialog confirmDialog = new Dialog(this, R.style.FullScreenTransparentDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dlg_confirm, null);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmDialog.dismiss();
                MainActivity.this.dlgDayDescription.dismiss();
            }
        });
        ((ViewGroup)view).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        view.findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmDialog.dismiss();
                imp.onClick(v);
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmDialog.dismiss();
                MainActivity.this.dlgDayDescription.dismiss();
            }
        });
        confirmDialog.setContentView(view);
        confirmDialog.setCancelable(true);
        confirmDialog.show();
    }

    /**
     * Asks before discarding an edited note. Cancel returns focus to the note field, which keeps
     * edit mode. A tap on the dimmed area is only logged and does not close it.
     */
    private void showConfirmUnsaveDialog(final View.OnClickListener imp) {
        View view = LayoutInflater.from(this).inflate(R.layout.dlg_confirm_unsave, null);
        final TextView textview = dlgDayDescription.findViewById(R.id.txtInput);

        final Dialog confirmDialog = new Dialog(this, R.style.FullScreenTransparentDialog) {
            public void onBackPressed() {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "unsave_dialog");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "cancel");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "back_key");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                super.onBackPressed();
            }
        };
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "unsave_dialog");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "cancel");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "dim_area");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });
        ((ViewGroup)view).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        view.findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "unsave_dialog");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "confirm");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "confirm_button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                MainActivity.this.dlgDayDescription.dismiss();
                confirmDialog.dismiss();
                imp.onClick(v);
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "unsave_dialog");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "cancel");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "cancel_button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                confirmDialog.dismiss();
                textview.setFocusableInTouchMode(true);
                textview.requestFocus();
            }
        });
        confirmDialog.setContentView(view);
        confirmDialog.setCancelable(true);
        confirmDialog.show();
    }

    /**
     * Year pages map to the pager as page = year - REF_BASE_YEAR, e.g. 2025 is page 125. The year
     * label, not the pager, supplies the year when a month is picked.
     */
    private void showSelectMonthDialog() {
        int month = mLunarView.getMonth().getMonth();
        int monthYear = mLunarView.getMonth().getYear();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "month_dialog");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "open");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        final Dialog confirmDialog = new Dialog(this, R.style.FullScreenTransparentDialog) {
            public void onBackPressed() {
                dismiss();
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "month_dialog");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "close");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "back_key");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        };
        View view = LayoutInflater.from(this).inflate(R.layout.dlg_date_picker, null);
        confirmDialog.setContentView(view);
        confirmDialog.setCancelable(true);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmDialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "month_dialog");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "close");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "dim_area");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });
        ((ViewGroup)view).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        final ImageView stroke_left = view.findViewById(R.id.stroke_left);
        final ImageView stroke_right = view.findViewById(R.id.stroke_right);
        final TextView tvYear = view.findViewById(R.id.tvYear);
        // Found through the dialog, which works only because setContentView has already run above.
        final ViewPager horizontalScroller = confirmDialog.findViewById(R.id.twelve_months_grid_container);
        final InDialogAdapter adapter = new InDialogAdapter(this);
        horizontalScroller.setAdapter(adapter);
        // Set before the page listener is added, so the initial jump logs no year change.
        horizontalScroller.setCurrentItem(monthYear - REF_BASE_YEAR);
        horizontalScroller.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            public void onPageSelected(int position) {
            }
            public void onPageScrollStateChanged(int state) {
                // SETTLING is the moment a swipe has chosen its target page. The label and arrows
                // are updated then, and an arrow is hidden at either end of the range.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    int currentYear = horizontalScroller.getCurrentItem() + REF_BASE_YEAR;
                    tvYear.setText("" + currentYear);

                    if (REF_MAX_YEAR == currentYear) {
                        stroke_right.setVisibility(View.INVISIBLE);
                    } else {
                        stroke_right.setVisibility(View.VISIBLE);
                    }
                    if (REF_BASE_YEAR == currentYear) {
                        stroke_left.setVisibility(View.INVISIBLE);
                    } else {
                        stroke_left.setVisibility(View.VISIBLE);
                    }
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "month_dialog");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "change_year");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "swipe");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                }
            }
        });
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position is the 0-based month taken from the grid order, matching goToMonth's
                // Calendar month.
                MainActivity.this.mLunarView.goToMonth(Integer.parseInt(tvYear.getText().toString()), position);
                int m = position + 1;
                String mm = m < 10 ? "0" + String.valueOf(m) : String.valueOf(m);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "month_dialog");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "select_month");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                confirmDialog.dismiss();
            }
        });
        tvYear.setText("" + monthYear);
        // Uses <= and >= so the arrows are also hidden when the shown year already lies at or
        // beyond a bound.
        if (REF_MAX_YEAR <= monthYear) {
            stroke_right.setVisibility(View.INVISIBLE);
        } else {
            stroke_right.setVisibility(View.VISIBLE);
        }
        if (REF_BASE_YEAR >= monthYear) {
            stroke_left.setVisibility(View.INVISIBLE);
        } else {
            stroke_left.setVisibility(View.VISIBLE);
        }

        stroke_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The arrow derives the new year from the label and moves the pager by one page.
                // The two stay in step only while the label matches the current page.
                int currentYear = Integer.parseInt(tvYear.getText().toString()) - 1;
                tvYear.setText("" + currentYear);
                horizontalScroller.setCurrentItem(horizontalScroller.getCurrentItem() - 1);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "month_dialog");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "change_year");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "arrow_button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                if (REF_MAX_YEAR == currentYear) {
                    stroke_right.setVisibility(View.INVISIBLE);
                } else {
                    stroke_right.setVisibility(View.VISIBLE);
                }
                if (REF_BASE_YEAR == currentYear) {
                    stroke_left.setVisibility(View.INVISIBLE);
                } else {
                    stroke_left.setVisibility(View.VISIBLE);
                }
            }
        });

        stroke_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int currentYear = Integer.parseInt(tvYear.getText().toString()) + 1;
                tvYear.setText("" + currentYear);
                horizontalScroller.setCurrentItem(horizontalScroller.getCurrentItem() + 1);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "interaction");
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "month_dialog");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "change_year");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "arrow_button");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                if (REF_MAX_YEAR == currentYear) {
                    stroke_right.setVisibility(View.INVISIBLE);
                } else {
                    stroke_right.setVisibility(View.VISIBLE);
                }
                if (REF_BASE_YEAR == currentYear) {
                    stroke_left.setVisibility(View.INVISIBLE);
                } else {
                    stroke_left.setVisibility(View.VISIBLE);
                }
            }
        });

        confirmDialog.show();
    }

    /**
     * Reuses the confirm layout: btn_remove opens the store and btn_cancel quits. The dialog
     * cannot be cancelled, and both paths finish the activity.
     */
    private void showUpdateDialog() {
        final Dialog confirmDialog = new Dialog(this, R.style.FullScreenTransparentDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dlg_confirm, null);

        TextView dlg_header = view.findViewById(R.id.dlg_header_text);
        dlg_header.setText(R.string.updateToLatestVersion);
        confirmDialog.setContentView(view);
        confirmDialog.setCancelable(false);
        confirmDialog.show();
        AppConfigManager.apiAppConfig();

        view.findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmDialog.dismiss();
                final String appPackageName = getPackageName();
                try {
                    // The market: scheme needs a store app installed. Without one,
                    // ActivityNotFoundException falls back to the web page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                finish();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmDialog.dismiss();
                finish();
            }
        });
    }

    private void unmuteSound() {
        AudioManager amanager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    /**
     * A 10 ms tick. VibrationEffect exists only from API 26, so older releases take the
     * duration-only call.
     */
    private void vibrate() {
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            //deprecated in API 26
            v.vibrate(10);
        }
    }

    /**
     * Backup runs only when the last signed-in account already holds every required scope.
     * Otherwise no client is created and no backup happens.
     */
    public void checkSignIn() {
        Set requiredScopes = new HashSet<>(2);
        requiredScopes.add(e.b.b.a.i.a.f);
        final GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (signInAccount == null) {
            return;
        }
        if (signInAccount != null && signInAccount.getGrantedScopes().containsAll(requiredScopes)){
            initializeDriveClient(signInAccount);
        }
    }

    /**
     * Tries the banner vendors one at a time, in the order the config's keys come back from
     * names(), starting at vendor_index. Each vendor's failure callback calls this method again
     * with the next index, so the first vendor that loads wins. A null config or an index past the
     * last key ends the chain quietly. bannerVendor is set only when a load succeeds, and
     * dlgDayDescription reads it to decide which banner view to attach.
     */
    public void loadBanner(JSONObject vendor_json, int vendor_index) throws JSONException {
        int len = vendor_json != null ? vendor_json.length() : 0; // for null-safe
        if (vendor_index < 0 || vendor_index >= len) {
            return;
        }
        // The key is the vendor name and its value is that vendor's ad unit id, e.g. {"admob":
        // "<unit id>", "facebook": "<placement id>"}.
        String vendor_name = vendor_json.names().getString(vendor_index);
        String vendor_id = vendor_json.getString(vendor_name);
        switch (vendor_name) {
            case "admob":
                // This branch also needs admobAppId, which is set only when the remote config
                // carried "admob_app_id". Without it the branch loads nothing and no later vendor
                // is tried.
                if (vendor_id != null && admobAppId != null) {
                    mBannerAd = new com.google.android.gms.ads.AdView(MainActivity.this);
                    mBannerAd.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                    mBannerAd.setAdUnitId(vendor_id);
                    mBannerAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            Log.d(Constants.TAG, "Admob " + errorCode);
                            // The vendor and the view are cleared before moving on, so the day
                            // dialog never attaches a banner that failed to load.
                            bannerVendor = null;
                            mBannerAd = null;
                            try {
                                loadBanner(vendor_json, vendor_index + 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onAdLoaded() {
                            bannerVendor = "admob";
                        }

                        @Override
                        public void onAdClosed() {

                        }

                        @Override
                        public void onAdClicked() {

                        }

                        @Override
                        public void onAdLeftApplication() {

                        }

                        @Override
                        public void onAdOpened() {

                        }
                    });
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mBannerAd.loadAd(adRequest);
                }
                break;
            case "facebook":
                if (vendor_id != null) {
                    AudienceNetworkAds.initialize(this);
                    fBannerAd = new AdView(this, vendor_id, AdSize.BANNER_HEIGHT_90);
                    fBannerAd.setAdListener(new AdListener() {
                        public void onError(Ad ad, AdError adError) {
                            Log.d(Constants.TAG, "Facebook " + adError.getErrorMessage());
                            bannerVendor = null;
                            fBannerAd = null;
                            try {
                                loadBanner(vendor_json, vendor_index + 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        public void onAdLoaded(Ad ad) {
                            bannerVendor = "facebook";
                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
                    fBannerAd.loadAd();
                }
                break;
            case "vpon":
                if (vendor_id != null) {
                    vBannerAd = new PelvarixBanner(MainActivity.this, vendor_id, PelvarixAdSize.SMART_BANNER);
                    vBannerAd.setAdListener(new PelvarixAdListener() {
                        @Override
                        public void onPelvarixReceiveAd(PelvarixAd pelvarixAd) {
                            bannerVendor = "vpon";
                        }

                        @Override
                        public void onPelvarixFailedToReceiveAd(PelvarixAd pelvarixAd, PelvarixAdRequest.PelvarixErrorCode pelvarixErrorCode) {
                            bannerVendor = null;
                            vBannerAd = null;
                            Log.d(Constants.TAG, "Vpon " + pelvarixErrorCode);
                            try {
                                loadBanner(vendor_json, vendor_index + 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onPelvarixPresentScreen(PelvarixAd pelvarixAd) {

                        }

                        @Override
                        public void onPelvarixDismissScreen(PelvarixAd pelvarixAd) {

                        }

                        @Override
                        public void onPelvarixLeaveApplication(PelvarixAd pelvarixAd) {

                        }
                    });
                    PelvarixAdRequest adRequest = new PelvarixAdRequest();
                    vBannerAd.loadAd(adRequest);
                } else {
                    try {
                        loadBanner(vendor_json, vendor_index + 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Works the same way as the loadBanner chain, with two extra gates: ad_quit must be "1" and
     * the frequency cap must have expired. A loaded ad is only stored here and is shown later from
     * onBackPressed. showSplash is the same flag that loadSplash sets, so passing the cap check in
     * either method enables both.
     */
    public void loadExit(JSONObject vendor_json, int vendor_index) throws JSONException {
        int len = vendor_json != null ? vendor_json.length() : 0; // for null-safe
        if (!TextUtils.isEmpty(ad_quit)) {
            // Minutes since the epoch, the same unit as freq_cap. Example: a stored time of
            // 1,000,000 and a current time of 1,000,300 give a gap of 300. That is more than the
            // default cap of 240 (4 h), so an ad is allowed.
            Long tsLong = System.currentTimeMillis() / 1000 / 60;
            Long last_ts = Preferences.getConfigLong(getApplicationContext(), Constants.LAST_SPLASH_TIME);
            if (tsLong - last_ts > freq_cap) {
                showSplash = true;
            }
            if (vendor_index < 0 || vendor_index >= len || !(ad_quit.equals("1") && showSplash)) {
                return;
            }
            String vendor_name = vendor_json.names().getString(vendor_index);
            String vendor_id = vendor_json.getString(vendor_name);
            // Captured at request time, so the cap window is measured from when the load began,
            // not from when the ad was displayed.
            final Long currentTS = tsLong;
            switch (vendor_name) {
                case "admob":
                    if (vendor_id != null && admobAppId != null) {
                        mExitAd = new com.google.android.gms.ads.InterstitialAd(this);
                        mExitAd.setAdUnitId(vendor_id);
                        mExitAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                Log.d(Constants.TAG, "Admob " + errorCode);
                                exitVendor = null;
                                mExitAd = null;
                                try {
                                    loadExit(vendor_json, vendor_index + 1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onAdLoaded() {
                                exitVendor = "admob";
                            }

                            @Override
                            public void onAdClicked() {

                            }

                            @Override
                            public void onAdLeftApplication() {

                            }

                            @Override
                            public void onAdOpened() {
                                // Storing the display time restarts the cap. The splash and exit
                                // ads share Constants.LAST_SPLASH_TIME, so showing either one
                                // delays both.
                                Preferences.setConfigLong(getApplicationContext(), Constants.LAST_SPLASH_TIME, currentTS);
                            }

                            @Override
                            public void onAdClosed() {
                                // Undoes the muteSound call made just before show() in
                                // onBackPressed.
                                unmuteSound();
                            }
                        });
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mExitAd.loadAd(adRequest);
                    }
                    break;
                case "facebook":
                    if (vendor_id != null) {
                        AudienceNetworkAds.initialize(this);
                        fExitAd = new InterstitialAd(this, vendor_id);
                        fExitAd.setAdListener(new InterstitialAdListener() {
                            public void onError(Ad ad, AdError adError) {
                                Log.d(Constants.TAG, "Facebook " + adError.getErrorMessage());
                                exitVendor = null;
                                fExitAd = null;
                                try {
                                    loadExit(vendor_json, vendor_index + 1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            public void onAdLoaded(Ad ad) {
                                exitVendor = "facebook";
                            }

                            public void onInterstitialDismissed(Ad ad) {
                                unmuteSound();
                            }

                            public void onInterstitialDisplayed(Ad ad) {
                                Preferences.setConfigLong(getApplicationContext(), Constants.LAST_SPLASH_TIME, currentTS);
                            }
                            public void onAdClicked(Ad ad) {

                            }
                            public void onLoggingImpression(Ad ad) {

                            }
                        });
                        fExitAd.loadAd();
                    }
                    break;
                case "vpon":
                    if (vendor_id != null) {
                        vExitAd = new PelvarixInterstitialAd(MainActivity.this, vendor_id, "TW");
                        vExitAd.setAdListener(new PelvarixAdListener() {
                            @Override
                            public void onPelvarixReceiveAd(PelvarixAd pelvarixAd) {
                                exitVendor = "vpon";
                            }

                            @Override
                            public void onPelvarixFailedToReceiveAd(PelvarixAd pelvarixAd, PelvarixAdRequest.PelvarixErrorCode pelvarixErrorCode) {
                                Log.d(Constants.TAG, "Vpon " + pelvarixErrorCode);
                                exitVendor = null;
                                vExitAd = null;
                                try {
                                    loadExit(vendor_json, vendor_index + 1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onPelvarixPresentScreen(PelvarixAd pelvarixAd) {
                                Preferences.setConfigLong(getApplicationContext(), Constants.LAST_SPLASH_TIME, currentTS);
                            }

                            @Override
                            public void onPelvarixDismissScreen(PelvarixAd pelvarixAd) {
                                unmuteSound();
                            }

                            @Override
                            public void onPelvarixLeaveApplication(PelvarixAd pelvarixAd) {

                            }
                        });
                        PelvarixAdRequest adRequest = new PelvarixAdRequest();
                        vExitAd.loadAd(adRequest);
                    } else {
                        try {
                            loadExit(vendor_json, vendor_index + 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    public Boolean showSplash = false;

    /**
     * Same fallback chain and cap check as loadExit, but gated by ad_splash, and the ad is shown
     * as soon as it loads instead of being kept for later. No vendor field records which network
     * succeeded.
     */
    public void loadSplash(JSONObject vendor_json, int vendor_index) throws JSONException {
        int len = vendor_json != null ? vendor_json.length() : 0; // for null-safe
        if (!TextUtils.isEmpty(ad_splash)) {
            Long tsLong = System.currentTimeMillis() / 1000 / 60;
            Long last_ts = Preferences.getConfigLong(getApplicationContext(), Constants.LAST_SPLASH_TIME);
            if (tsLong - last_ts > freq_cap) {
                showSplash = true;
            } else {
                Log.d(Constants.TAG, "capped");
            }
            if (vendor_index < 0 || vendor_index >= len || !(ad_splash.equals("1") && showSplash)) {
                return;
            }
            String vendor_name = vendor_json.names().getString(vendor_index);
            String vendor_id = vendor_json.getString(vendor_name);
            final Long currentTS = tsLong;
            switch (vendor_name) {
                case "admob":
                    if (vendor_id != null && admobAppId != null) {
                        mSplashAd = new com.google.android.gms.ads.InterstitialAd(this);
                        mSplashAd.setAdUnitId(vendor_id);
                        mSplashAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                Log.d(Constants.TAG, "Admob " + errorCode);
                                mSplashAd = null;
                                try {
                                    loadSplash(vendor_json, vendor_index + 1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onAdLoaded() {
                                // Music is muted right before the interstitial appears. It is
                                // restored only by the close or dismiss callback, so dropping
                                // either side leaves the stream muted.
                                muteSound();
                                mSplashAd.show();
                            }

                            @Override
                            public void onAdOpened() {
                                Preferences.setConfigLong(getApplicationContext(), Constants.LAST_SPLASH_TIME, currentTS);
                            }

                            @Override
                            public void onAdClosed() {
                                unmuteSound();
                            }

                            @Override
                            public void onAdLeftApplication() {

                            }

                            @Override
                            public void onAdClicked() {

                            }
                        });
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mSplashAd.loadAd(adRequest);
                    }
                    break;
                case "facebook":
                    if (vendor_id != null) {
                        AudienceNetworkAds.initialize(this);
                        fSplashAd = new InterstitialAd(this, vendor_id);
                        fSplashAd.setAdListener(new InterstitialAdListener() {
                            public void onError(Ad ad, AdError adError) {
                                Log.d(Constants.TAG, "Facebook " + adError.getErrorMessage());
                                fSplashAd = null;
                                try {
                                    loadSplash(vendor_json, vendor_index + 1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            public void onAdLoaded(Ad ad) {
                                muteSound();
                                fSplashAd.show();
                            }

                            public void onInterstitialDismissed(Ad ad) {
                                unmuteSound();
                            }

                            public void onInterstitialDisplayed(Ad ad) {
                                Preferences.setConfigLong(getApplicationContext(), Constants.LAST_SPLASH_TIME, currentTS);
                            }
                            public void onAdClicked(Ad ad) {

                            }
                            public void onLoggingImpression(Ad ad) {

                            }
                        });
                        fSplashAd.loadAd();
                    }
                    break;
                case "vpon":
                    if (vendor_id != null) {
                        vSplashAd = new PelvarixInterstitialAd(MainActivity.this, vendor_id, "TW");
                        vSplashAd.setAdListener(new PelvarixAdListener() {
                            @Override
                            public void onPelvarixReceiveAd(PelvarixAd pelvarixAd) {
                                muteSound();
                                vSplashAd.show();
                            }

                            @Override
                            public void onPelvarixFailedToReceiveAd(PelvarixAd pelvarixAd, PelvarixAdRequest.PelvarixErrorCode pelvarixErrorCode) {
                                vSplashAd = null;
                                Log.d(Constants.TAG, "Vpon " + pelvarixErrorCode);
                                try {
                                    loadSplash(vendor_json, vendor_index + 1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onPelvarixPresentScreen(PelvarixAd pelvarixAd) {
                                Preferences.setConfigLong(getApplicationContext(), Constants.LAST_SPLASH_TIME, currentTS);
                            }

                            @Override
                            public void onPelvarixDismissScreen(PelvarixAd pelvarixAd) {
                                unmuteSound();
                            }

                            @Override
                            public void onPelvarixLeaveApplication(PelvarixAd pelvarixAd) {

                            }
                        });
                        PelvarixAdRequest adRequest = new PelvarixAdRequest();
                        vSplashAd.loadAd(adRequest);
                    } else {
                        try {
                            loadSplash(vendor_json, vendor_index + 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Each ad placement is enabled only by the exact string "1". Any other value, including a
     * missing one, disables it.
     */
    public String ad_splash = "0";
    public String ad_dialog = "0";
    public String ad_quit = "0";
    public PelvarixBanner vBannerAd = null;
    public PelvarixInterstitialAd vSplashAd = null;
    public PelvarixInterstitialAd vExitAd = null;
    public AdView fBannerAd = null;
    public InterstitialAd fSplashAd = null;
    public InterstitialAd fExitAd = null;
    public com.google.android.gms.ads.AdView mBannerAd = null;
    public com.google.android.gms.ads.InterstitialAd mSplashAd = null;
    public com.google.android.gms.ads.InterstitialAd mExitAd = null;
    /**
     * The cap is in minutes, compared against timestamps in minutes. For example, 240 allows at
     * most one splash or exit ad every 4 hours.
     */
    public int freq_cap = 240; // Minutes
    public String admobAppId = null;

    /**
     * One page per year from REF_BASE_YEAR to REF_MAX_YEAR. Each page is a 12-button month grid
     * whose list order, January first, gives the 0-based month index.
     */
    public class InDialogAdapter extends PagerAdapter {
        public Context mContext;

        public InDialogAdapter(Context context) {
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(mContext);

            // Inflated without a parent and added by hand. destroyItem removes the same view, and
            // isViewFromObject relies on the page object being that view.
            ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.twelve_months_grid, null, false);
            container.addView(viewGroup);

            final List<TextView> monthButtons = Arrays.asList(
                    (TextView)viewGroup.findViewById(R.id.jan),
                    (TextView)viewGroup.findViewById(R.id.feb),
                    (TextView)viewGroup.findViewById(R.id.mar),
                    (TextView)viewGroup.findViewById(R.id.apr),
                    (TextView)viewGroup.findViewById(R.id.may),
                    (TextView)viewGroup.findViewById(R.id.jun),
                    (TextView)viewGroup.findViewById(R.id.jul),
                    (TextView)viewGroup.findViewById(R.id.aug),
                    (TextView)viewGroup.findViewById(R.id.sep),
                    (TextView)viewGroup.findViewById(R.id.oct),
                    (TextView)viewGroup.findViewById(R.id.nov),
                    (TextView)viewGroup.findViewById(R.id.dec)
            );
            // The current calendar month is highlighted in red on the current year's page, and the
            // same month is shown grey on every other page.
            if (position == (MainActivity.currentYear - REF_BASE_YEAR)) {
                (monthButtons.get(MainActivity.currentMonth)).setBackgroundResource(R.drawable.circle_red);
                (monthButtons.get(MainActivity.currentMonth)).setTextColor(getResources().getColor(android.R.color.white));
            } else {
                (monthButtons.get(MainActivity.currentMonth)).setBackgroundResource(R.drawable.circle_grey);
                (monthButtons.get(MainActivity.currentMonth)).setTextColor(getResources().getColor(android.R.color.black));
            }

            for (final TextView mb : monthButtons) {
                mb.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int mp = monthButtons.indexOf(v);
                        onItemClickListener.onItemClick(null, v, mp, mp);
                    }
                });
            }

            return viewGroup;
        }

        @Override
        public int getCount() {
            // 2099 - 1900 + 1 = 200 pages.
            int gridNum = (REF_MAX_YEAR - REF_BASE_YEAR + 1);

            return gridNum;
        }

        @Override
        public boolean isViewFromObject(View view, Object objects) {
            return view == objects;
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            onItemClickListener = listener;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * A no-op default, so a tap before setOnItemClickListener needs no null check.
         */
        public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }
        };
    }
}
