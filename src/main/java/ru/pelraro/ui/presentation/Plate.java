/*
 * Text for a plate comes both as resource ids and as Context-taking getters that return non-null
 * strings. Location gives where the plate appears in the message list. Three PlatePendingAction
 * getters describe what its buttons do, and a PlateActionExecutor runs them against a given plate.
 */
package ru.pelraro.ui.presentation;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.Collection;
import java.util.List;

import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.logic.plates.CustomPlateInfo;
import ru.pelraro.logic.plates.PlateType;
import ru.pelraro.logic.plates.ShowRule;
import ru.pelraro.ui.fragments.adapter.PlatePendingAction;

/**
 * Describes one promotional plate: its text, icons, links, show rules, statistics and pending
 * actions.
 */
public interface Plate extends EventsAcceptor {

  @NonNull
  String getPlateId();

  @StringRes
  int getTitleRes();

  @NonNull
  String getLabel();

  @StringRes
  int getDescriptionRes();

  @Nullable
  String getIconUrl();

  @DrawableRes
  int getIconRes();

  @Nullable
  String getLink();

  /**
   * Share network code ("vk", "fb", "ok", "gp", "unified") for share plates; null when none is set.
   */
  @Nullable
  String getShareType();

  @NonNull
  String getTitle(Context context);

  @Nullable
  String getSecondaryText();

  @Nullable
  String getFooterText();

  @NonNull
  List<ShowRule> getShowRules();

  /**
   * Accepts any collection of rules, while getShowRules exposes them as a non-null List.
   */
  void setShowRules(Collection<? extends ShowRule> rules);

  boolean isClosable();

  boolean isRemovable();

  boolean isPersistent();

  @NonNull
  List<AdsStatistic> getStatistics();

  @NonNull
  String getDescription(Context context);

  @NonNull
  PlateType getType();

  @NonNull
  ViewModelMapper getViewModelMapper();

  @NonNull
  Location getLocation();

  @NonNull
  String getButtonText(Context context);

  @Nullable
  CustomPlateInfo getCustomInfo();

  @NonNull
  List<String> getLinks();

  /**
   * Called when the plate is displayed. It returns nothing, so callers get no result from it.
   */
  void markShown();

  PlatePendingAction getPrimaryAction();

  PlatePendingAction getSecondaryAction();

  PlatePendingAction getCloseAction();

  /**
   * The two places in the message list where a plate can appear.
   */
  enum Location {
    MESSAGE_LIST_POPUP, MESSAGE_LIST_HEADER
  }

  /**
   * Takes both the plate and the action to run, so one executor can serve any plate.
   */
  interface PlateActionExecutor {
    void execute(Plate plate, PlatePendingAction platePendingAction);
  }
}
