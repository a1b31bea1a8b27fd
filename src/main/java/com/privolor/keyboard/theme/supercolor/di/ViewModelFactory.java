package com.privolor.keyboard.theme.supercolor.di;

/**
 * Marks a class that provides MainActivity's view models.
 */
public interface ViewModelFactory {
}
