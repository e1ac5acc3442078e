/*
 * Declares a single parameterless lookup of the rules, so the implementation decides where they
 * come from.
 */
package ru.pelraro.logic.appupdates;

import java.util.List;

/**
 * Supplies the update rules, in the order they are to be tried.
 */
public interface UpdateRulesResolver {

    List<AppUpdateRule> getRules();
}
