/*
 * Applies brand colors read from SettingsAdapter to Android views at runtime, keeping the parsed
 * colors and derived contrast results in static fields that every method reads and many overwrite.
 * Constructing a FirebaseColor view runs initColors, which fills those fields and then calls
 * updateContrast to derive text, button and toolbar colors. detectViews walks every view in an
 * activity's window and hands each one to the per-type methods, each of which picks a color by
 * comparing a contrast ratio against 4.5. Most entry points do nothing unless the firebasePull
 * boolean resource is true. updateToolbarAndStatusBarColor colors the status bar first, then runs
 * detectViews.
 */
package com.fenvilix.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.airbnb.paris.Paris;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fenvilix.ConfigValues;
import com.fenvilix.R;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.player.widgets.CircleIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Extends View only so that inflating or constructing it runs initColors with a Context; every
 * styling method is static and works on the shared fields below.
 */
public class FirebaseColor extends View {

  /**
   * Parsed from the brand's color strings in settings; applyTextViewColors, detectButton and
   * detectCircleIndicator parse them again on each call and overwrite these values.
   */
  public static int primaryColor;
  public static int secondaryColor;
  public static int textColor;

  /**
   * Used for hint text, the text cursor and the stroke of focused pin-entry fields and spinners.
   */
  public static int tertiaryColor;
  public static boolean checkContrast;
  public static int disabledButtonBorderColor;
  /**
   * Contrast of primaryColor against white. A value of 0 means not yet computed, and detectButton
   * and detectCircleIndicator compute it on demand in that case.
   */
  public static double buttonContrastRatio;
  /**
   * Working drawable shared by detectButton and applyCustomStyle: detectButton sets a flat color
   * here, applyCustomStyle turns it into a rounded shape and stores that back, and detectButton
   * then installs it.
   */
  public static Drawable backgroundDrawable;
  /**
   * Toolbar title color set by updateContrast; 0 means unset, and updateToolbarAndStatusBarColor
   * then leaves the title color alone.
   */
  public static int toolbarButton;
  public static int buttonTextColor;
  public static SettingsAdapter settingsAdapter;
  /**
   * True when the brand id contains "blancco". Static methods that read it depend on initColors
   * having already run.
   */
  public static boolean isBlancco;
  public static ConfigValues configValues = new ConfigValues();
  /**
   * Threshold for every high or low contrast choice. A ratio at or above it counts as readable
   * against white in most methods; detectButton and detectCircleIndicator treat exactly 4.5 as low
   * because they test with <=.
   */
  public static double acceptableContrastRatio = 4.5;
  /**
   * Read only by the one-argument constructor, so only that path skips initialising again.
   */
  public static boolean initialized = false;
  public static boolean isNightModeOn = false;
  public static final String TAG = "FirebaseColor";

  /**
   * Reloads all settings-derived state in a fixed order. The colors, brand flag and contrast ratio
   * must be set before updateContrast at the end, because it reads them. Color.parseColor throws
   * IllegalArgumentException for a string it cannot parse, and nothing here catches it.
   */
  public final void initColors() {
    configValues = new ConfigValues().fromSharedPreferences(getContext());
    settingsAdapter = new SettingsAdapter(getContext());
    primaryColor = Color.parseColor(settingsAdapter.getPrimaryColor());
    secondaryColor = Color.parseColor(settingsAdapter.getSecondaryColor());
    tertiaryColor = Color.parseColor(settingsAdapter.getTertiaryColor());
    checkContrast = settingsAdapter.isCheckContrast();
    disabledButtonBorderColor =
      getContext().getResources().getColor(R.color.disabled_button_border_color);
    // Resets the shared drawable to a flat primary color, so the next applyCustomStyle takes its
    // ColorDrawable branch.
    backgroundDrawable = new ColorDrawable(primaryColor);
    // For example, a pure red primary has luminance 0.2126, giving (1.0 + 0.05) / (0.2126 + 0.05)
    // ≈ 4.0 against white, below 4.5. If the contrast check is off, the result is a flat 5.
    buttonContrastRatio = calculateContrastRatio(getContext(), primaryColor, Color.WHITE);

    isBlancco =
      new SettingsAdapter(getContext()).getBrandId().contains("blancco");

    Timber.tag(TAG).d("Contrast:%s", buttonContrastRatio);

    // Night mode is set to true here only for the "blancco" brand, and is cleared again when the
    // configuration reports day mode.
    int nightModeFlags =
      getContext().getResources().getConfiguration().uiMode
        & Configuration.UI_MODE_NIGHT_MASK;
    // UI_MODE_NIGHT_UNDEFINED leaves isNightModeOn at whatever value it held before.
    switch (nightModeFlags) {
      case Configuration.UI_MODE_NIGHT_YES:
        if (isBlancco) {
          isNightModeOn = true;
        }
        break;
      case Configuration.UI_MODE_NIGHT_NO:
        isNightModeOn = false;
        break;
      case Configuration.UI_MODE_NIGHT_UNDEFINED:
        break;
    }
    // Must run after buttonContrastRatio and isBlancco are set above, because it derives
    // textColor, buttonTextColor and toolbarButton from them.
    FirebaseColor.updateContrast(
      getResources(),
      primaryColor,
      getContext()
    );
  }

  /**
   * The XML-inflation constructors always reinitialise and ignore the initialized flag.
   */
  public FirebaseColor(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initColors();
  }

  public FirebaseColor(Context context, AttributeSet attrs) {
    super(context, attrs);
    initColors();
  }

  /**
   * Because initialized is static, only the first instance built through this constructor in the
   * process runs initColors. Later instances keep the existing static colors.
   */
  public FirebaseColor(Context context) {
    super(context);
    if (!initialized) {
      initialized = true;
      settingsAdapter = new SettingsAdapter(context);
      initColors();
    }
  }

  /**
   * Views inside a Snackbar are skipped. Every other TextView first gets the default grey
   * (blancco) or black, and then one of three tags may override it. Only
   * Resources.NotFoundException is caught here, so a parse error propagates to the caller.
   */
  public static void applyTextViewColors(TextView textView) {
    try {
      secondaryColor =
            Color.parseColor(
              new SettingsAdapter(textView.getContext()).getSecondaryColor()
            );

      primaryColor =
            Color.parseColor(
              new SettingsAdapter(textView.getContext()).getPrimaryColor()
            );

      // Example: a white secondary color gives a ratio of 1.0 against white, which is below 4.5,
      // so text on it becomes text_grey for blancco and black otherwise. A secondary with a ratio
      // of 4.5 or more gives white.
      int alertDialogTextColor = FirebaseColor.calculateContrastRatio(
        textView.getContext(),
        secondaryColor,
        Color.WHITE
      ) >= acceptableContrastRatio
        ? Color.WHITE
        : isBlancco ?
          textView.getContext().getResources().getColor(R.color.text_grey)
          : Color.BLACK;

      if (!hasSnackbarLayout(textView)) {
        if (isBlancco) {
          textView.setTextColor(
            textView.getResources().getColor(R.color.text_grey)
          );
        } else {
          textView.setTextColor(Color.BLACK);
        }
        if ("summarytext".equals(textView.getTag())) {
          textView.setTextColor(alertDialogTextColor);
        }
        if ("appbartext".equals(textView.getTag())) {
          textView.setTextColor(alertDialogTextColor);
          textView.setBackgroundColor(FirebaseColor.secondaryColor);
        }
        // Uses the stored buttonContrastRatio rather than recomputing it. With enough contrast,
        // blancco gets the primary color and other brands get text_grey; with low contrast, every
        // brand gets black.
        if ("textbutton".equals(textView.getTag())) {
          if (FirebaseColor.buttonContrastRatio >= acceptableContrastRatio) {
            if (isBlancco) {
              textColor = primaryColor;
            } else {
              textColor = textView.getContext().getResources().getColor(R.color.text_grey);
            }
          } else {
            textColor = Color.BLACK;
          }
          textView.setTextColor(
            textColor
          );
        }
      }
    } catch (Resources.NotFoundException ignored) {
      Timber.tag(TAG)
            .d("error handling color update. Will use default values");
      ignored.printStackTrace();
    }
  }

  /**
   * All three dialog buttons get the same color. A button the dialog does not have comes back null
   * and is skipped. Every exception is caught and logged.
   */
  public static void applyColorToAlertButtons(AlertDialog alertDialog) {
    try {
      if (isCustomisable(alertDialog.getContext())) {
        // As for text buttons: a primary color that reaches 4.5:1 against white is used for
        // "blancco" and grey for other brands, and a low-contrast primary gives black.
        textColor = FirebaseColor.buttonContrastRatio >= acceptableContrastRatio
          ? FirebaseColor.isBlancco ? primaryColor : alertDialog
                .getContext()
                .getResources()
                .getColor(R.color.text_grey)
          : Color.BLACK;

        TextView okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (okButton != null) {
          okButton.setTextColor(textColor);
        }

        TextView cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (cancelButton != null) {
          cancelButton.setTextColor(textColor);
        }

        TextView neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (neutralButton != null) {
          neutralButton.setTextColor(textColor);
        }
      }
    } catch (Exception ignored) {
      Timber.tag(TAG)
            .d("error handling color update. Will use default values");
      ignored.printStackTrace();
    }
  }

  /**
   * Gives a view a rounded background based on the current static backgroundDrawable, then stores
   * the shape back into that field for the caller. The brand flag and primary color are read fresh
   * from settings into locals that shadow the statics.
   */
  public static void applyCustomStyle(View button) {
    try {
      if (isCustomisable(button.getContext())) {
        boolean isBlancco
              = new SettingsAdapter(button.getContext()).getBrandId().contains("blancco");
        int primaryColor =
              Color.parseColor(
                new SettingsAdapter(button.getContext()).getPrimaryColor()
              );
        int lightGrey =
              button.getContext().getResources().getColor(R.color.light_grey);
        double contrastRatio = 0;
        GradientDrawable shape;
        // A ColorDrawable is copied into a new rectangle of the same color, so the ColorDrawable
        // itself is not changed.
        if (backgroundDrawable instanceof ColorDrawable) {
          ColorDrawable colorDrawable = (ColorDrawable) backgroundDrawable;
          shape = new GradientDrawable();
          shape.setShape(GradientDrawable.RECTANGLE);
          shape.setColor(colorDrawable.getColor());
        } else if (backgroundDrawable instanceof GradientDrawable) {
          // Reached when backgroundDrawable already holds a shape from an earlier call. That same
          // object is then restyled in place, and on API 24+ its fill color is tested against
          // white.
          shape = (GradientDrawable) backgroundDrawable;
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contrastRatio = calculateContrastRatio(
              button.getContext(),
              Objects.requireNonNull(shape.getColor()).getDefaultColor(),
              Color.WHITE
            );
          }
        } else {
          shape = new GradientDrawable();
          shape.setShape(GradientDrawable.RECTANGLE);
          shape.setColor(primaryColor);
        }
        // contrastRatio stays 0 unless the GradientDrawable branch ran on API 24+, so the
        // ColorDrawable and fallback branches always give grey or black text. This test is strict:
        // a ratio of exactly 4.5 also gives grey or black.
        int textColor = contrastRatio > 4.5 ?
              primaryColor
              : isBlancco ? button.getContext().getResources()
                    .getColor(R.color.text_grey) : Color.BLACK;
        // Multi-choice buttons get a light grey outline that is spacing_1 wide.
        if ("multichoicebutton".equals(button.getTag())) {
          shape.setStroke(
            (int) button.getContext().getResources().getDimension(R.dimen.spacing_1),
            lightGrey
          );
        }

        float cornerRadius =
              button
                    .getContext()
                    .getResources()
                    .getDimension(R.dimen.primary_button_radius);

        // setCornerRadii takes eight values, an x and a y radius for each of the four corners, so
        // all corners are rounded the same.
        float[] cornerRadii = new float[] {
          cornerRadius, cornerRadius,
          cornerRadius, cornerRadius,
          cornerRadius, cornerRadius,
          cornerRadius, cornerRadius
        };

        shape.setCornerRadii(cornerRadii);
        // Stored back so that detectButton, which reads this field after the call, installs this
        // rounded shape.
        FirebaseColor.backgroundDrawable = shape;
        Paris
              .styleBuilder(button)
              .background(FirebaseColor.backgroundDrawable)
              .apply();
        if (button instanceof TextView) {
          ((TextView) button).setTextColor(textColor);
        }
      }
    } catch (Resources.NotFoundException ignored) {
      Timber.tag(TAG)
            .d("error handling color update. Will use default values");
      ignored.printStackTrace();
    }
  }

  /**
   * Returns true when any ancestor of the view is a Snackbar layout. The view itself is not
   * checked.
   */
  public static boolean hasSnackbarLayout(View view) {
    Snackbar.SnackbarLayout layout =
          findSnackbarLayout(view);
    return layout != null;
  }

  /**
   * Returns a contrast ratio between 1 and 21. Each sRGB channel is linearised, then weighted
   * 0.2126, 0.7152 and 0.0722, and the ratio is (lighter + 0.05) / (darker + 0.05), so argument
   * order does not matter. Black against white gives 1.05 / 0.05 = 21. The settings flag is read
   * on every call.
   */
  public static double calculateContrastRatio(
    Context context,
    int backgroundColor,
    int textColor
  ) {
    boolean contrastCheck = new SettingsAdapter(context).isCheckContrast();
    if (!contrastCheck) {
      // Because 5 is above 4.5, turning the check off sends every caller down its high-contrast
      // branch.
      return 5; // returns high contrast if contrast check is disabled
    }
    // Convert colors to RGB values
    double colorRed = Color.red(backgroundColor) / 255.0;
    double colorGreen = Color.green(backgroundColor) / 255.0;
    double colorBlue = Color.blue(backgroundColor) / 255.0;
    double textRed = Color.red(textColor) / 255.0;
    double textGreen = Color.green(textColor) / 255.0;
    double textBlue = Color.blue(textColor) / 255.0;

    // Calculate color and text luminance
    double colorLuminance =
          0.2126 * (colorRed <= 0.03928 ? colorRed / 12.92 : Math.pow(((colorRed + 0.055) / 1.055), 2.4)) +
          0.7152 * (colorGreen <= 0.03928 ? colorGreen / 12.92 : Math.pow(((colorGreen + 0.055) / 1.055), 2.4)) +
          0.0722 * (colorBlue <= 0.03928 ? colorBlue / 12.92 : Math.pow(((colorBlue + 0.055) / 1.055), 2.4));

    // White text has every channel at 1.0, so its luminance is 0.2126 + 0.7152 + 0.0722 = 1.0.
    double textLuminance =
          0.2126 * (textRed <= 0.03928 ? textRed / 12.92 : Math.pow(((textRed + 0.055) / 1.055), 2.4)) +
          0.7152 * (textGreen <= 0.03928 ? textGreen / 12.92 : Math.pow(((textGreen + 0.055) / 1.055), 2.4)) +
          0.0722 * (textBlue <= 0.03928 ? textBlue / 12.92 : Math.pow(((textBlue + 0.055) / 1.055), 2.4));

    // Calculate contrast ratio
    return (colorLuminance > textLuminance) ?
          (colorLuminance + 0.05) / (textLuminance + 0.05) :
          (textLuminance + 0.05) / (colorLuminance + 0.05);
  }

  /**
   * Climbs the parent chain until it reaches the root, and returns null when no ancestor is a
   * Snackbar layout or the view has no parent.
   */
  @SuppressLint("RestrictedApi")
  public static Snackbar.SnackbarLayout findSnackbarLayout(View view) {
    ViewParent parent = view.getParent();
    while (parent != null) {
      if (parent instanceof Snackbar.SnackbarLayout) {
        return (Snackbar.SnackbarLayout) parent;
      }
      parent = parent.getParent();
    }
    return null;
  }

  /**
   * The tag selects the style. Disabled buttons get the rounded disabled-border background and
   * keep their text color. A null tag or "selected" gives a filled primary button, or a grey or
   * black fill when contrast is low, with white text. "summary" swaps to a white fill with primary
   * text when contrast is high. "multichoicebutton" is white with dark or primary text.
   * "textbutton" changes only the text color. Any other tag leaves the button untouched.
   */
  public static void detectButton(Button button) {
    try {
      if (isCustomisable(button.getContext())) {
        settingsAdapter = new SettingsAdapter(button.getContext());
        // This local shadows the static field of the same name and holds only the dark fallback
        // color. The static field holds the text color that is finally applied.
        int buttonTextColor = isBlancco ? button.getContext().getResources()
              .getColor(R.color.text_grey) : Color.BLACK;

        if (!hasSnackbarLayout(button)) {
          if (!button.isEnabled()) {
            // applyCustomStyle turns this flat color into a rounded shape and stores it back, so
            // setBackground installs the rounded version.
            backgroundDrawable = new ColorDrawable(disabledButtonBorderColor);
            applyCustomStyle(button);
            button.setBackground(backgroundDrawable);
            return;
          } else {
            primaryColor = Color.parseColor(settingsAdapter.getPrimaryColor());
            // 0 is the marker for a ratio that has not been computed yet.
            if (buttonContrastRatio == 0) {
              buttonContrastRatio =
                    calculateContrastRatio(
                      button.getContext(),
                      primaryColor,
                      Color.WHITE
                    );
            }
            if (button.getTag() == null || "selected".equals(button.getTag())) {
              backgroundDrawable =
                    buttonContrastRatio <= FirebaseColor.acceptableContrastRatio
                          ? new ColorDrawable(buttonTextColor)
                          : new ColorDrawable(primaryColor);
              FirebaseColor.buttonTextColor = Color.WHITE;
            } else {
              switch (button.getTag().toString()) {
                case "summary":
                  backgroundDrawable =
                    buttonContrastRatio <= acceptableContrastRatio
                      ? new ColorDrawable(buttonTextColor)
                      : new ColorDrawable(Color.WHITE);
                  FirebaseColor.buttonTextColor =
                    buttonContrastRatio <= acceptableContrastRatio
                      ? Color.WHITE
                      : primaryColor;
                  break;
                // Uses >= here, so a ratio of exactly 4.5 gives primary text, while the other
                // cases use <= and treat 4.5 as low contrast.
                case "textbutton":
                  textColor =
                    buttonContrastRatio >= FirebaseColor.acceptableContrastRatio
                      ? primaryColor
                      : FirebaseColor.isBlancco
                        ? button
                          .getContext()
                          .getResources()
                          .getColor(R.color.text_grey)
                        : Color.BLACK;
                  button.setTextColor(textColor);
                  return; // avoid background color
                case "multichoicebutton":
                  backgroundDrawable = new ColorDrawable(Color.WHITE);
                  FirebaseColor.buttonTextColor =
                    buttonContrastRatio <= acceptableContrastRatio
                      ? buttonTextColor
                      : primaryColor;
                  break;
                default:
                  return;
              }
            }
          }
          if (!"textbutton".equals(button.getTag())) {
            // Order matters: applyCustomStyle sets its own text color, and the setTextColor two
            // steps later overrides it with the color chosen by the tag.
            applyCustomStyle(button);
            button.setBackground(backgroundDrawable);
            button.setTextColor(FirebaseColor.buttonTextColor);
          }
        }
      }
    } catch (Resources.NotFoundException ignored) {
      Timber.tag(TAG)
            .d("error handling color update. Will use default values");
      ignored.printStackTrace();
    }
  }

  /**
   * mutate gives this view its own drawable state, so the tint does not carry over to other views
   * that load the same check-mark resource. The wrapped drawable is set back so the tint takes
   * effect.
   */
  public static void detectCheckedIcon(AppCompatCheckedTextView checkedTextView) {
    try {
      Drawable checkMarkDrawable = checkedTextView.getCheckMarkDrawable();
      if (checkMarkDrawable != null) {
        Drawable wrapped = DrawableCompat.wrap(checkMarkDrawable.mutate());
        ColorStateList tintList =
              createCheckMarkTint(checkedTextView.getContext(), checkedTextView);
        DrawableCompat.setTintList(wrapped, tintList);
        checkedTextView.setCheckMarkDrawable(wrapped);
      }
    } catch (Exception ignored) {
      Timber.tag(TAG)
            .d("error handling color update. Will use default values");
      ignored.printStackTrace();
    }
  }

  /**
   * A "custom_circle_indicator" tag first tests primary against secondary. If that ratio is 4.5 or
   * more, the fill is primary; otherwise it falls back to white when secondary has enough contrast
   * against white, and else to grey or black. Any other indicator uses the primary-versus-white
   * ratio. Example: a black primary on a white secondary gives 21, so the fill is the primary
   * color.
   */
  public static void detectCircleIndicator(CircleIndicator circleIndicator) {
    try {
      settingsAdapter = new SettingsAdapter(circleIndicator.getContext());

      if (isCustomisable(circleIndicator.getContext())) {
        FirebaseColor.primaryColor =
              Color.parseColor(settingsAdapter.getPrimaryColor());
        FirebaseColor.secondaryColor =
              Color.parseColor(settingsAdapter.getSecondaryColor());

        // Computed only when still at the 0 marker; otherwise the value from initColors or an
        // earlier call is reused.
        if (FirebaseColor.buttonContrastRatio == 0) {
          FirebaseColor.buttonContrastRatio =
                calculateContrastRatio(
                  circleIndicator.getContext(),
                  Color.parseColor(settingsAdapter.getPrimaryColor()),
                  Color.WHITE
                );
        }
        int calculatedFillColor = FirebaseColor.primaryColor;

        double primaryContrast = calculateContrastRatio(
          circleIndicator.getContext(),
          FirebaseColor.primaryColor, FirebaseColor.secondaryColor
        );

        double secondaryContrast = calculateContrastRatio(
          circleIndicator.getContext(),
          FirebaseColor.secondaryColor, Color.WHITE
        );
        Timber.tag(TAG).d(
          "FillColor: %s",
          circleIndicator.getTag()
        );
        if ("custom_circle_indicator".equals(circleIndicator.getTag())) {
          int blackFill = (
            primaryContrast >= acceptableContrastRatio
          ) ? FirebaseColor.primaryColor : (
            secondaryContrast >= acceptableContrastRatio
              ? Color.WHITE
              : isBlancco
                ? circleIndicator.getContext().getResources()
                      .getColor(R.color.text_grey)
                : Color.BLACK
          );
          circleIndicator.updateColors(blackFill);
        } else {
          calculatedFillColor =
                FirebaseColor.buttonContrastRatio <= FirebaseColor.acceptableContrastRatio
                      ? isBlancco
                      ? circleIndicator
                            .getContext()
                            .getResources()
                            .getColor(R.color.text_grey)
                      : Color.BLACK
                      : FirebaseColor.primaryColor;
          circleIndicator.updateColors(calculatedFillColor);
        }

        Timber.tag(TAG).d(
          "FillColor: %s", calculatedFillColor
        );
      }
    } catch (Resources.NotFoundException ignored) {
      Timber.tag(TAG)
            .d("error handling color update. Will use default values");
      ignored.printStackTrace();
    }
  }

  /**
   * Every edit text gets a tertiary hint and cursor. A null tag or "reverseFocus" gets the
   * edittext_border background unless night mode is on or its background tint already equals
   * screen_background. "pinentry" gets a rounded outlined box whose stroke follows focus. Other
   * tags get only the hint and cursor changes.
   */
  public static void detectEditText(EditText editText) {
    try {
      if (isCustomisable(editText.getContext())) {
        editText.setHintTextColor(ColorStateList.valueOf(tertiaryColor));

        int screenBackground = editText.getResources().getColor(R.color.screen_background);
        int borderWidth =
              editText.getResources().getDimensionPixelSize(R.dimen.spacing_1);
        int cornerRadius =
              editText.getResources().getDimensionPixelSize(R.dimen.outlined_button_radius);

        if (
          editText.getTag() == null
                || editText.getTag().equals("reverseFocus")
        ) {
          ColorStateList backgroundTintColor = editText.getBackgroundTintList();
          final int backgroundColor;
          if (backgroundTintColor != null) {
            backgroundColor = backgroundTintColor.getDefaultColor();
          } else {
            // 0 only fills the final variable. A null tint list already satisfies the first test
            // below.
            backgroundColor = 0;
          }
          if (
            backgroundTintColor == null
                  || backgroundColor != screenBackground
          ) {
            if (!isNightModeOn) {
              editText.setBackground(
                editText.getResources().getDrawable(R.drawable.edittext_border)
              );
            }
          }
        } else if (editText.getTag().equals("pinentry")) {
          GradientDrawable gradientDrawable = new GradientDrawable();
          gradientDrawable.setShape(GradientDrawable.RECTANGLE);
          gradientDrawable.setCornerRadius(cornerRadius);

          // Check for dark mode and set the stroke color accordingly
          if (isNightModeOn && isBlancco) {
            gradientDrawable.setStroke(
              borderWidth,
              ColorStateList.valueOf(editText.getResources().getColor(R.color.white))
            );
          } else {
            gradientDrawable.setStroke(
              borderWidth,
              ColorStateList.valueOf(editText.getResources().getColor(R.color.primary_color))
            );
          }

          editText.setBackground(gradientDrawable);

          // Listener for focus changes
          editText.setOnFocusChangeListener((v, hasFocus) -> {
            ColorStateList strokeColor = hasFocus ? ColorStateList.valueOf(tertiaryColor)
                : isNightModeOn
                && isBlancco ? ColorStateList.valueOf(editText.getResources().getColor(R.color.white))
                : ColorStateList.valueOf(editText.getResources().getColor(R.color.black));
            gradientDrawable.setStroke(borderWidth, strokeColor);
            editText.setBackground(gradientDrawable); // Apply changes
          });
        }
        setEditTextColors(editText, tertiaryColor);
      }
    } catch (Resources.NotFoundException ignored) {
      Timber.tag(TAG)
            .d("error handling color update. Will use default values");
      ignored.printStackTrace();
    }
  }

  /**
   * Tints the drawable with primary, or with grey or black when primary's freshly computed ratio
   * against white is 4.5 or less, or when the tag is "splashscreen". The local ratio shadows the
   * static one and does not update it.
   */
  public static void detectIcon(AppCompatImageView imageView) {
    try {
      if (isCustomisable(imageView.getContext())) {
        int calculatedColor = FirebaseColor.primaryColor;
        double buttonContrastRatio =
              calculateContrastRatio(
                imageView.getContext(),
                FirebaseColor.primaryColor,
                Color.WHITE
              );
        if (buttonContrastRatio <= acceptableContrastRatio || "splashscreen".equals(imageView.getTag())) {
          int buttonTextColor = isBlancco ? imageView.getContext().getResources()
                .getColor(R.color.text_grey) : Color.BLACK;
          calculatedColor = buttonTextColor;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
          DrawableCompat.setTint(drawable, calculatedColor);
          imageView.setImageDrawable(drawable);
        }
      }
    } catch (Resources.NotFoundException ignored) {
      Timber.tag(TAG)
            .d("error handling color update. Will use default values");
      ignored.printStackTrace();
    }
  }

  /**
   * Each view is tested against every type on its own, so one view can be styled several times, in
   * this order. A Button is also a TextView, so applyTextViewColors runs first and detectButton
   * then overrides it. A TextInputEditText passes through detectEditText twice. Any exception
   * stops the walk for the rest of the views.
   */
  public static void detectViews(Activity activity) {
    try {
      if (isCustomisable(activity.getBaseContext())) {
        // Built only for its constructor side effect: the first such construction in the process
        // runs initColors.
        FirebaseColor colorFirebase = new FirebaseColor(activity);
        for (View view : getAllChildren(activity)) {
          if (view instanceof EditText) {
            EditText editText = (EditText) view;
            detectEditText(editText);
          }
          if (view instanceof TextInputEditText) {
            if (view instanceof TextInputEditText) {
              TextInputEditText textInputEditText = (TextInputEditText) view;
              detectEditText(textInputEditText);
            }
          }
          if (view instanceof TextView) {
            applyTextViewColors((TextView) view);
          }
          if (view instanceof Button) {
            detectButton((Button) view);
          }
          if (view instanceof CircleIndicator) {
            detectCircleIndicator((CircleIndicator) view);
          }
          if (view instanceof TabLayout.TabView) {
            TabLayout.TabView tabView = (TabLayout.TabView) view;
            assert tabView.getTab() != null;
            styleTab(tabView.getTab());
          }
          if (view instanceof AppCompatCheckedTextView) {
            AppCompatCheckedTextView checkedTextView =
                  (AppCompatCheckedTextView) view;
            detectCheckedIcon(checkedTextView);
          }
          if (view instanceof AppCompatSpinner) {
            AppCompatSpinner coloredSpinner = (AppCompatSpinner) view;
            tintSpinner(coloredSpinner);
          }
          if (view instanceof TextInputLayout) {
            TextInputLayout textInputLayout = (TextInputLayout) view;
            setLayoutHintColor(textInputLayout);
          }
        }
      }
    } catch (Exception ignored) {
      Timber.tag(TAG)
            .d("error handling color update. Will use default values");
      ignored.printStackTrace();
    }
  }

  public static List<View> getAllChildrenFromActionBar(Activity activity) {
    return new ArrayList<>();
  }

  /**
   * Reads the firebasePull boolean resource. If that resource is missing, customisation is
   * reported off.
   */
  public static boolean isCustomisable(Context context) {
    try {
      return context.getResources().getBoolean(R.bool.firebasePull);
    } catch (Resources.NotFoundException notFound) {
      Timber.tag(TAG).d("error handling boolean firebasePull.");
      notFound.printStackTrace();
    }
    return false;
  }

  /**
   * Returns the decor root and all its descendants in depth-first pre-order, parents before their
   * children.
   */
  public static List<View> getAllChildren(Activity activity) {
    List<View> allChildren = new ArrayList<>();
    View decorView = activity
          .getWindow()
          .getDecorView()
          .getRootView();

    collectChildren(decorView, activity, allChildren);
    return allChildren;
  }

  /**
   * Checks only each view's own visibility flag, so a visible child of a hidden parent is still
   * logged.
   */
  public static void logVisibleViews(Activity activity) {
    List<View> visibleViews = getAllChildren(activity);
    for (View view : visibleViews) {
      if (view.getVisibility() == View.VISIBLE) {
        // Get the resource name safely
        String resId = getResourceNameSafe(activity.getResources(), view.getId());
        Timber.tag(TAG).d("Visible view id: %s", resId);
      }
    }
  }

  /**
   * Adds the view and descends only when it shares the activity window's token. A view that fails
   * the test is skipped together with its whole subtree.
   */
  public static void collectChildren(
    View view,
    Activity activity,
    List<View> allChildren
  ) {
    if (view.getWindowToken() == activity.getWindow().getDecorView().getWindowToken()) {
      allChildren.add(view);
      if (view instanceof ViewGroup) {
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
          collectChildren(viewGroup.getChildAt(i), activity, allChildren);
        }
      }
    }
  }

  /**
   * getTextCursorDrawable exists only from API 29. On earlier versions the drawable stays null,
   * the resulting exception is caught and logged, and the cursor keeps its color.
   */
  public static void setEditTextColors(EditText editText, int tintColor) {
    try {
      if (isCustomisable(editText.getContext())) {
        Drawable drawable = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          drawable = editText.getTextCursorDrawable();
        }

        assert drawable != null;
        drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
      }
    } catch (Exception ignored) {
      Timber.tag(TAG)
            .d("error handling color update. Will use default values");
      ignored.printStackTrace();
    }
  }

  /**
   * Has no firebasePull check of its own, so that gating comes from the caller.
   */
  public static void setLayoutHintColor(TextInputLayout textInputLayout) {
    try {
      textInputLayout.setHintTextColor(ColorStateList.valueOf(tertiaryColor));
    } catch (Exception ignored) {
      Timber.tag(TAG)
            .d("error handling color update. Will use default values");
      ignored.printStackTrace();
    }
  }

  /**
   * The selected tab gets an oval in primary, or in grey or black when primary is low contrast;
   * the unselected oval blends that color 60% toward white. Example: black blends to 0.6 × 255 =
   * 153 per channel, which is #999999. The selected state is added first because a
   * StateListDrawable uses the first state that matches.
   */
  public static void styleTab(TabLayout.Tab tab) {
    try {
      int selectedColor =
              buttonContrastRatio >= acceptableContrastRatio ?
                    FirebaseColor.primaryColor
                    : isBlancco ? tab.view.getContext().getResources()
                    .getColor(R.color.text_grey) : Color.BLACK;

      int unselectedColor = ColorUtils.blendARGB(selectedColor, Color.WHITE, 0.6f);

      GradientDrawable shapeSelected = new GradientDrawable();
      shapeSelected.setShape(GradientDrawable.OVAL);
      shapeSelected.setColor(selectedColor);

      GradientDrawable shapeUnselected = new GradientDrawable();
      shapeUnselected.setShape(GradientDrawable.OVAL);
      shapeUnselected.setColor(unselectedColor);

      StateListDrawable selector = new StateListDrawable();
      selector.addState(new int[] {
        android.R.attr.state_selected
      }, shapeSelected);
      selector.addState(new int[] {
        -android.R.attr.state_selected
      }, shapeUnselected);

      tab.view.setBackground(selector);
      tab.view.invalidate();
    } catch (Resources.NotFoundException ignored) {
      Timber.tag(TAG)
            .d("error handling color update. Will use default values");
      ignored.printStackTrace();
    }
  }

  /**
   * The states are listed from most to least specific, because ColorStateList returns the color of
   * the first matching entry. Only enabled and checked gets primaryColor; the other three entries
   * all get light grey. When the check mark is a LayerDrawable with two or more layers, its second
   * layer is tinted white.
   */
  public static ColorStateList createCheckMarkTint(
    Context context,
    AppCompatCheckedTextView checkedTextView
  ) {
    final int[][] states = new int[][] {
      // Normal state: enabled and checked
      new int[] { android.R.attr.state_enabled, android.R.attr.state_checked },
      // Normal state: enabled
      new int[] { android.R.attr.state_enabled },
      // Disabled state: checked
      new int[] { -android.R.attr.state_enabled, android.R.attr.state_checked },
      // Disabled state
      new int[] { -android.R.attr.state_enabled }
    };

    final int colors[] = new int[4];
    // Holds a resource id, not a color value; getCompatColor resolves it to the actual color.
    final int lightGrey = R.color.light_grey;
    int uncheckedColor = getCompatColor(context, lightGrey);
    int disabledCheckedColor = getCompatColor(context, lightGrey);
    int disabledUncheckedColor = getCompatColor(context, lightGrey);
    Drawable checkMarkDrawable = checkedTextView.getCheckMarkDrawable();

    final Drawable[] checkMarkDrawables =
          new Drawable[] {
                checkMarkDrawable,
                checkMarkDrawable,
                checkMarkDrawable,
                checkMarkDrawable
          };

    colors[0] = primaryColor; // Normal state (enabled and checked)
    colors[1] = uncheckedColor; //unchecked
    colors[2] = disabledCheckedColor; //disabled and checked
    colors[3] = disabledUncheckedColor; //disabled and unchecked

    if (checkMarkDrawable instanceof LayerDrawable) {
      LayerDrawable layerDrawable = (LayerDrawable) checkMarkDrawable;
      if (layerDrawable.getNumberOfLayers() > 1) {
        Drawable checkMark = layerDrawable.getDrawable(1);
        if (checkMark != null) {
          Drawable checkMarkLayer = checkMark.mutate();
          checkMarkLayer = DrawableCompat.wrap(checkMarkLayer);
          DrawableCompat.setTint(checkMarkLayer, Color.WHITE);
        }
      }
    }

    return new ColorStateList(states, colors) {
      public Drawable getDrawable() {
        return checkMarkDrawables[0];
      }

      public Drawable getDrawable(Resources res) {
        return checkMarkDrawables[0];
      }
    };
  }

  // Helper method to get color resource (handles different SDK versions)
  public static int getCompatColor(Context context, @ColorRes int colorResourceId) {
    return ContextCompat.getColor(context, colorResourceId);
  }

  /**
   * Tints the spinner's existing background grey or black, and switches it to tertiary while the
   * spinner has focus. The same drawable object is tinted in place on each change, and any
   * existing focus listener is replaced.
   */
  public static void tintSpinner(AppCompatSpinner spinner) {
    try {
      final int initialColor = isBlancco
            ? spinner.getResources().getColor(R.color.text_grey)
            : Color.BLACK;
      Drawable background = spinner.getBackground();

      if (background != null) {
        DrawableCompat.setTint(background, initialColor);
        spinner.setBackground(background);
      }

      spinner.setOnFocusChangeListener((v, hasFocus) -> {
        int colorToSet = hasFocus ? tertiaryColor : initialColor;
        if (background != null) {
          DrawableCompat.setTint(background, colorToSet);
          spinner.setBackground(background);
        }
      });
    } catch (Resources.NotFoundException ignored) {
      Timber.tag(TAG)
            .d("error handling color update. Will use default values");
      ignored.printStackTrace();
    }
  }

  /**
   * Does nothing unless customisation and the contrast check are both on, so the derived fields
   * otherwise keep their previous values, starting at 0. buttonTextColor is text_grey (blancco) or
   * white at low contrast, and otherwise equals textColor.
   */
  public static void updateContrast(Resources resources, int calculatedColor, Context context) {
    try {
      if (isCustomisable(context) && new SettingsAdapter(context).isCheckContrast()) {
        textColor =
              buttonContrastRatio >= acceptableContrastRatio
                    ? isBlancco
                    ? calculatedColor
                    : resources.getColor(R.color.text_grey)
                    : Color.BLACK;
        FirebaseColor.buttonTextColor =
              FirebaseColor.buttonContrastRatio
                    <= FirebaseColor.acceptableContrastRatio
                    ? FirebaseColor.isBlancco
                    ? resources.getColor(R.color.text_grey)
                    : Color.WHITE
                    : textColor;
        // This local shadows the static field. It measures secondary against white only for the
        // toolbar title and leaves the stored primary ratio unchanged.
        double buttonContrastRatio =
              calculateContrastRatio(
                context,
                secondaryColor,
                Color.WHITE
              );
        // For blancco, a secondary ratio of 4.5 or less gives text_grey and anything above gives
        // black; other brands always use the action_bar_text resource.
        FirebaseColor.toolbarButton =
              isBlancco ? (
                    buttonContrastRatio <= 4.5
                          ? resources.getColor(R.color.text_grey)
                          : Color.BLACK
              ) : resources.getColor(R.color.action_bar_text);
      }
    } catch (Resources.NotFoundException ignored) {
      Timber.tag(TAG)
            .d("error handling color update. Will use default values");
      ignored.printStackTrace();
    }
  }

  /**
   * Sets the status bar and toolbar to secondaryColor, styles every view through detectViews, and
   * then picks dark or light status bar icons from secondary's contrast against white. Each stage
   * has its own catch, so a failure in one does not skip the toolbar or dummy status bar steps.
   */
  @RequiresApi(23)
  public static void updateToolbarAndStatusBarColor(Activity activity) {
    int calculatedColor;
    Toolbar toolbar = null;
    Window window;

    try {
      if (isCustomisable(activity.getBaseContext())) {
        toolbar = activity.findViewById(R.id.toolbar);
        window = activity.getWindow();
        // 0 marks a secondary color not yet loaded, which is then parsed from settings.
        if (secondaryColor == 0) {
          secondaryColor =
                Color.parseColor(
                  new SettingsAdapter(
                    activity.getBaseContext()
                  ).getSecondaryColor()
                );
        }
        // setStatusBarColor takes effect only while the window draws its own system bar
        // backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // A blend ratio of 0.0 returns the first color unchanged, so the status bar gets exactly
        // secondaryColor.
        calculatedColor =
              ColorUtils.blendARGB(secondaryColor, Color.BLACK, 0.0f);
        try {
          window.setStatusBarColor(calculatedColor);
          FirebaseColor.detectViews(activity);
          double contrastRatio =
                calculateContrastRatio(
                  activity.getBaseContext(),
                  secondaryColor,
                  Color.WHITE
                );
          int flags = window.getDecorView().getSystemUiVisibility();
          // Example: a white secondary has a ratio of 1.0, so the light-status-bar flag is set and
          // the icons are drawn dark.
          if (contrastRatio <= acceptableContrastRatio) {
            // Set to dark icons for low contrast
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
          } else {
            // Set to light icons for high contrast
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
          }
          window.getDecorView().setSystemUiVisibility(flags);
        } catch (Exception ignored) {
          Timber.tag(TAG)
                .d("error handling color update. Will use default values");
          ignored.printStackTrace();
        }
        if (toolbar != null) {
          toolbar.setBackgroundColor(secondaryColor);
          if (toolbarButton != 0) {
            toolbar.setTitleTextColor(toolbarButton);
          }
        } else {
          try {
            for (View view : getAllChildrenFromActionBar(activity)) {
              if (view.getId() == -1) {
                if (view instanceof TextView && toolbarButton != 0) {
                  ((TextView) view).setTextColor(toolbarButton);
                }
              }
            }
          } catch (Exception e) {
            Timber.tag(TAG)
                  .d("Toolbar and Actionbar null. Skipping color change");
            e.printStackTrace();
          }
        }
        try {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29+ a view with id dummy_status_bar_view also gets the status bar color. If
            // it is absent, findViewById returns null and the exception is caught and logged.
            activity.findViewById(R.id.dummy_status_bar_view).setBackgroundColor(calculatedColor);
          }
        } catch (Exception ignored) {
          Timber.tag(TAG)
                .d("error handling color update. Will use default values");
          ignored.printStackTrace();
        }
      }
    } catch (RuntimeException ignored) {
      Timber.tag(TAG).d("error handling color update. Will use default values");
      ignored.printStackTrace();
    }
  }

  /**
   * Used only for logging. It returns "NO_ID" for views without an id and "UNKNOWN" for ids that
   * do not resolve, instead of throwing.
   */
  public static String getResourceNameSafe(Resources resources, int id) {
    if (id == View.NO_ID) {
      return "NO_ID";
    }
    try {
      return resources.getResourceName(id);
    } catch (Resources.NotFoundException e) {
      return "UNKNOWN";
    }
  }

}
