package ru.pelraro.analytics;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
