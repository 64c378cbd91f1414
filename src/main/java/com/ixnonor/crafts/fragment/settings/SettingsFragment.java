/*
 * Builds the settings screen: onCreateView inflates the layout, reads purchase, notification,
 * theme and language flags from a SharedPreferences file named after the app's package, and uses
 * them to set card labels, visibility and enabled state. It then attaches one click listener per
 * card; these launch other activities, share or store intents, toggle stored preferences, and log
 * Firebase Analytics events. The prefs, themeStatus and notificationStatus fields are filled
 * during onCreateView before any listener can run, and the theme and notification listeners write
 * back to the same preferences they were initialised from. loadTypeface supplies the font applied
 * to every label.
 */
package com.ixnonor.crafts.fragment.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.keto.KetoExplore;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;
import com.ixnonor.yogatraining.R;

public class SettingsFragment extends Fragment {
    View rootView;
    /**
     * Both status labels are looked up inside the typeface try block further down; if a lookup
     * before them throws, they stay null and the theme text and click handlers that use them fail
     * inside their own catches.
     */
    TextView themeStatus;
    TextView notificationStatus;
    SharedPreferences prefs;
    /**
     * Snapshot taken once per view creation; the theme card re-reads the flags on each click, but
     * the Remove Ads label and arrow only change when the view is rebuilt.
     */
    boolean isPremium = false;
    /**
     * A missing "notification" key counts as enabled, both here and in the notification card's
     * toggle.
     */
    boolean notificationsEnabled = true;
    ScrollView scrollView;
    ImageView removeAdsArrow;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_settings2, container, false);

        // Every key this fragment reads or writes lives in this one private file, keyed by package
        // name, so other screens using the same file see the same values.
        prefs = requireActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        // Any one of the three flags makes the user premium; for example purchased=false,
        // monthlySubscribed=true gives true.
        isPremium = prefs.getBoolean("purchased", false)
                || prefs.getBoolean("monthlySubscribed", false)
                || prefs.getBoolean("sixMonthSubscribed", false);

        notificationsEnabled = prefs.getBoolean("notification", true);

        CardView TellFriendLayout = rootView.findViewById(R.id.tellFriendRelative);
        CardView PrivacyPolicyLayout = rootView.findViewById(R.id.privacyPolicy);
        CardView TermsOfUseLayout = rootView.findViewById(R.id.TermsOfUse);
        CardView RateAppLayout = rootView.findViewById(R.id.RateApp);
        CardView MoreAppsLayout = rootView.findViewById(R.id.moreappsRelative);
        CardView RemoveAdsLayout = rootView.findViewById(R.id.RemoveAds);
        CardView AutoMayLayout = rootView.findViewById(R.id.autoMay);
        CardView ChangePrefsLayout = rootView.findViewById(R.id.changePrefs);
        CardView favsLayout = rootView.findViewById(R.id.favs);
        CardView changeLanguageLayout = rootView.findViewById(R.id.changelanguage);
        CardView NewCategoryLayout = rootView.findViewById(R.id.newCategory);
        CardView DarkThemeLayout = rootView.findViewById(R.id.darkTheme);
        CardView KetoRecipeLayout = rootView.findViewById(R.id.ketoRecipe);
        // The keto card is hidden before any listener is attached, so its click handler below can
        // only fire if something makes the card visible again.
        KetoRecipeLayout.setVisibility(View.GONE);
        CardView NeedHelpLayout = rootView.findViewById(R.id.NeedHelpRelative);
        removeAdsArrow = rootView.findViewById(R.id.RemoveAdsarrow);

        scrollView = rootView.findViewById(R.id.scrollView);

        try {
            // The help card is hidden here as well; its handler shares the Firebase installation
            // ID as plain text through a chooser.
            NeedHelpLayout.setVisibility(View.GONE);

            NeedHelpLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");

                        shareIntent.putExtra(Intent.EXTRA_TEXT, FirebaseInstanceId.getInstance().getId());
                        startActivity(Intent.createChooser(shareIntent, ""));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any package name containing the substring "kids" hides the new-category card; all others
        // show it.
        if (getActivity().getPackageName().contains("kids"))
            NewCategoryLayout.setVisibility(View.GONE);
        else
            NewCategoryLayout.setVisibility(View.VISIBLE);

        try {
            // Flags 0 requests only the basic package info, which is enough for versionName; for
            // versionName "2.3" the label becomes "Version 2.3".
            String versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            String version = "Version " + versionName;
            TextView versionNumber = rootView.findViewById(R.id.version);
            versionNumber.setText(version);
            versionNumber.setTypeface(loadTypeface(getContext()));
            Log.d("versionnum", "no: " + version);

        } catch (PackageManager.NameNotFoundException e) {
            Log.d("versionnum", "error: " + e.getMessage());
            e.printStackTrace();
        }

        // Each label gets a Typeface freshly loaded from assets; one failing lookup skips every
        // assignment after it in this block, including themeStatus and notificationStatus.
        try {

            TextView text1 = rootView.findViewById(R.id.privacyPolicyText1);
            text1.setTypeface(loadTypeface(getContext()));
            TextView changeLanguage = rootView.findViewById(R.id.changelanguageText);
            changeLanguage.setTypeface(loadTypeface(getContext()));

            TextView text2 = rootView.findViewById(R.id.TermsOfUseText1);
            text2.setTypeface(loadTypeface(getContext()));

            TextView text3 = rootView.findViewById(R.id.text1);
            text3.setTypeface(loadTypeface(getContext()));

            TextView text5 = rootView.findViewById(R.id.newCategoryText);
            text5.setTypeface(loadTypeface(getContext()));

            TextView text6 = rootView.findViewById(R.id.ketoText);
            text6.setTypeface(loadTypeface(getContext()));

            // themeStatus and text7 refer to the same view; the field keeps it for the theme text
            // block and the theme click handler.
            themeStatus = rootView.findViewById(R.id.darkThemearrow);
            TextView text7 = rootView.findViewById(R.id.darkThemearrow);
            text7.setTypeface(loadTypeface(getContext()));


            TextView text9 = rootView.findViewById(R.id.text4);
            text9.setTypeface(loadTypeface(getContext()));

            TextView RemoveAds = rootView.findViewById(R.id.RemoveAdsText);
            RemoveAds.setTypeface(loadTypeface(getContext()));

            // Premium users see a premium label in place of the Remove Ads text.
            if (isPremium)
                RemoveAds.setText(getString(R.string.premium_user));

            // notificationStatus and text11 are the same view; the field lets the notification
            // card update it later.
            notificationStatus = rootView.findViewById(R.id.autoMayarrow);
            TextView text11 = rootView.findViewById(R.id.autoMayarrow);
            text11.setTypeface(loadTypeface(getContext()));

            if (notificationsEnabled)
                notificationStatus.setText(getString(R.string.notify_on));
            else
                notificationStatus.setText(getString(R.string.notify_off));

            TextView text12 = rootView.findViewById(R.id.autoMayText);
            text12.setTypeface(loadTypeface(getContext()));

            TextView text13 = rootView.findViewById(R.id.favsText);
            text13.setTypeface(loadTypeface(getContext()));

            TextView text14 = rootView.findViewById(R.id.changePrefsText);
            text14.setTypeface(loadTypeface(getContext()));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Disabling the card stops its click listener, set further down, from firing for premium
        // users, and hiding the arrow removes the cue that it leads somewhere.
        if (isPremium) {
            removeAdsArrow.setVisibility(View.GONE);
            RemoveAdsLayout.setEnabled(false);
        }

        try {

            // The stored value -1 means automatic; any stored value other than -1, MODE_NIGHT_YES
            // or MODE_NIGHT_NO matches no branch and the label keeps its layout text.
            if (prefs.getInt("themeOfApp", -1) == -1)
                themeStatus.setText("Auto");
            else if (prefs.getInt("themeOfApp", -1) == AppCompatDelegate.MODE_NIGHT_YES)
                themeStatus.setText("Dark");
            else if (prefs.getInt("themeOfApp", -1) == AppCompatDelegate.MODE_NIGHT_NO)
                themeStatus.setText("Light");

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // The purchase flags are read again from prefs on every click rather than from
            // isPremium, so a purchase recorded while this view is alive unlocks the cycle at
            // once.
            DarkThemeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Theme switching is a premium feature; free users get the upgrade dialog
                    if (prefs.getBoolean("purchased", false) ||
                            prefs.getBoolean("monthlySubscribed", false) ||
                            prefs.getBoolean("sixMonthSubscribed", false)) {

                        // Cycle auto -> dark -> light -> auto
                        try {
                            // Each step writes the preference first and then applies the mode;
                            // e.g. a stored -1 becomes MODE_NIGHT_YES, both saved and applied, and
                            // the label reads "Dark". An unrecognised stored value leaves
                            // everything unchanged.
                            if (prefs.getInt("themeOfApp", -1) == -1) {
                                prefs.edit().putInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_YES).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                                themeStatus.setText("Dark");
                            } else if (prefs.getInt("themeOfApp", -1) == AppCompatDelegate.MODE_NIGHT_YES) {
                                prefs.edit().putInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_NO).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                                themeStatus.setText("Light");
                            } else if (prefs.getInt("themeOfApp", -1) == AppCompatDelegate.MODE_NIGHT_NO) {
                                // -1 is stored to mean automatic, matching the check on open,
                                // while the mode actually applied is MODE_NIGHT_FOLLOW_SYSTEM.
                                prefs.edit().putInt("themeOfApp", -1).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                                themeStatus.setText("Auto");
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (!prefs.getBoolean("sixMonthSubscribed", false)) {
                        try {
                            // The dialog has a title and a single positive button; dismissing it
                            // any other way just closes it.
                            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                            dialog.setTitle(getString(R.string.discovered_premium));

                            // The button closes the dialog and opens onboarding with the same
                            // "fromCardView" extra the Remove Ads card sends, so both paths enter
                            // onboarding the same way.
                            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.get_it_now), (dialog12, which) -> {
                                dialog12.dismiss();
                                try {
                                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                                    intent.putExtra("fromCardView", "fromCardView");
                                    getContext().startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });

                            dialog.show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (Exception e) {
            Log.d("settingstheme", "error: " + e.getMessage());
            e.printStackTrace();
        }

        KetoRecipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Launch and analytics sit in separate try blocks, so the event is logged even
                    // if the launch fails.
                    Intent intent = new Intent(getContext(), KetoExplore.class);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Bundle params1 = new Bundle();
                    // The "language" parameter is the stored "languageset" value, "en" when
                    // absent; the other cards' events use the same parameter.
                    params1.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));

                    FirebaseAnalytics.getInstance(getActivity()).logEvent("ketoRecipePage", params1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        RemoveAdsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "premiumFromSettings" is reset to false before onboarding opens, so its previous
                // value never carries into this launch.
                prefs.edit().putBoolean("premiumFromSettings", false).apply();

                try {
                    // The analytics event is nested inside this try, so it is logged only when
                    // startActivity returns without throwing.
                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromCardView");
                    getContext().startActivity(intent);
                    Log.d("clickedcard", "ads");

                    try {
                        Bundle params1 = new Bundle();
                        params1.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));

                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsPremiumButton", params1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        NewCategoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // As with Remove Ads, the request-category event is logged only after the
                    // signup screen launches without an exception.
                    Intent intent = new Intent(getActivity(), SignupActivity.class);
                    startActivity(intent);

                    try {
                        Bundle params1 = new Bundle();
                        params1.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));

                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsRequestCategory", params1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        AutoMayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the stored flag and label together; with the key absent the first click
                // takes the second branch, saving false and showing the off text.
                if (!prefs.getBoolean("notification", true)) {
                    notificationStatus.setText(getString(R.string.notify_on));
                    prefs.edit().putBoolean("notification", true).apply();
                    // apply() updates the in-memory preferences at once, so this read-back already
                    // shows the new value even though the disk write is asynchronous.
                    Log.d("notificatonis", "f " + prefs.getBoolean("notification", true));
                } else if (prefs.getBoolean("notification", true)) {
                    notificationStatus.setText(getString(R.string.notify_off));
                    prefs.edit().putBoolean("notification", false).apply();
                    Log.d("notificatonis", "t " + prefs.getBoolean("notification", true));
                }

                Log.d("clickedcard", "notification");
            }
        });

        ChangePrefsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                    intent.putExtra("changePrefs", "changePrefs");
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            changeLanguageLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The stored "multiplelanguages" flag decides visibility; when it is absent the card is
        // hidden.
        if (!prefs.getBoolean("multiplelanguages", false)) {
            changeLanguageLayout.setVisibility(View.GONE);
        } else {
            changeLanguageLayout.setVisibility(View.VISIBLE);
        }

        changeLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the language picker, then logs the chooser event only if that launch
                    // did not throw.
                    Intent intent = new Intent(getContext(), LanguageActivity.class);
                    startActivity(intent);

                    try {
                        Bundle params1 = new Bundle();
                        params1.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));

                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingslanguageChoser", params1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        PrivacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // PrivacyAndTerms serves both documents; this card sends a "privacy" extra and
                    // the terms card a "termsofuse" extra.
                    Intent intent = new Intent(getContext(), PrivacyAndTerms.class);
                    intent.putExtra("privacy", "privacy");
                    startActivity(intent);
                    Log.d("clickedcard", "pirvacy policy");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TermsOfUseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent intent = new Intent(getContext(), PrivacyAndTerms.class);
                    intent.putExtra("termsofuse", "termsofuse");
                    startActivity(intent);
                    Log.d("clickedcard", "terms of use");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        favsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Works only when the host is MainActivity; any other host throws a
                // ClassCastException, which is caught, and nothing navigates. It navigates to
                // R.id.favorite2 with no arguments.
                try {
                    ((MainActivity) getActivity()).navController.navigate(R.id.favorite2, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TellFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("clickedcard", "tell friends");
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Enjoy this awesome app");
                    // The shared text is the store page for this app's own package name, so each
                    // build shares its own listing.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                    startActivity(Intent.createChooser(shareIntent, "Enjoy this awesome app"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        RateAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Log.d("clickedcard", "rate app");
                    Toast.makeText(getContext(), "Please add review in Google Play.", Toast.LENGTH_SHORT).show();
                    // The market scheme is opened by an installed store app; a Toast asking for a
                    // review is shown first.
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store screen out of the back stack once left, and
                    // NEW_DOCUMENT with MULTIPLE_TASK opens it in its own task.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        // No store app installed; fall back to the web listing
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        MoreAppsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens a fixed developer listing; if nothing handles the intent the exception
                    // is caught and the log line still runs.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("clickedcard", "more apps");
            }
        });

        // Each card gets its own drawable from a separate getDrawable call; an exception here
        // skips the cards after it, except that a NotFoundException on the notification card is
        // caught in its own block.
        try {
            PrivacyPolicyLayout.setForeground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ripple, null));
            TermsOfUseLayout.setForeground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ripple, null));
            TellFriendLayout.setForeground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ripple, null));
            NewCategoryLayout.setForeground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ripple, null));
            MoreAppsLayout.setForeground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ripple, null));
            RateAppLayout.setForeground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ripple, null));
            RemoveAdsLayout.setForeground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ripple, null));
            favsLayout.setForeground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ripple, null));
            DarkThemeLayout.setForeground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ripple, null));
            KetoRecipeLayout.setForeground(ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ripple, null));
            try {
                AutoMayLayout.setForeground(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.ripple, null));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Reads the font from the given context's assets on every call, with no caching; a missing
     * asset throws at runtime, and most callers above sit inside try blocks.
     */
    public Typeface loadTypeface(Context mContext) {

        return Typeface.createFromAsset(mContext.getAssets(), "Roboto-Regular.ttf");

    }


}
