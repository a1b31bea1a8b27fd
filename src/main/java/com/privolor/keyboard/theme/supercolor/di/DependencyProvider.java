package com.privolor.keyboard.theme.supercolor.di;

/**
 * Marks a class that provides one of MainActivity's dependencies.
 */
public interface DependencyProvider {
}
